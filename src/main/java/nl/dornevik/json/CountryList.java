package nl.dornevik.json;

/**
 * The root of countries.json, sorted by name.
 */
public class CountryList {

	private Country[] country;

	public Country[] getCountry() {
		return country;
	}
}
