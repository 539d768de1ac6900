package nl.dornevik.json;

/**
 * An empty classes array means the run has no competitors.
 */
public class RunData {

	private String date;
	private String time;
	private ClassList[] classes;

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public ClassList[] getClasses() {
		return classes;
	}
}
