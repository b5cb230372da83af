/*
 * Wraps two private SharedPreferences files. The PREFS_NAME file holds string settings, read and
 * written by key or as a whole map. The LAST_DESIRE_PREFS file holds the device capabilities that
 * saveOperator stores under OPERATOR_KEY. sendOttBroadcast sends those capabilities in an intent
 * instead of storing them.
 */
package com.evlerio.phone.remotecontroller.airkan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;

import java.util.Iterator;
import java.util.Map;

public final class AirkanPrefs {

	private static final String PREFS_NAME = "airkan";

	public static final String OPERATOR_KEY = "operator";

	private static final String LAST_DESIRE_PREFS = "last_desire";

	private static String BROADCAST_ACTION = "com.xiaomi.mitv.phone.tvassistant.CCR";

	private static String getPref(Context context, String key) {
		String value = null;
		// Returns null when the key is empty or not stored, rather than a default.
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences ps = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			if (ps.contains(key)) {
				value = ps.getString(key, null);
			}
		}
		return value;
	}

	public static Map<String, String> getAllPrefs(Context context) {
		// Stays null if reading the preferences throws, so callers must handle a null map.
		Map ret = null;
		try {
			SharedPreferences ps = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			ret = ps.getAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static void saveOperator(Context context, ParcelDeviceData device) {
		if (device == null) {
			return;
		}
		SharedPreferences ps = context.getSharedPreferences(LAST_DESIRE_PREFS, Context.MODE_PRIVATE);
		Editor e = ps.edit();
		// The int is written asynchronously by apply(); a null device leaves the stored value
		// unchanged.
		e.putInt(OPERATOR_KEY, device.capabilities);
		e.apply();
	}

	private static void putPref(Context context, String key, String value) {
		// Empty keys or values are dropped without any message.
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			SharedPreferences ps = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			Editor e = ps.edit();
			e.putString(key, value);
			e.apply();
		}
	}

	public static void saveAllPrefs(Context context, Map<String, String> map) {
		if (map != null && map.size() > 0) {
			SharedPreferences ps = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			Editor e = ps.edit();
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				// Entries with empty keys are skipped; the rest go into one edit that is applied
				// once.
				if (!TextUtils.isEmpty(key)) {
					e.putString(key, map.get(key));
				}
			}
			e.apply();
		}
	}

	private static Map getLastDesire(Context context) {
		SharedPreferences ps = context.getSharedPreferences(LAST_DESIRE_PREFS, Context.MODE_PRIVATE);
		return ps.getAll();
	}

	public static void sendOttBroadcast(Context context, ParcelDeviceData device) {
		Intent in = new Intent(BROADCAST_ACTION);
		// device must not be null; its capabilities travel as the "ott" extra.
		in.putExtra("ott", device.capabilities);
		context.sendBroadcast(in);
	}

}
