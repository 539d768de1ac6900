/*
 * Read-only event record. Gson runs this no-argument constructor, so an entry without "country"
 * keeps -1, as RulesTest checks.
 */
package nl.dornevik.json;

public class Event {

	private int id;
	private String name;
	private String date;
	private int country;

	/**
	 * -1 marks the country as not set.
	 */
	public Event(){
		country=-1;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public int getCountry() {
		return country;
	}
}
