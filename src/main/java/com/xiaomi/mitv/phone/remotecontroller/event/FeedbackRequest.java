package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/** A problem reported for a remote: its type ("ir", ...), name and match id. */
public class FeedbackRequest extends Event2 {
    public String deviceType;
    public String deviceName;
    public String matchId;

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("device_type", deviceType);
        data.put("device_name", deviceName);
        data.put("match_id", matchId);
        Analytics2.trackEvent("user", "feedback", data);
    }
}
