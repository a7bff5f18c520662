/*
 * Sits between TwitterAuth and the application's own AuthListener: it saves the session on
 * success, then forwards every outcome.
 */
package com.torvatec.android.library.thirdparty.twitter;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the outcome of TwitterAuth's sign-in: saves the session and tells the application's
 * listener on the UI thread.
 */
public class SessionListener implements TwitterAuth.AuthListener {

	private Activity mActivity;
	private Handler mHandler;
	private TwitterAuth mTwitter;
	private TwitterAuth.AuthListener mAuthListener;

	/**
	 * @param sessionListener the listener that the sign-in reports to; TwitterShare passes this one.
	 */
	public void init(Activity activity, Handler handler, SessionListener sessionListener, TwitterAuth twitter, TwitterAuth.AuthListener authListener) {
		// init must run before any callback, since every field is used without a check.
		mActivity = activity;
		mHandler = handler;
		mTwitter = twitter;
		mAuthListener = authListener;
	}

	@Override
	public void onAuthSucceed() {
		// Saved before the application hears of success, so a listener that restores from the
		// preferences finds the token.
		TwitterSessionStore.save(mTwitter, mActivity);
		// Posted to the handler because TwitterAuth calls onAuthSucceed from its background
		// thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mAuthListener.onAuthSucceed();
			}
		});
	}

	@Override
	public void onLogoutSucceed() {
		// Unlike success, logout and errors go straight through on the calling thread. TwitterAuth
		// reports errors from background threads.
		mAuthListener.onLogoutSucceed();
	}

	@Override
	public void onError(String error) {
		mAuthListener.onError(error);
	}
}
