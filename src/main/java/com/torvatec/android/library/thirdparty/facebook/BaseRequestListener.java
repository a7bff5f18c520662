/*
 * Gives Facebook request listeners a default onFacebookError that logs the message under the tag
 * Facebook and ignores state; subclasses supply the other callbacks.
 */
package com.torvatec.android.library.thirdparty.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;

/**
 * Logs the request callbacks that a subclass leaves alone.
 */
public abstract class BaseRequestListener implements RequestListener {

	public void onFacebookError(FacebookError e, Object state) {
		Log.e("Facebook", "Request error: " + e.getMessage());
	}
}
