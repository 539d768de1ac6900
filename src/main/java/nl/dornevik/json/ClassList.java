/*
 * Read-only holder of a class's name and its array of results.
 */
package nl.dornevik.json;

public class ClassList {

	private String name;
	private Result[] results;

	public String getName() {
		return name;
	}

	public Result[] getResults() {
		return results;
	}
}
