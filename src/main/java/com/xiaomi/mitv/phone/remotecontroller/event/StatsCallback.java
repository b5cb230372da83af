package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/** A start of the app's home from outside (call_from, a link's ref, a notification): its source. */
public class StatsCallback extends Event2 {
    private String source;

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("from", source == null ? "launcher" : source);
        Analytics2.trackEvent("user", "launch", data);
    }
}
