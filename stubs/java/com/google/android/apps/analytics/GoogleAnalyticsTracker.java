/*
 * Stand-in for the Google Analytics tracker, which no package registry serves. It sends nothing:
 * each call prints one line, so a run shows what was tracked.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	private void print(String call) {
		System.out.println("GoogleAnalyticsTracker: " + call);
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		print("startNewSession " + accountId + " " + dispatchPeriod);
	}

	public void setSampleRate(int sampleRate) {
		print("setSampleRate " + sampleRate);
	}

	public void trackPageView(String page) {
		print("trackPageView " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		print("trackEvent " + category + " " + action + " " + label + " " + value);
	}

	public void dispatch() {
		print("dispatch");
	}

	public void stopSession() {
		print("stopSession");
	}
}
