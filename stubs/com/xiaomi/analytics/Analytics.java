/* Stand-in for the outside analytics SDK (com.xiaomi.analytics): no served package. Called members only; the trackers
 * keep what they are given in memory, nothing is sent anywhere. */
package com.xiaomi.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
    private static Analytics instance;
    private final Map<String, Tracker> trackers = new HashMap<>();
    private boolean debugOn;

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void setDebugOn(boolean on) {
        debugOn = on;
    }

    public synchronized Tracker getTracker(String configKey) {
        Tracker tracker = trackers.get(configKey);
        if (tracker == null) {
            tracker = new Tracker(configKey);
            trackers.put(configKey, tracker);
        }
        return tracker;
    }
}
