/*
 * Plain stand-in for the Google Analytics v1 tracker (an analytics service, not served by any
 * registry here): it accepts the app's calls and sends nothing. Own code, written from the callers.
 */
package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Every method here does nothing, unlike the real tracker, which records and sends hits.
 */
public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {
	}

	public void trackPageView(String page) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}
}
