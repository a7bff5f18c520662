/*
 * Reads the running application's own version name from the package manager, with a fixed fallback
 * text.
 */
package com.torvatec.android.library.system;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {

	private AppInfo() {
		// Do nothing
	}

	/**
	 * @return the versionName of the application's package, or "no_version" when the package is unknown.
	 */
	public static String GetAppVersion(Context context) {
		try {
			// Flags 0 asks only for the base package info, which holds versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "no_version";
		}
	}
}
