package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

/**
 * Simple helper class to get/put local history data with SharedPreferences.
 */
public final class PrefsHelper {

  private static final String HISTORY_PREFS = "local_history";

  /**
   * Get from SharedPreferences.
   * @param key Key
   * @return stored value, or an empty string if none
   */
  public static String get(String key) {
    // Every method here uses the same private "local_history" file, so keys are shared across
    // callers.
    SharedPreferences prefs =
        XMRCApplication.getInstance().getApplicationContext().getSharedPreferences(HISTORY_PREFS,
            Context.MODE_PRIVATE);
    // A missing key gives "", never null.
    String value = prefs.getString(key, "");
    return value;
  }

  private static void clear() {
    SharedPreferences prefs =
        XMRCApplication.getInstance().getApplicationContext().getSharedPreferences(HISTORY_PREFS,
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    // Removes every key in "local_history", not just one entry.
    editor.clear();
    editor.commit();
  }

  /**
   * Put to SharedPreferences.
   * @param key Key
   * @param value Value
   */
  public static void put(String key, String value) {
    SharedPreferences prefs =
        XMRCApplication.getInstance().getApplicationContext().getSharedPreferences(HISTORY_PREFS,
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    // commit writes synchronously and blocks the calling thread until the value is stored.
    editor.commit();
  }

  private static void remove(String key) {
    SharedPreferences prefs =
        XMRCApplication.getInstance().getApplicationContext().getSharedPreferences(HISTORY_PREFS,
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove(key);
    editor.commit();
  }

}
