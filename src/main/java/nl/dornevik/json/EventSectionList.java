/*
 * Holds an array of EventList entries behind one getter and setter.
 */
package nl.dornevik.json;

public class EventSectionList {

	private EventList[] events;

	public EventList[] getEvents() {
		return events;
	}

	public void setEvents(EventList[] events) {
		this.events = events;
	}
}
