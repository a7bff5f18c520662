package com.torvatec.android.library.thirdparty.connection.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.torvatec.android.library.R;
import com.torvatec.android.library.StandIn;
import com.torvatec.android.library.thirdparty.connection.SocialActivity;
import com.torvatec.android.library.thirdparty.twitter.TwitterAuth;
import com.torvatec.android.library.thirdparty.twitter.TwitterSessionStore;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class NelphTwitterLoginTaskTest {
	private Social activity;

	public static class Social extends SocialActivity {
		int refreshed;

		@Override
		public void refreshUI() {
			refreshed++;
		}
	}

	@Before
	public void started() throws Exception {
		StandIn.started();
		activity = Robolectric.buildActivity(Social.class).setup().get();
	}

	@Test
	public void knownTokenSignsInAndStoresTheAccount() throws Exception {
		AccessToken token = StandIn.twitterAccount();
		TwitterAuth twitter = new TwitterAuth();
		twitter.setAccessToken(token.getToken(), token.getTokenSecret());
		String username = "tw" + System.nanoTime();

		NelphTwitterLoginTask task = new NelphTwitterLoginTask(activity, twitter, true);
		task.execute(username);
		assertEquals(0, (int) task.get());
		shadowOf(Looper.getMainLooper()).idle();

		SharedPreferences nelph = activity.getSharedPreferences("nelph", 0);
		assertTrue(nelph.getBoolean("nelph_tw_account_exist", false));
		assertEquals(token.getScreenName(), nelph.getString("nelph_tw_account_name", null));
		assertEquals(username, nelph.getString("nelph_account_username", null));
		assertTrue(new File(nelph.getString("nelph_tw_account_picture", null)).length() > 0);
		assertEquals(1, activity.refreshed);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedTokenClearsTheSessionAndShowsTheError() throws Exception {
		TwitterAuth twitter = new TwitterAuth();
		twitter.setAccessToken("unknown", "unknown");
		TwitterSessionStore.save(twitter, activity);

		NelphTwitterLoginTask task = new NelphTwitterLoginTask(activity, twitter, true);
		task.execute("someone");
		assertEquals(-2, (int) task.get());
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(twitter.isSessionValid());
		assertFalse(TwitterSessionStore.restore(new TwitterAuth(), activity));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(activity.getString(R.string.error_twitter_login), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
		assertFalse(activity.getSharedPreferences("nelph", 0).contains("nelph_tw_account_exist"));
		assertEquals(1, activity.refreshed);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
