package com.torvatec.android.library.thirdparty.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.torvatec.android.library.StandIn;
import com.torvatec.android.library.activity.DiotaSupportFragmentActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest implements FacebookShare.FacebookPostListener {
	private int finished;
	private int errors;

	public void onFinishFacebookPostListener() {
		finished++;
	}

	public void onFacebookErrorPost() {
		errors++;
	}

	@Test
	public void shareRequestsThePostAndCancelDoesNot() throws Exception {
		DiotaSupportFragmentActivity activity = Robolectric.buildActivity(DiotaSupportFragmentActivity.class).setup().get();
		FacebookShare share = new FacebookShare(activity, new Facebook("app"), EasyTracker.getTracker(), this);

		share.init("http://example.org/p.png", "http://example.org", null, "Hello", "Name");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String shared = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertEquals(new HashSet<>(Arrays.asList("picture: http://example.org/p.png", "link: http://example.org", "message: Hello", "name: Name")),
				new HashSet<>(Arrays.asList(shared.split("\n"))));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.until(() -> !ShadowLog.getLogsForTag("AsyncFacebookRunner").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("AsyncFacebookRunner").get(0).msg.startsWith("app_1: "));
		assertTrue(StandIn.tracked("ShareFacebook / Ok"));
		assertEquals(1, finished);

		share.init(null, null, null, "Hello", null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StandIn.until(() -> finished == 2);
		assertTrue(StandIn.tracked("ShareFacebook / Cancel"));
		assertEquals(1, ShadowLog.getLogsForTag("AsyncFacebookRunner").size());
		assertEquals(0, errors);
	}
}
