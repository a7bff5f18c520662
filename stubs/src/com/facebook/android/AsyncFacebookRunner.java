/*
 * Stand-in for the old Facebook SDK's AsyncFacebookRunner: a request answers, off the UI thread,
 * with the post that the Facebook stand-in keeps under that id, as JSON, or with a FacebookError
 * for an unknown id. Each answered request is logged (tag AsyncFacebookRunner).
 */
package com.facebook.android;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {
	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			public void run() {
				Bundle post;
				synchronized (mFacebook.mPosts) {
					post = mFacebook.mPosts.get(graphPath);
				}
				if (post == null) {
					listener.onFacebookError(new FacebookError("Unknown object: " + graphPath), null);
					return;
				}
				try {
					JSONObject json = new JSONObject().put("id", graphPath);
					for (String key : post.keySet())
						json.put(key, post.getString(key));
					Log.i("AsyncFacebookRunner", graphPath + ": " + json);
					listener.onComplete(json.toString(), null);
				} catch (JSONException e) {
					listener.onFacebookError(new FacebookError(e.getMessage()), null);
				}
			}
		}.start();
	}

	public interface RequestListener {
		public void onComplete(String response, Object state);
		public void onFacebookError(FacebookError e, Object state);
	}
}
