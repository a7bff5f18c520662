package com.torvatec.android.library.thirdparty.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.torvatec.android.library.StandIn;
import com.torvatec.android.library.activity.DiotaSupportFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest implements TwitterPost.TwitterPostListener, TwitterShare.TwitterShareListener {
	private DiotaSupportFragmentActivity activity;
	private int posted;
	private String shownByTheApplication;

	public void onFinishTwitterPostListener() {
		posted++;
	}

	public void onTwitterErrorPost() {
	}

	public void showDialogPostOnTwitter(String msg) {
		shownByTheApplication = msg;
	}

	@Before
	public void started() throws Exception {
		StandIn.started();
		activity = Robolectric.buildActivity(DiotaSupportFragmentActivity.class).setup().get();
	}

	private void savedSession() throws Exception {
		AccessToken token = StandIn.twitterAccount();
		TwitterAuth twitter = new TwitterAuth();
		twitter.setAccessToken(token.getToken(), token.getTokenSecret());
		TwitterSessionStore.save(twitter, activity);
	}

	private void share(TwitterShare.TwitterShareListener listener) {
		new TwitterShare().init(activity, new TwitterAuth(), new TwitterPost(), "Hello", EasyTracker.getTracker(), this, listener);
	}

	@Test
	public void savedSessionPostsTheEditedTextOrTracksTheCancel() throws Exception {
		savedSession();
		share(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText text = (EditText) shadowOf(dialog).getView();
		assertEquals("Hello", text.getText().toString());
		String edited = "Edited " + System.nanoTime();
		text.setText(edited);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.until(() -> posted == 1);
		assertNotNull(StandIn.kept("statuses", "status", edited));
		assertTrue(StandIn.tracked("ShareTwitter / Ok"));

		share(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StandIn.until(() -> StandIn.tracked("ShareTwitter / Cancel"));
	}

	@Test
	public void withoutSessionTheSignInRunsThenThePostDialogShows() throws Exception {
		share(null);
		StandIn.until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog signIn = ShadowDialog.getLatestDialog();
		WebView browser = (WebView) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
		String callback = StandIn.redirect(shadowOf(browser).getLastLoadedUrl());
		assertTrue(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, callback));

		StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(TwitterSessionStore.restore(new TwitterAuth(), activity));
		assertEquals("Hello", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
	}

	@Test
	public void applicationListenerGetsTheMessageInsteadOfTheDialog() throws Exception {
		savedSession();
		share(this);
		assertEquals("Hello", shownByTheApplication);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
