/* Stand-in for the outside push SDK's client facade (obfuscated name com.xiaomi.mipush.sdk.g): no served package.
 * Called members only: c subscribes the app to a topic, d unsubscribes; the topics are kept in the app's
 * preferences (no push server is reached). */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class g {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush_topics", Context.MODE_PRIVATE);
    }

    public static synchronized Set<String> topics(Context context) {
        return new HashSet<>(prefs(context).getStringSet("topics", new HashSet<>()));
    }

    /** Subscribe to a topic. */
    public static synchronized void c(Context context, String topic) {
        Set<String> topics = topics(context);
        topics.add(topic);
        prefs(context).edit().putStringSet("topics", topics).apply();
    }

    /** Unsubscribe from a topic. */
    public static synchronized void d(Context context, String topic) {
        Set<String> topics = topics(context);
        topics.remove(topic);
        prefs(context).edit().putStringSet("topics", topics).apply();
    }
}
