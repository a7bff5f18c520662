/*
 * Debug helpers: a native heap log line, and a blocking download of a URL into a temporary file,
 * which must not run on the UI thread.
 */
package com.torvatec.android.library.util;

import android.os.Debug;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Utils {
	private static final String LOG_TAG = Utils.class.getSimpleName();

	private Utils() {
		// Do nothing
	}

	public static void logNativeHeap() {
		Log.d(LOG_TAG, "Native heap: size " + Debug.getNativeHeapSize()
				+ ", allocated " + Debug.getNativeHeapAllocatedSize()
				+ ", free " + Debug.getNativeHeapFreeSize());
	}

	/**
	 * Downloads a picture to a file of the temporary folder.
	 * 
	 * @return the file's path, or null when the download fails.
	 */
	public static String downloadAvatar(String url) {
		File file = null;
		try {
			// Created before the connection opens, so the catch can delete it if any later step
			// fails.
			file = File.createTempFile("avatar", ".png");
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int read;
				// Copies in 4 KB chunks until read returns -1 at the end of the stream.
				while ((read = in.read(buffer)) != -1)
					out.write(buffer, 0, read);
			} finally {
				// Runs even when the copy throws; the exception still reaches the catch below.
				in.close();
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(LOG_TAG, "Avatar download failed: " + url, e);
			// file is null only when createTempFile itself failed. A malformed URL is also an
			// IOException and ends here.
			if (file != null)
				file.delete();
			return null;
		}
	}
}
