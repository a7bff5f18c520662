/*
 * Posts one status with twitter4j on a new thread, using the consumer pair from the resources and
 * an access token from the caller. Success is recorded in analytics when a tracker is given. Both
 * outcomes reach the optional listener on the UI thread.
 */
package com.torvatec.android.library.thirdparty.twitter;

import android.app.Activity;
import android.util.Log;

import com.torvatec.android.library.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Posts a status in the background with the given access token.
 */
public class TwitterPost {
	private static final String TAG = TwitterPost.class.getSimpleName();

	public void post(final String text, final Activity activity, final String token, final String tokenSecret, final EasyTracker tracker, final TwitterPostListener listener) {
		final Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(activity.getString(R.constants.twitter_consumer_key), activity.getString(R.constants.twitter_consumer_secret));
		twitter.setOAuthAccessToken(new AccessToken(token, tokenSecret));

		new Thread() {
			public void run() {
				try {
					// Blocks on the network. A TwitterException skips both the tracking and the
					// success callback.
					twitter.updateStatus(text);
					if (tracker != null) {
						// Category is the app name, action ShareTwitter, label Ok, value 0.
						tracker.trackEvent(activity.getString(R.string.app_name), "ShareTwitter", "Ok", 0);
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onFinishTwitterPostListener();
						}
					});
				} catch (TwitterException e) {
					// Failures are logged and reported rather than thrown, since nothing above
					// this thread could catch them.
					Log.e(TAG, "Twitter post failed", e);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onTwitterErrorPost();
						}
					});
				}
			}
		}.start();
	}

	public interface TwitterPostListener {
		public void onFinishTwitterPostListener();
		public void onTwitterErrorPost();
	}
}
