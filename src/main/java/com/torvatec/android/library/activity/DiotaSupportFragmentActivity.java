/*
 * Base fragment activity that reports its start and stop to EasyTracker and logs native heap use
 * when it is created and destroyed. On every resume it checks a stored flag and shows a blocking
 * dialog when the application is disabled. DiotaDialogBuilder builds the dialogs with this
 * activity as listener, so the dialog's finish callback closes the activity.
 */
package com.torvatec.android.library.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.torvatec.android.library.system.DiotaDialogBuilder;
import com.torvatec.android.library.util.Utils;
import com.google.android.apps.analytics.easytracking.EasyTracker;

public class DiotaSupportFragmentActivity extends FragmentActivity implements DiotaDialogBuilder.DiotaDialogListener {
	protected static String LOG_TAG = DiotaSupportFragmentActivity.class.getSimpleName();
	protected static final boolean DEBUG_LOGS_FILE_ENABLED = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The tracker gets its context here, before onStart calls trackActivityStart.
        EasyTracker.getTracker().setContext(this);

		Utils.logNativeHeap();
	}

	@Override
	protected void onStart() {
		EasyTracker.getTracker().trackActivityStart(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		EasyTracker.getTracker().trackActivityStop(this);
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		SharedPreferences preferences = getSharedPreferences("com.torvatec.library.preferences", MODE_PRIVATE);
		// A missing key reads as true, so the dialog appears only when the flag was stored as
		// false.
		boolean applicationEnabled = preferences.getBoolean("com.torvatec.library.preferences.application.enabled", true);
		
		// Application disabled: show the blocking dialog
		if (!applicationEnabled)
			showDialog(DiotaDialogBuilder.DIALOG_APPLICATION_DISABLED);
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		
		Utils.logNativeHeap();	
	}

	public void onRetryRequestDiotaDialogListener(){		
	}
	
	public void onFinishActivityDiotaDialogListener() {
		this.finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this the first time an id is shown; subclasses can override
		// getContext() to supply a different context.
		return DiotaDialogBuilder.AlertDialogBuild(id, getContext(), this);
	}
	
	protected Context getContext(){
		return this;
	}
}
