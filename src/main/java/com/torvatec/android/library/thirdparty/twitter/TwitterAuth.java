/*
 * Runs a three-step OAuth sign-in with twitter4j and keeps the resulting token pair in memory.
 * First, a background thread fetches a request token. Next, the UI thread shows its authorization
 * page in a WebView dialog. When that page redirects to CALLBACK_URL, a second thread exchanges
 * the verifier for the access token. The token fields are written from that second thread and read
 * by TwitterSessionStore through the getters. The listener hears of success or failure from
 * background threads.
 */
package com.torvatec.android.library.thirdparty.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvatec.android.library.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Holds the Twitter access token and runs the OAuth sign-in that gets it.
 */
public class TwitterAuth {

	/** Where Twitter sends the browser back with the oauth_verifier. */
	public static final String CALLBACK_URL = "torvatec-twitter://callback";

	private String mToken;
	private String mTokenSecret;

	public String getToken() {
		return mToken;
	}

	public String getTokenSecret() {
		return mTokenSecret;
	}

	public void setAccessToken(String token, String tokenSecret) {
		mToken = token;
		mTokenSecret = tokenSecret;
	}

	public boolean isSessionValid() {
		// Valid only when both halves are set; TwitterSessionStore.clear sets both back to null.
		return mToken != null && mTokenSecret != null;
	}

	/**
	 * Gets a request token in the background, shows its authorization page, and exchanges the
	 * verifier of the callback for the access token. The listener is told of the outcome.
	 */
	public void getAuthorizeUrl(final SessionListener listener, final Activity activity) {
		// Each sign-in builds its own Twitter instance, which both worker threads below share.
		final Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(activity.getString(R.constants.twitter_consumer_key), activity.getString(R.constants.twitter_consumer_secret));

		new Thread() {
			public void run() {
				try {
					final RequestToken requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					// A dialog must be shown on the UI thread, hence the hop back from the network
					// thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showAuthorizeDialog(activity, twitter, requestToken, listener);
						}
					});
				} catch (TwitterException e) {
					listener.onError(e.getMessage());
				}
			}
		}.start();
	}

	private void showAuthorizeDialog(Activity activity, final Twitter twitter, final RequestToken requestToken, final SessionListener listener) {
		final Dialog dialog = new Dialog(activity);
		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other URL, such as the login pages themselves, loads normally in the
				// WebView.
				if (!url.startsWith(CALLBACK_URL))
					return false;

				dialog.dismiss();
				final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				// The token exchange is network work, so it leaves the UI thread that runs this
				// callback.
				new Thread() {
					public void run() {
						try {
							AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
							setAccessToken(accessToken.getToken(), accessToken.getTokenSecret());
							listener.onAuthSucceed();
						} catch (TwitterException e) {
							listener.onError(e.getMessage());
						}
					}
				}.start();
				// true stops the WebView from trying to load the custom-scheme URL itself.
				return true;
			}
		});
		webView.loadUrl(requestToken.getAuthorizationURL());
		dialog.setContentView(webView);
		dialog.show();
	}

	public interface AuthListener {
		public void onAuthSucceed();
		public void onLogoutSucceed();
		public void onError(String error);
	}
}
