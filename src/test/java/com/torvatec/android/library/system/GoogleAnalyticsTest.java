package com.torvatec.android.library.system;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import com.torvatec.android.library.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void eventsReachTheTrackerUntilItStops() {
		GoogleAnalytics analytics = new GoogleAnalytics(activity);
		assertTrue(StandIn.tracked("start UA-00000000-0"));
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg.contains("test Analytics Tracker key"));

		analytics.trackEvent("Game", "Level", "One");
		assertTrue(StandIn.tracked("UA-00000000-0 event Game / Level / One / 0"));
		analytics.trackActivityLaunchEvent("Main");
		assertTrue(StandIn.tracked("event System / ActivityLaunch / Main / 0"));

		analytics.stopTracker();
		analytics.trackEvent("Game", "Level", "Two");
		assertFalse(StandIn.tracked("Level / Two"));
	}

	@Test
	public void listenerSendsTheDeviceInfo() {
		final GoogleAnalytics analytics = new GoogleAnalytics(activity);
		analytics.setOnGoogleAnalitycsListener(new GoogleAnalytics.GoogleAnalyticsListener() {
			public void trackDeviceInfo() {
				analytics.trackDeviceInfo();
			}

			public void trackActivityLaunchEvent(String action) {
			}

			public void trackEvent(String category, String action, String label) {
			}

			public void trackEvent(String category, String action, String label, int value) {
			}
		}, activity);

		String model = DeviceInfo.GetDeviceModel();
		String layout = DeviceInfo.GetDeviceDisplayLayoutSize(activity);
		String density = DeviceInfo.GetDeviceDisplayDensity(activity);
		String size = DeviceInfo.GetDeviceDisplaySize(activity);
		assertTrue(StandIn.tracked("System / AndroidModel / " + model + " /"));
		assertTrue(StandIn.tracked("System / AndroidVersion / " + Build.VERSION.RELEASE + " /"));
		assertTrue(StandIn.tracked("System / ApplicationVersion / 1.0 /"));
		assertTrue(StandIn.tracked("System / ActivityScreenInfo / " + model + "_" + layout + "_" + density + "_" + size + " /"));
		assertTrue(StandIn.tracked("System / AndroidLayoutSize / " + layout + " /"));
		assertTrue(StandIn.tracked("System / AndroidDensity / " + density + " /"));
		assertTrue(StandIn.tracked("System / AndroidScreenSize / " + size + " /"));
		assertTrue(StandIn.tracked("System / ApplicationName / Torvatec Library /"));
		assertTrue(StandIn.tracked("System / ApplicationPackageName / com.torvatec.android.library /"));
	}
}
