/*
 * Wraps the Google Analytics tracker singleton behind an on/off flag read from a boolean resource.
 * The constructor starts the tracker only when the flag is set. Each four-argument trackEvent call
 * then records and dispatches one event, or logs an error when tracking is disabled; the other
 * tracking methods funnel into it. trackDeviceInfo sends a batch of "System" events and needs the
 * activity passed to setOnGoogleAnalitycsListener.
 */
package com.torvatec.android.library.system;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.torvatec.android.library.R;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Methods needed to use Google Analytics in any applications
 * 
 * @see		DeviceInfo
 */
public class GoogleAnalytics {	
	// Strings
	private static final String LOG_TAG = GoogleAnalytics.class.getSimpleName();
	
	// Context
	private Context mContext;
	private Activity mActivity;
	
	// Interface
	private GoogleAnalyticsListener mGoogleAnalyticsListener;
	
	// Bools
	private boolean mAnalyticsEnable;

	// Methods
	public GoogleAnalytics (Context context) {
		this.mContext = context;
		
		// The flag is read once here and stays fixed for this object's lifetime; every later
		// tracking and stop call checks it.
		this.mAnalyticsEnable = context.getResources().getBoolean(R.bool.enable_analytics);
		
		if (this.mAnalyticsEnable) {
			GoogleAnalyticsTracker.getInstance().start(mContext.getString(R.constants.analytics), mContext);
		}
		else {
			this.logAnalyticsFailed();
		}
		
		// This check runs whatever the flag says, so a test key logs its warning even when
		// analytics is disabled.
		if (mContext.getString(R.constants.analytics).equals(mContext.getString(R.constants.analytics_test))) {
			this.logAnalyticsTest();
		}
	}
	
	/**
	 * The activity is stored before the listener callback, so a listener that forwards to
	 * trackDeviceInfo here finds mActivity set; a null listener throws NullPointerException.
	 */
	public void setOnGoogleAnalitycsListener(GoogleAnalyticsListener listener, Activity activity) {
		this.mGoogleAnalyticsListener = listener;
		this.mActivity = activity;
		
		this.mGoogleAnalyticsListener.trackDeviceInfo();
	}

	public void trackActivityLaunchEvent (String action) {
		this.trackEvent("System", "ActivityLaunch", action);
	}

	public void trackEvent (String category, String action, String label) {
		// Events without an explicit value are sent with value 0.
		this.trackEvent(category, action, label, 0);
	}

	public void trackEvent (String category, String action, String label, int value) {
		if (this.mAnalyticsEnable) {
			try {
				GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();

				if  (tracker != null) {
					tracker.trackEvent(category, action, label, value);
					// Dispatching after each event sends it at once instead of waiting for a later
					// batch.
					tracker.dispatch();
				}
			} catch (RuntimeException e) {
				// Other runtime exceptions from the tracker are swallowed; only one whose text
				// contains this SQLite disk I/O message is rethrown, as a new RuntimeException
				// with no message.
				if (e.toString().contains("android.database.sqlite.SQLiteDiskIOException: error")) { throw new RuntimeException(); }
			}
		}
		else {
			this.logAnalyticsFailed();
		}
	}
	
	private void logAnalyticsFailed () {
		Log.e(LOG_TAG, "Analytics Tracker init failed, define ANALYTICS_KEY field or enable analytics");
	}
	
	private void logAnalyticsTest () {
		Log.e(LOG_TAG, "You use test Analytics Tracker key, define ANALYTICS_KEY field");
	}

	public void stopTracker () {
		if (this.mAnalyticsEnable) {
			GoogleAnalyticsTracker.getInstance().stop();
		}
	}
	
	/**
	 * Called before setOnGoogleAnalitycsListener, mActivity is null and this throws. Most labels
	 * have spaces stripped, so a model "Nexus One" is sent as "NexusOne".
	 */
	public void trackDeviceInfo () {
		
		String deviceModel = DeviceInfo.GetDeviceModel();
		String androidVersion = Build.VERSION.RELEASE;
		String appVersion = AppInfo.GetAppVersion(mContext);
		String screenSize = DeviceInfo.GetDeviceDisplaySize(mActivity);
		String screenDensity = DeviceInfo.GetDeviceDisplayDensity(mActivity);
		String layoutSize = DeviceInfo.GetDeviceDisplayLayoutSize(mContext);
		
		this.trackEvent("System", "AndroidModel", deviceModel.replace(" ", ""));
		this.trackEvent("System", "AndroidVersion", androidVersion.replace(" ", ""));
		this.trackEvent("System", "ApplicationVersion", appVersion.replace(" ", ""));
		
		// Builds one label in the form model_layout_density_size, with all spaces removed.
		this.trackEvent("System", "ActivityScreenInfo", new StringBuilder()
		.append(deviceModel)
		.append("_").append(layoutSize)
		.append("_").append(screenDensity)
		.append("_").append(screenSize)
		.toString()
		.replace(" ", ""));
		this.trackEvent("System", "AndroidLayoutSize", layoutSize.replace(" ", ""));
		this.trackEvent("System", "AndroidDensity", screenDensity.replace(" ", ""));
		this.trackEvent("System", "AndroidScreenSize", screenSize.replace(" ", ""));

		// Unlike the labels above, the app name and package name are sent with any spaces kept.
		this.trackEvent("System", "ApplicationName", mActivity.getString(R.string.app_name));
		this.trackEvent("System", "ApplicationPackageName", mActivity.getPackageName());
	}
	
	/**
	 * Interface for Google Analytics
	 */
	public interface GoogleAnalyticsListener {
		/**
		 * The interface repeats the public tracking methods so another object can forward them to
		 * this class.
		 */
		public void trackDeviceInfo ();
		
		public void trackActivityLaunchEvent (String action);
		
		public void trackEvent (String category, String action, String label);
		
		public void trackEvent (String category, String action, String label, int value);
	}
}
