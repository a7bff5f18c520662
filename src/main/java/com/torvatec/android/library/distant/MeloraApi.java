/*
 * Singleton client for an accounts web service. Each method builds a request URL with encoded
 * query parameters, sends it through the WebServiceCaller helpers and returns the raw response
 * body as a String. Most calls append device details: device id, platform, model and SDK level.
 * Login and account creation send the password in a form-encoded POST body rather than in the
 * query. Any CallException from the helpers is rethrown as a new CallException.
 */
package com.torvatec.android.library.distant;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.torvatec.android.library.system.DeviceInfo;

public class MeloraApi extends WebServiceCaller {

	/**
	 * volatile, so the double-checked locking in getInstance never hands out a partly constructed
	 * instance.
	 */
	private static volatile MeloraApi instance = null;
	
	
	public static MeloraApi getInstance() {
		if (instance == null) {
			synchronized (MeloraApi.class) {
				// Checked again inside the lock because another thread may have created the
				// instance between the first check and taking the lock.
				if (instance == null) {
					instance = new MeloraApi();
				}
			}
		}

		return instance;
	}
	
	
	public String NelphFacebookLogin(Context context, String username, String id, String fbusername, String name, String firstName, String lastName, String gender, String birthday) throws CallException {				
		// Every parameter passes through Uri.encode, so spaces and reserved characters in names or
		// the birthday are percent-escaped.
		Uri url = Uri.parse(String.format("http://accounts-api.example/account/fblogin")
								+ String.format("?username=%s", Uri.encode(username))
								+ String.format("&fbid=%s", Uri.encode(id))				
								+ String.format("&fbusername=%s", Uri.encode(fbusername))
								+ String.format("&fbname=%s", Uri.encode(name))
								+ String.format("&fbfirstname=%s", Uri.encode(firstName))
								+ String.format("&fblastname=%s", Uri.encode(lastName))
								+ String.format("&fbgender=%s", Uri.encode(gender))
								+ String.format("&fbbirthday=%s", Uri.encode(birthday))
								+ addDeviceParametersInformation(context)
							);
		
		try {
			return getStringResponse(sendGetRequest(url));
		} catch (CallException e) {
			e.printStackTrace();
			throw new CallException();
		}
	}
	
	
	public String NelphTwitterLogin(Context context, String username, String id, String TWusername, String name) throws CallException {				
		Uri url = Uri.parse(String.format("http://accounts-api.example/account/twlogin")
								+ String.format("?username=%s", Uri.encode(username))
								+ String.format("&twid=%s", Uri.encode(id))				
								+ String.format("&twname=%s", Uri.encode(name))
								+ String.format("&twusername=%s", Uri.encode(TWusername))
								+ addDeviceParametersInformation(context)
							);

		try {
			return getStringResponse(sendGetRequest(url));
		} catch (CallException e) {
			e.printStackTrace();
			throw new CallException();
		}
	}
	
	
	public String NelphLogin(Context context, String username, String password) throws CallException {				
		// Only the username and device details go into the query string; the password goes in the
		// POST body built from values.
		Uri url = Uri.parse(String.format("https://accounts-api.example/account/login")
								+ String.format("?username=%s", Uri.encode(username))
								+ addDeviceParametersInformation(context)
							);
		ContentValues values = new ContentValues();
		values.put("password", password);

		try {
			return sendPostRequest(url, values);
		} catch (CallException e) {
			throw new CallException();
		}
	}
	
	
	public String NelphGetProfil(Context context) throws CallException {				
		// Unlike the other calls, only the device id is appended here, without Uri.encode and
		// without the other device details.
		Uri url = Uri.parse(String.format("http://accounts-api.example/account/profil")
					+ String.format("?udid=%s", DeviceInfo.GetDeviceId(context))
				);

		try {
			return getStringResponse(sendGetRequest(url));
		} catch (CallException e) {
			throw new CallException();
		}
	}
	
	
	public String CreateNelphAccount(Context context, String username, String password, String email) throws CallException {				
		Uri url = Uri.parse(String.format("https://accounts-api.example/account/create")
								+ String.format("?username=%s", Uri.encode(username))
								+ String.format("&email=%s", Uri.encode(email))
								+ addDeviceParametersInformation(context)
							);
		ContentValues values = new ContentValues();
		values.put("password", password);

		try {
			return sendPostRequest(url, values);
		} catch (CallException e) {
			e.printStackTrace();
			throw new CallException();
		}
	}
	
	
	
	public String NelphChangeUsername(Context context, String username, String newUsername) throws CallException {				
		// No device parameters are added to this request.
		Uri url = Uri.parse(String.format("http://accounts-api.example/account/changeusername")
								+ String.format("?username=%s", Uri.encode(username))
								+ String.format("&new_username=%s", Uri.encode(newUsername))
							);
		
		try {
			return getStringResponse(sendGetRequest(url));
		} catch (CallException e) {
			throw new CallException();
		}		
	}
	

	/**
	 * Returns a suffix that starts with "&", so it must follow a query that already begins with
	 * "?". Spaces in the model become %20, so a model "Model X 2" is sent as "Model%20X%202".
	 */
	private String addDeviceParametersInformation(Context context) {
		return String.format("&udid=%s", DeviceInfo.GetDeviceId(context))
				+ String.format("&type=%s", "Android")
				+ String.format("&model=%s", Build.MODEL.replaceAll(" ", "%20"))
				+ String.format("&version=%s", Integer.toString(Build.VERSION.SDK_INT).replaceAll(" ", "%20"));
	}
}
