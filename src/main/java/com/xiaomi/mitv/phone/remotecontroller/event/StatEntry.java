package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/** A setting changed for a remote: the remote's kind and brand. */
public class StatEntry extends StatisticsEvent {
    public int deviceKind;
    public String brandName;

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("device_kind", String.valueOf(deviceKind));
        data.put("brand_name", brandName);
        Analytics2.trackEvent("user", "settings", data);
    }
}
