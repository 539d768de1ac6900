package nl.dornevik.json;

public class Event {

	private int id;
	private String name;
	private String date;
	private int sport;
	private int country;

	/**
	 * -1 marks sport and country as not set.
	 */
	public Event(){
		sport=-1;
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

	public int getSport() {
		return sport;
	}

	public int getCountry() {
		return country;
	}
}
