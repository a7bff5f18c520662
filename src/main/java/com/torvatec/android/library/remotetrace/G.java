/*
 * Process-wide state shared between its filler and DefaultExceptionHandler, which reads the file
 * path, app fields and device fields into each crash file. Until set, each field is null.
 */
package com.torvatec.android.library.remotetrace;

/**
 * Application and device fields of the crash reports, filled by BackLogHandler.
 */
public class G {
	public static String APP_NAME = null;
	public static String APP_VERSION = null;
	public static String APP_VERSION_CODE = null;
	public static String APP_PACKAGE = null;
	public static String FILES_PATH = null;
	public static String PHONE_MODEL = null;
	public static String ANDROID_VERSION = null;
	public static String ANDROID_DEVICE_ID = null;
	public static String ANDROID_DISPLAY_DENSITY = null;
	public static String ANDROID_DISPLAY_SIZE = null;
	public static String ANDROID_DISPLAY_LAYOUT_SIZE = null;
}
