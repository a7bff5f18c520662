/*
 * Saves a crash report to disk before the previous default handler sees the exception. The file's
 * name and header lines come from the static fields of G, so they hold real values only once those
 * fields are set; an unset field is written as the text "null".
 */
package com.torvatec.android.library.remotetrace;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to a .stacktrace file that BackLogHandler uploads at the next
 * register, then hands the exception on to the previous handler.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler mPreviousHandler;

	public DefaultExceptionHandler(Thread.UncaughtExceptionHandler previousHandler) {
		mPreviousHandler = previousHandler;
	}

	public void uncaughtException(Thread thread, Throwable throwable) {
		// Named name-versionName-versionCode-timestamp.stacktrace, with the six header lines in
		// the order that BackLogHandler.submitStackTraces reads them.
		String filePath = G.FILES_PATH + "/" + G.APP_NAME + "-" + G.APP_VERSION + "-" + G.APP_VERSION_CODE + "-" + System.currentTimeMillis() + ".stacktrace";
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(filePath));
			writer.println(G.ANDROID_VERSION);
			writer.println(G.PHONE_MODEL);
			writer.println(G.ANDROID_DEVICE_ID);
			writer.println(G.ANDROID_DISPLAY_DENSITY);
			writer.println(G.ANDROID_DISPLAY_LAYOUT_SIZE);
			writer.println(G.ANDROID_DISPLAY_SIZE);
			throwable.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
			// A failed write is only printed. The exception is still handed on below, so that
			// report is lost but the previous handler runs.
			e.printStackTrace();
		}

		// Null when no handler was installed before this one; the exception then stops here.
		if (mPreviousHandler != null)
			mPreviousHandler.uncaughtException(thread, throwable);
	}
}
