/*
 * Gives Facebook dialog listeners default error and cancel handling that only logs under the tag
 * Facebook, so subclasses implement just the remaining callbacks.
 */
package com.torvatec.android.library.thirdparty.facebook;

import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;

/**
 * Logs the dialog callbacks that a subclass leaves alone.
 */
public abstract class BaseDialogListener implements DialogListener {

	public void onError(DialogError e) {
		Log.e("Facebook", "Dialog error: " + e.getMessage());
	}

	public void onCancel() {
		Log.d("Facebook", "Dialog cancelled");
	}
}
