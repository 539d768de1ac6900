/*
 * Read-only wrapper that exposes a single RunData through its getter.
 */
package nl.dornevik.json;

public class ResultOverview {

	private RunData run;

	public RunData getRun() {
		return run;
	}
	
}
