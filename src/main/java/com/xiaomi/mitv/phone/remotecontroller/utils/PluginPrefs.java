/*
 * Reads and clears a single boolean flag in the private rcplugin preferences file, reached through
 * the application instance.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

public final class PluginPrefs {
  private static final String SETTINGS_TAG = "PluginSettings";
  private static final String PREFS_NAME = "rcplugin";
  private static final String KEY_DEFAULT_MI_OPEN = "preference_key_defaultmi_open";

  private static boolean isDefaultMiOpen() {
    SharedPreferences pref =
        XMRCApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    // An unset key reads as true, so the flag counts as enabled until disableDefaultMi writes
    // false.
    boolean status = pref.getBoolean(KEY_DEFAULT_MI_OPEN, true);
    return status;
  }

  private static void disableDefaultMi() {
    SharedPreferences pref =
        XMRCApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean(KEY_DEFAULT_MI_OPEN, false);
    // apply updates the in-memory preferences at once and writes to disk in the background,
    // returning no success result.
    editor.apply();
  }
}
