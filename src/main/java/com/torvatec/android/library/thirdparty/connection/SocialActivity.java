package com.torvatec.android.library.thirdparty.connection;

import android.app.Activity;

/**
 * The application's social screen, on which the connection tasks run.
 */
public abstract class SocialActivity extends Activity {

	/** Shows the accounts that the tasks have stored. */
	public abstract void refreshUI();
}
