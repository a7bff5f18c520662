/*
 * Loads the access token and expiry saved in the facebook-session preferences into a Facebook
 * session and reports whether that session is valid. Nothing here writes them.
 */
package com.torvatec.android.library.thirdparty.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Reads the saved Facebook session from the preferences.
 */
public class SessionStore {

	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-session";

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		session.setAccessToken(savedSession.getString(TOKEN, null));
		// With nothing saved, the token is null and the expiry 0, and isSessionValid judges those
		// defaults.
		session.setAccessExpires(savedSession.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}
}
