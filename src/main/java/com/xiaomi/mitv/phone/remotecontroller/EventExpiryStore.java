/*
 * Stores expiry times, in milliseconds since the epoch, under string keys in a private
 * SharedPreferences file, and deletes event-prefixed keys whose time has passed. One instance,
 * built from the first Context given to getInstance, is kept in a static field and shared.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class EventExpiryStore {
    static EventExpiryStore instance = null;
    Context context;
    public SharedPreferences prefs;

    private EventExpiryStore(Context ctx) {
        this.context = ctx;
        this.prefs = this.context.getSharedPreferences("kuyun", Context.MODE_PRIVATE);
    }

    public static EventExpiryStore getInstance(Context context) {
        if (instance == null) {
            // Later calls return this instance and ignore their context argument.
            instance = new EventExpiryStore(context);
        }
        return instance;
    }

    private void removeKey(String key) {
        this.prefs.edit().remove(key).apply();
    }

    private void putExpiry(String key, long expiryTime) {
        this.prefs.edit().putLong(key, expiryTime).apply();
    }

    private boolean isUnexpired(String key) {
        long expiryTime = this.prefs.getLong(key, -1);
        // A missing key reads as -1, so it always counts as expired.
        if (System.currentTimeMillis() >= expiryTime) {
            return false;
        }
        return true;
    }

    public final void clearExpired() {
        Set<String> keySet = this.prefs.getAll().keySet();
        HashSet hashSet = new HashSet();
        for (String key : keySet) {
            if (key.startsWith("ky_evt_") && System.currentTimeMillis() > this.prefs.getLong(key, -1)) {
                hashSet.add(key);
            }
        }
        // Keys are removed only after the scan ends, so the key set is not edited while it is
        // being walked. Each key gets its own edit and apply.
        Iterator it = hashSet.iterator();
        while (it.hasNext()) {
            this.prefs.edit().remove((String) it.next()).apply();
        }
    }
}
