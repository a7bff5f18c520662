/*
 * Stand-in for the old Google Analytics SDK, which no registry serves. Once started it queues the
 * events it is given; dispatch() sends them on to the log (tag GoogleAnalyticsTracker), one line
 * an event.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	public static final String LOG_TAG = "GoogleAnalyticsTracker";

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	private String mAccount;
	private final List<String> mHits = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public synchronized void start(String account, Context context) {
		mAccount = account;
		Log.i(LOG_TAG, "start " + account);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		if (mAccount != null)
			mHits.add("event " + category + " / " + action + " / " + label + " / " + value);
	}

	/**
	 * This only writes the queued hits to the log, where the SDK's dispatch sends them over the
	 * network.
	 */
	public synchronized boolean dispatch() {
		if (mAccount == null)
			return false;
		for (String hit : mHits)
			Log.i(LOG_TAG, mAccount + " " + hit);
		mHits.clear();
		return true;
	}

	public synchronized void stop() {
		Log.i(LOG_TAG, "stop " + mAccount);
		mAccount = null;
		mHits.clear();
	}
}
