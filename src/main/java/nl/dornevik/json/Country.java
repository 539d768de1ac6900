package nl.dornevik.json;

/**
 * One entry of countries.json. flagName names the flag drawable.
 */
public class Country {

	private int countryID;
	private String countryName;
	private String flagName;

	public int getCountryID() {
		return countryID;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getFlagName() {
		return flagName;
	}
}
