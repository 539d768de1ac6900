package nl.dornevik.json;

/**
 * Holds a single EventData, with no setter.
 */
public class SubEvent {

	private EventData event;

	public EventData getEvent() {
		return event;
	}
}
