package com.xiaomi.mitv.socialtv.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This phone's id for the servers: a random UUID made once and kept in the app's preferences.
 */
public final class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static String uuid;

    public DeviceUuidFactory(Context context) {
        synchronized (DeviceUuidFactory.class) {
            if (uuid == null) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                uuid = prefs.getString(PREFS_DEVICE_ID, null);
                if (uuid == null) {
                    uuid = UUID.randomUUID().toString();
                    prefs.edit().putString(PREFS_DEVICE_ID, uuid).apply();
                }
            }
        }
    }

    public String getUuid() {
        return uuid;
    }
}
