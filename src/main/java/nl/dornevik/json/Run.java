package nl.dornevik.json;

/**
 * type names the run's icon drawable, "icon_" plus the lowercased type.
 */
public class Run {

	private int id;
	private String name;
	private String date;
	private String type;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getType() {
		return type;
	}
}
