package com.xiaomi.mitv.phone.remotecontroller.event.program;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.event.StatisticsEvent;

import java.util.HashMap;

/** Whether the current remote is bound to a set-top box (the guide can follow it). */
public class DeviceStatus extends StatisticsEvent {
    public boolean enabled;

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("stb_bound", String.valueOf(enabled));
        Analytics2.trackEvent("ir", "device_status", data);
    }
}
