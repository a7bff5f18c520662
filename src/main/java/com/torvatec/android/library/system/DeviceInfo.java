package com.torvatec.android.library.system;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

public class DeviceInfo {
	
	private DeviceInfo() {
		// Do nothing
	}

    // Enable/Disable logs
    private static final boolean DEBUG_LOGS_ENABLED         = false;
    private static final boolean DEBUG_LOGS_FILE_ENABLED    = false;
    
    // Log tag
    private static final String LOG_TAG = DeviceInfo.class.getSimpleName();

    
	/**
	 * Get a device's id (Archos product key, IMEI or Android id) or a custom id based on the build
	 * 
	 * @param context
	 *            The context for the application.
	 * @return A String representing the device, whether a device id or custom id
	 */
	public static String GetDeviceId(Context context) {

		String deviceId = null;

		// Build.VERSION.SDK is the API level as a string. It is parsed here to choose the id
		// source below.
		int SDK_INT = new Integer(android.os.Build.VERSION.SDK).intValue();
		// One device model reads its own product key setting instead of the standard ids.
		if (android.os.Build.MODEL.equals("Archos5")) {
			deviceId = Settings.System.getString(context.getContentResolver(), "archos.product_key");
		} else if (SDK_INT < 8) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} else {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		if (deviceId != null) {
			// Spaces become "%20" here, while the fallback below uses underscores. For example,
			// model "Nexus One" with no id gives "no_id_Nexus_One".
			deviceId = deviceId.replace(" ", "%20");
		} else {
			if (android.os.Build.MODEL != null)
				deviceId = "no_id_" + Build.MODEL.replace(" ", "_");
			else
				deviceId = "no_id_no_model";
		}

		return deviceId;
	}

	/**
	 * Get device's model
	 * 
	 * @return the device's model
	 */
	public static String GetDeviceModel() {
		// A null model reports "emulator". Spaces become "%20", so "Nexus One" gives
		// "Nexus%20One".
		String deviceModel = Build.MODEL == null ? "emulator" : android.os.Build.MODEL;
		return deviceModel.replace(" ", "%20");
	}

	/**
	 * Get device's display density
	 * 
	 * @return the device's display density
	 */
	public static String GetDeviceDisplayDensity(Activity activity) {
		String deviceDensity = "no_density";
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		if (display != null) {
			display.getMetrics(metrics);
			// Only the four listed buckets are named. Any other density value, such as 480 dpi,
			// stays "no_density".
			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				deviceDensity = "ldpi";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				deviceDensity = "mdpi";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				deviceDensity = "hdpi";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				deviceDensity = "xhdpi";
				break;
			default:
				break;
			}
		}

		return deviceDensity;
	}

	/**
	 * Get device's resolution
	 * 
	 * @return the device's resolution
	 */
	public static String GetDeviceDisplaySize(Activity activity) {
		String deviceDisplaySize = "no_size";
		Display display = activity.getWindowManager().getDefaultDisplay();

		if (display != null) {
			// This is the pixel size of the default display in its current orientation, for
			// example "480x800" in portrait.
			deviceDisplaySize = String.valueOf(display.getWidth()) + "x" + String.valueOf(display.getHeight());
		}
		return deviceDisplaySize;
	}

	/**
	 * Get device's screen layout size
	 * 
	 * @return the device's screen layout size
	 */
	public static String GetDeviceDisplayLayoutSize(Context context) {
		String screenLayoutSize = "no_layoutsize";
		// Only the size bits of screenLayout are compared, and an undefined size keeps
		// "no_layoutsize".
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			screenLayoutSize = "small";
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			screenLayoutSize = "normal";
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			screenLayoutSize = "large";
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			screenLayoutSize = "xlarge";
		}
		return screenLayoutSize;
	}
}
