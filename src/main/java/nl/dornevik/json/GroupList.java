package nl.dornevik.json;

/**
 * One headed section of an event: its runs in the order they are sent.
 */
public class GroupList {

	private String name;
	private Run[] runs;

	public String getName() {
		return name;
	}

	public Run[] getRuns() {
		return runs;
	}
}
