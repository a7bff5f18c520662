/* Stand-in for the old Facebook SDK's Util: parses a Graph response. */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	public static JSONObject parseJson(String response) throws JSONException {
		// An error object in the response comes back here as a plain JSONObject, where the SDK's
		// parseJson throws FacebookError.
		return new JSONObject(response);
	}
}
