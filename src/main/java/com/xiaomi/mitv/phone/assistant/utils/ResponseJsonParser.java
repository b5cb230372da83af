/*
 * Reads single fields from JSON responses. It returns the integer data_status, or the data.version
 * string converted to a long. Each method falls back to a default value when the input is null or
 * a key cannot be read.
 */
package com.xiaomi.mitv.phone.assistant.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseJsonParser {
	private static final String LOG_TAG = ResponseJsonParser.class.getCanonicalName();
	
	public static int parseStatus(JSONObject json) {
		// -1 means the json was null or data_status was missing or not an integer.
		int status = -1;
		if (json != null) {
			new StringBuilder("parseStatusFromcheckSession:\u3000").append(json.toString());
			try {
				status = json.getInt("data_status");
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		
		return status;
	}
	private static long parseVersion(JSONObject json) {
		// 0 means the json was null or data.version could not be read.
		long version = 0;
		if (null != json) {
			new StringBuilder("parseJsonFromCheckTVVersion:\u3000").append(json.toString());
			try {
				JSONObject jsonObject = json.getJSONObject("data");
				String versionString = jsonObject.getString("version");
				// A non-numeric version string throws NumberFormatException, which the
				// JSONException handler does not catch.
				version = Long.parseLong(versionString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		return version;
	}

}
