/*
 * Collects app and device details, uploads crash logs saved as .stacktrace files in the app's
 * files folder, and posts ad-hoc messages to a remote form endpoint. Both register and sendMessage
 * first fill static fields on G once per process through initExceptionHandler. They then hand
 * those values to send, which posts them as a UTF-8 form and reports success only on HTTP 200.
 * register lists pending files on the caller's thread, then on a new thread uploads them via
 * submitStackTraces, deletes the accepted ones, and afterward installs a DefaultExceptionHandler
 * wrapping the previous default handler.
 */
package com.torvatec.android.library.remotetrace;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.system.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BackLogHandler extends WebServiceCaller {

	public static String TAG = "STACKTRACE";

	/**
	 * Set only after a fully successful fill, so a failed lookup lets the next call retry; once
	 * set, neither overload refills, so the first caller decides which display values are kept.
	 */
	private static boolean mPackageInformationInitialized = false;
	/**
	 * Holds the first non-null result of searchForStackTraces for the rest of the process, so
	 * files written after that listing are not seen by later calls.
	 */
	private static String[] stackTraceFileList = null;
	
	/**
	 * Used to insert various information in log files
	 * 
	 */
	private static void initExceptionHandler(final Activity activity) {
		// A RuntimeException from any device query is swallowed before the flag is set, so fields
		// already assigned keep their values and the whole fill runs again on the next call.
		if ( !mPackageInformationInitialized ) {
			PackageManager pm = activity.getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
				
				// loadLabel also reads a label given as plain text, whose resource id is 0.
				G.APP_NAME = pi.applicationInfo.loadLabel(pm).toString();
				G.APP_VERSION = pi.versionName;
				G.APP_VERSION_CODE = String.valueOf(pi.versionCode);
				G.APP_PACKAGE = pi.packageName;
				G.FILES_PATH = activity.getFilesDir().getAbsolutePath();
				G.PHONE_MODEL = DeviceInfo.GetDeviceModel();
				G.ANDROID_VERSION = Build.VERSION.RELEASE;
				G.ANDROID_DEVICE_ID = DeviceInfo.GetDeviceId(activity);
				G.ANDROID_DISPLAY_DENSITY = DeviceInfo.GetDeviceDisplayDensity(activity);
				G.ANDROID_DISPLAY_SIZE = DeviceInfo.GetDeviceDisplaySize(activity);
				G.ANDROID_DISPLAY_LAYOUT_SIZE = DeviceInfo.GetDeviceDisplayLayoutSize(activity);
				
				mPackageInformationInitialized = true;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
			}
		}
	}

	/**
	 * Used to insert various information in log files
	 * 
	 */
	private static void initExceptionHandler(Context context) {
		// Same fill as the Activity overload, but without a window the density and pixel size get
		// placeholder text; if this runs first, those placeholders stay for every later send.
		if ( !mPackageInformationInitialized ) {
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				
				G.APP_NAME = pi.applicationInfo.loadLabel(pm).toString();
				G.APP_VERSION = pi.versionName;
				G.APP_VERSION_CODE = String.valueOf(pi.versionCode);
				G.APP_PACKAGE = pi.packageName;
				G.FILES_PATH = context.getFilesDir().getAbsolutePath();
				G.PHONE_MODEL = DeviceInfo.GetDeviceModel();
				G.ANDROID_VERSION = Build.VERSION.RELEASE;
				G.ANDROID_DEVICE_ID = DeviceInfo.GetDeviceId(context);
				G.ANDROID_DISPLAY_DENSITY = "Not send from activity";
				G.ANDROID_DISPLAY_SIZE = "Not send from activity";
				G.ANDROID_DISPLAY_LAYOUT_SIZE = DeviceInfo.GetDeviceDisplayLayoutSize(context);
				
				mPackageInformationInitialized = true;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
			}
		}
	}
	
	/**
	 * Submits pending logs in the background and installs the default exception handler.
	 * 
	 * 
	 * @param activity The calling activity.
	 * @return true if some logs are present, false otherwise.
	 */
	public static boolean register(final Activity activity) {
		// Must run before searchForStackTraces, because that method builds its folder path from
		// G.FILES_PATH.
		initExceptionHandler(activity);

		boolean stackTracesFound = false;
		// Runs on the caller's thread so the return value is known at once; it also fills the
		// cache that submitStackTraces reads on the background thread.
		String[] list = searchForStackTraces();
		if ( list != null && list.length > 0 ) stackTracesFound = true;
		
		new Thread() {
			public void run() {
				submitStackTraces();
				// The handler is installed only after the upload finishes, and the instanceof
				// check keeps repeated register calls from wrapping one DefaultExceptionHandler
				// inside another.
				final Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
				if ( !(currentHandler instanceof DefaultExceptionHandler) ) {
					Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(currentHandler));
				}
			}
		}.start();
		
		return stackTracesFound;
	}

	/**
	 * Send a message with custom Activity.
	 * 
	 * @param activity Calling activity.
	 * @param message Message to send.
	 * @return true if log has been successfully send.
	 */
	public static boolean sendMessage(Activity activity, String message) {
		initExceptionHandler(activity);
		
		// Milliseconds as text, because send parses its timestamp argument back with
		// Long.parseLong.
		String timestamp = Long.toString(System.currentTimeMillis());
		// The post runs on the calling thread and can block for up to the 15-second timeouts; the
		// stacktrace field is empty and message carries the text.
		return send(G.APP_NAME, G.APP_VERSION, G.APP_VERSION_CODE, G.PHONE_MODEL, G.ANDROID_VERSION, G.ANDROID_DEVICE_ID, G.ANDROID_DISPLAY_DENSITY, G.ANDROID_DISPLAY_LAYOUT_SIZE, G.ANDROID_DISPLAY_SIZE, "", message, timestamp);			
	}
	
	/**
	 * Send a message with custom Context.
	 * 
	 * @param context Calling context.
	 * @param message Message to send.
	 * @return true if log has been successfully send.
	 */	
	public static boolean sendMessage(Context context, String message) {
		initExceptionHandler(context);
		
		String timestamp = Long.toString(System.currentTimeMillis());
		return send(G.APP_NAME, G.APP_VERSION, G.APP_VERSION_CODE, G.PHONE_MODEL, G.ANDROID_VERSION, G.ANDROID_DEVICE_ID, G.ANDROID_DISPLAY_DENSITY, G.ANDROID_DISPLAY_LAYOUT_SIZE, G.ANDROID_DISPLAY_SIZE, "", message, timestamp);
	}
	
	private static String[] searchForStackTraces() {
		if ( stackTraceFileList != null ) return stackTraceFileList;
		
		// Try to create the files folder if it does not exist
		File dir = new File(G.FILES_PATH + "/");
		dir.mkdir();

		// Filter for ".stacktrace" files
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".stacktrace");
			}
		};
		
		// File.list returns null if the folder cannot be listed, and a null cache makes the next
		// call list again.
		stackTraceFileList = dir.list(filter);
		return stackTraceFileList;
	}
	
	public static void submitStackTraces() {
		List<String> blockedFile = new ArrayList<String>();
		String[] list = searchForStackTraces();
		if (list != null && list.length > 0) {
			for (int i = 0; i < list.length; i++) {

				
				String filePath = G.FILES_PATH + "/" + list[i];
				
				
				try {
					// Names follow app-versionName-versionCode-timestamp.stacktrace, e.g.
					// MyApp-1.2-5-1400000000000.stacktrace splits into four parts, and dropping
					// the 11 characters of .stacktrace leaves 1400000000000. A name with fewer
					// parts throws here and the file is kept.
					String[] split = list[i].split("-");
					
					String applicationName = split[0];
					String versionName = split[1];
					String versionCode = split[2];
					String timestamp = split[3].substring(0, split[3].length() - 11);
					
					// Read contents of stacktrace
					StringBuilder contents = new StringBuilder();
					BufferedReader input =  null;
					
					// A file that cannot be opened is marked blocked and skipped, so it survives
					// the delete pass.
					try {
						input = new BufferedReader(new FileReader(filePath), 1024);
					} catch (FileNotFoundException e) {
						blockedFile.add(filePath);
					}
					
					
					if ( input != null ) {
						String line = null;
						String androidVersion = null;
						String phoneModel = null;
						String deviceId = null;
						String density = null;
						String layoutSize = null;
						String size = null;
						
						// The first six lines are header values in the order Android version,
						// model, device id, density, layout size, pixel size; every later line is
						// stack trace text, rejoined with the platform line separator.
						while (( line = input.readLine()) != null ) {
							if ( androidVersion == null )
								androidVersion = line;
							else if ( phoneModel == null ) { 
								phoneModel = line;
							}
							else if ( deviceId == null ) {
								deviceId = line;
							}
							else if ( density == null ) {
								density = line;
							}
							else if ( layoutSize == null ) {
								layoutSize = line;
							}
							else if ( size == null ) {
								size = line;
							}
							else  {
								contents.append(line).append(System.getProperty("line.separator"));
							}
						}
						
						input.close();
						String stacktrace = contents.toString();						
						
						// The header order differs from send's parameter order, where phone model
						// comes before Android version; a false result keeps the file for a later
						// attempt.
						if ( !send(applicationName, versionName, versionCode, phoneModel, androidVersion, deviceId, density, layoutSize, size, stacktrace, "", timestamp) ) {
							blockedFile.add(filePath);
						}
					}
				} catch (FileNotFoundException e) {
					blockedFile.add(filePath);
				} catch (Exception e) {
					blockedFile.add(filePath);
				}
			}
		}
		
		// Paths are rebuilt exactly as above so the contains check against blockedFile matches;
		// any error while deleting is ignored.
		try {
			// Delete previous stacktrace files since they are already uploaded
			for (int i = 0; i < list.length; i++) {
				String filePath = G.FILES_PATH + "/" + list[i];
				if ( !blockedFile.contains(filePath) ) {
					File file = new File(filePath);
					file.delete();
				}
			}	
		} catch (Exception e) {
		}
				
	}
	
	
	private static boolean send(final String applicationName, final String versionName, final String versionCode, final String phoneModel, final String androidVersion, final String deviceId, final String density, final String layoutSize, final String size, final String stacktrace, final String message, final String timestamp) {
		Uri uri = Uri.parse("https://support.backlog.example/mobile/backlog/index.php");
		List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		nvps.add(new BasicNameValuePair("application_name", applicationName));
		// The package name comes from G rather than from the arguments, even for files written by
		// another app version.
		nvps.add(new BasicNameValuePair("package_name", G.APP_PACKAGE));
		nvps.add(new BasicNameValuePair("version_name", versionName));
		nvps.add(new BasicNameValuePair("version_code", versionCode));
		nvps.add(new BasicNameValuePair("phone_model", phoneModel));
		nvps.add(new BasicNameValuePair("android_version", androidVersion));
		nvps.add(new BasicNameValuePair("device_id", deviceId));
		nvps.add(new BasicNameValuePair("density", density));
		nvps.add(new BasicNameValuePair("layout_size", layoutSize));		
		nvps.add(new BasicNameValuePair("size", size));
		nvps.add(new BasicNameValuePair("stacktrace", stacktrace));
		nvps.add(new BasicNameValuePair("message", message));
		
		Calendar c = Calendar.getInstance();
		// The millisecond timestamp is sent as a GMT date string rather than as a number.
		c.setTimeInMillis(Long.parseLong(timestamp));
		nvps.add(new BasicNameValuePair("date", c.getTime().toGMTString()));

		HttpParams httpParameters = new BasicHttpParams();
		// Both the connect and the read timeouts are 15000 ms.
		int timeoutConnection = 15000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 15000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost httpPost = new HttpPost(uri.toString());

		UrlEncodedFormEntity formEntity;
		try {
			formEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		httpPost.setEntity(formEntity);

		HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			// The connection manager is shut down as soon as execute returns or throws; afterward
			// only the status line is read, never the body.
			httpClient.getConnectionManager().shutdown();
		}
		
		// Any status other than 200, including other 2xx codes, counts as failure.
		if ( httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200 ) {
			return true;
		}
		else {
			return false;
		}
	}
}
