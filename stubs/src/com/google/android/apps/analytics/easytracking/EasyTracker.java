/*
 * Stand-in for the EasyTracker of the old Google Analytics SDK, which no registry serves. It
 * starts the GoogleAnalyticsTracker stand-in with the application's "analytics" constant and
 * hands each activity start, stop and event to it, dispatched at once.
 */
package com.google.android.apps.analytics.easytracking;

import android.app.Activity;
import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getTracker() {
		return instance;
	}

	public void setContext(Context context) {
		int account = context.getResources().getIdentifier("analytics", "constants", context.getPackageName());
		GoogleAnalyticsTracker.getInstance().start(context.getString(account), context);
	}

	public void trackActivityStart(Activity activity) {
		trackEvent("Activity", "Start", activity.getClass().getName(), 0);
	}

	public void trackActivityStop(Activity activity) {
		trackEvent("Activity", "Stop", activity.getClass().getName(), 0);
	}

	public void trackEvent(String category, String action, String label, int value) {
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.trackEvent(category, action, label, value);
		tracker.dispatch();
	}
}
