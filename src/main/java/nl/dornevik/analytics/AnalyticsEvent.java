/*
 * Holds one tracking event's category, action, label and integer value. The constructor sets them
 * and no code shown changes them afterwards; the getters only read them back.
 */
package nl.dornevik.analytics;

/**
 * A tracking event kept until the analytics service is bound.
 */
public class AnalyticsEvent {

	private String category;
	private String action;
	private String label;
	private int value;

	public AnalyticsEvent(String category, String action, String label, int value) {
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
	}

	public String getCategory() {
		return category;
	}

	public String getAction() {
		return action;
	}

	public String getLabel() {
		return label;
	}

	public int getValue() {
		return value;
	}
}
