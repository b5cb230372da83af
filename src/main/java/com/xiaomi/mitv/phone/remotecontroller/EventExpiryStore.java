package com.xiaomi.mitv.phone.remotecontroller;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Stores an expiry time in milliseconds per key in the "kuyun" preferences file; "ky_evt_" keys
 * are purged once past.
 */
public final class EventExpiryStore {
    static EventExpiryStore instance = null;
    Context context;
    public SharedPreferences prefs;

    private EventExpiryStore(Context ctx) {
        this.context = ctx;
        this.prefs = this.context.getSharedPreferences("kuyun", 0);
    }

    /**
     * Created lazily once; the first context passed is kept and later ones are ignored.
     */
    public static EventExpiryStore getInstance(Context context) {
        if (instance == null) {
            instance = new EventExpiryStore(context);
        }
        return instance;
    }

    private void removeKey(String str) {
        this.prefs.edit().remove(str).apply();
    }

    private void putExpiry(String str, long j) {
        this.prefs.edit().putLong(str, j).apply();
    }

    private boolean isUnexpired(String str) {
        // A missing key reads as -1, always in the past, so it counts as expired.
        long j = this.prefs.getLong(str, -1);
        // A time equal to now already counts as expired.
        if (System.currentTimeMillis() >= j) {
            return false;
        }
        return true;
    }

    public final void clearExpired() {
        Set<String> keySet = this.prefs.getAll().keySet();
        HashSet hashSet = new HashSet();
        for (String str : keySet) {
            if (str.startsWith("ky_evt_") && System.currentTimeMillis() > this.prefs.getLong(str, -1)) {
                hashSet.add(str);
            }
        }
        // Removal is a second pass so the map from getAll is never modified while iterated.
        Iterator it = hashSet.iterator();
        while (it.hasNext()) {
            this.prefs.edit().remove((String) it.next()).apply();
        }
    }
}
