package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/**
 * A start of the app's home from outside (call_from, a link's ref, a notification): its source,
 * what it opened (kind: 1 device type, 2 controller id, 3 room, 4 Wi-Fi device by MAC, 5 channel
 * list) and the result (the device type asked for, or the kind of the remote opened).
 */
public class StatsCallback extends StatisticsEvent {
    private String source;
    public int kind;
    public int result;

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("from", source == null ? "launcher" : source);
        data.put("kind", String.valueOf(kind));
        data.put("result", String.valueOf(result));
        Analytics2.trackEvent("user", "launch", data);
    }
}
