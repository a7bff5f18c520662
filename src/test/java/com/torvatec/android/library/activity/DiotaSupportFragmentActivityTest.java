package com.torvatec.android.library.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.torvatec.android.library.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DiotaSupportFragmentActivityTest {

	@Test
	public void startAndStopReachTheTrackerAndNoDialogShows() {
		ActivityController<DiotaSupportFragmentActivity> controller = Robolectric.buildActivity(DiotaSupportFragmentActivity.class).setup();
		assertTrue(StandIn.tracked("Activity / Start / " + DiotaSupportFragmentActivity.class.getName()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// pause must come before stop, as on a device.
		controller.pause().stop();
		assertTrue(StandIn.tracked("Activity / Stop / " + DiotaSupportFragmentActivity.class.getName()));
	}

	@Test
	public void disabledApplicationShowsTheBlockingDialogWhoseButtonFinishes() {
		// Written before the activity is built, so the activity reads it during setup.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.torvatec.library.preferences", 0).edit()
		.putBoolean("com.torvatec.library.preferences.application.enabled", false).commit();
		DiotaSupportFragmentActivity activity = Robolectric.buildActivity(DiotaSupportFragmentActivity.class).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Not cancelable, so back cannot dismiss it.
		assertFalse(shadowOf(dialog).isCancelable());
		// The activity waits for the user; only the button finishes it.
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the click posted to the main looper before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
