/*
 * Stand-in for the old Facebook SDK (a sign-in service, served only as an AAR with an unserved
 * dependency). The feed dialog is an AlertDialog that shows what is shared: Share keeps the post in
 * memory under a new id and completes with post_id, Cancel completes without one, and the back key
 * cancels. AsyncFacebookRunner reads the kept posts.
 */
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Facebook {
	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;
	final Map<String, Bundle> mPosts = new HashMap<String, Bundle>();

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/**
	 * Unlike the SDK, which loads this dialog in a WebView with the app id and, for a valid
	 * session, the access token, this stub shows the parameters as local text and never calls
	 * onError.
	 */
	public void dialog(Context context, String action, final Bundle parameters, final DialogListener listener) {
		StringBuilder shared = new StringBuilder();
		for (String key : parameters.keySet())
			shared.append(key).append(": ").append(parameters.getString(key)).append('\n');

		new AlertDialog.Builder(context)
		.setTitle(action)
		.setMessage(shared.toString().trim())
		.setPositiveButton("Share", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String postId;
				synchronized (mPosts) {
					postId = mAppId + "_" + (mPosts.size() + 1);
					mPosts.put(postId, parameters);
				}
				Bundle values = new Bundle();
				values.putString("post_id", postId);
				listener.onComplete(values);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onComplete(new Bundle());
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		})
		.show();
	}

	public interface DialogListener {
		public void onComplete(Bundle values);
		public void onError(DialogError e);
		public void onCancel();
	}
}
