/*
 * Saves, restores and clears the Twitter token pair in the twitter-session preferences, moving it
 * between that file and a TwitterAuth.
 */
package com.torvatec.android.library.thirdparty.twitter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Twitter access token in the preferences.
 */
public class TwitterSessionStore {

	private static final String TOKEN = "access_token";
	private static final String TOKEN_SECRET = "access_token_secret";
	private static final String KEY = "twitter-session";

	public static boolean save(TwitterAuth session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getToken());
		editor.putString(TOKEN_SECRET, session.getTokenSecret());
		// commit writes at once and returns whether the write succeeded.
		return editor.commit();
	}

	public static boolean restore(TwitterAuth session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// A missing key reads as null, so the session is valid only if both halves were saved.
		session.setAccessToken(savedSession.getString(TOKEN, null), savedSession.getString(TOKEN_SECRET, null));
		return session.isSessionValid();
	}

	public static void clear(TwitterAuth session, Context context) {
		// The in-memory pair is dropped first, so the session is invalid even if the commit fails.
		session.setAccessToken(null, null);
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
