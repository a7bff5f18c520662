/*
 * Maps a dialog id to a built AlertDialog whose button calls back into the caller's
 * DiotaDialogListener. create() only builds the dialog, so the caller must show it.
 */
package com.torvatec.android.library.system;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torvatec.android.library.R;

/**
 * Builds the library's dialogs by id.
 */
public class DiotaDialogBuilder {

	/** The application is disabled: a blocking dialog whose button finishes the activity. */
	public static final int DIALOG_APPLICATION_DISABLED = 100;

	/**
	 * @return the dialog of this id, or null for an id the library does not know.
	 */
	public static Dialog AlertDialogBuild(int id, Context context, final DiotaDialogListener listener) {
		switch (id) {
		case DIALOG_APPLICATION_DISABLED:
			// setCancelable(false) stops back presses and outside touches from closing it, so the
			// positive button is how the user leaves it.
			return new AlertDialog.Builder(context)
			.setIcon(R.drawable.app_icon)
			.setTitle(context.getString(R.string.title_application_disabled))
			.setMessage(context.getString(R.string.application_disabled))
			.setCancelable(false)
			.setPositiveButton(context.getString(R.string.quit), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// listener is used without a check, so a null listener fails only when the
					// button is pressed.
					listener.onFinishActivityDiotaDialogListener();
				}
			}).create();
		default:
			return null;
		}
	}

	public interface DiotaDialogListener {
		/**
		 * The one dialog built above never calls this.
		 */
		public void onRetryRequestDiotaDialogListener();
		public void onFinishActivityDiotaDialogListener();
	}
}
