/*
 * Holds an array of events together with integer sport and country values. The constructor sets
 * both numbers to -1, so they read as -1 until a setter assigns them.
 */
package nl.dornevik.json;

public class EventList {

	private Event[] events;
 
	private int sport;
	private int country;
	
	public EventList(){
		sport=-1;
		country=-1;
	}
	
	public Event[] getEvents() {
		return events;
	}

	public void setEvents(Event[] events) {
		this.events = events;
	}

	public int getSport() {
		return sport;
	}

	public void setSport(int sport) {
		this.sport = sport;
	}

	public int getCountry() {
		return country;
	}

	public void setCountry(int country) {
		this.country = country;
	}

	
	
	
}
