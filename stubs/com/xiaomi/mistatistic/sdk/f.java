/* Stand-in for the outside statistics SDK's facade (obfuscated name com.xiaomi.mistatistic.sdk.f): no served package.
 * Called members only: events are kept in memory (nothing is sent); the device id is a random id kept in the app's
 * preferences. */
package com.xiaomi.mistatistic.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class f {
    /** Recorded events: "category/key" followed by the value, in order. */
    public static final List<String> events = new ArrayList<>();
    private static String currentPage;

    /** The device id, created once per installation. */
    public static synchronized String a(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mistatistic", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** A page (activity) comes to the front. */
    public static synchronized void a(Activity activity) {
        currentPage = activity.getClass().getName();
    }

    /** The current page leaves the front. */
    public static synchronized void c() {
        if (currentPage != null) {
            events.add("page/" + currentPage);
            currentPage = null;
        }
    }

    public static synchronized void a(String category, String key) {
        events.add(category + "/" + key);
    }

    public static synchronized void b(String category, String key, Map<String, String> data) {
        events.add(category + "/" + key + " " + data);
    }

    public static synchronized void c(String category, String key, long durationMillis) {
        events.add(category + "/" + key + " " + durationMillis + "ms");
    }

    public static synchronized void d(String category, String key, long value) {
        events.add(category + "/" + key + " " + value);
    }
}
