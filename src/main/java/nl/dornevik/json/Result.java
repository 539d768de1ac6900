/*
 * Read-only holder for one result: the name and class position, plus the difference, best time,
 * best speed and total time kept as strings. It has getters only, no setters.
 */
package nl.dornevik.json;

public class Result {

	private String diff;
	private String besttime;
	private String bestspeed;
	private String totaltime;
	private int posinclass;
	private String name;

	public String getDiff() {
		return diff;
	}

	public String getBesttime() {
		return besttime;
	}

	public String getBestspeed() {
		return bestspeed;
	}

	public String getTotaltime() {
		return totaltime;
	}

	public int getPosinclass() {
		return posinclass;
	}

	public String getName() {
		return name;
	}

}
