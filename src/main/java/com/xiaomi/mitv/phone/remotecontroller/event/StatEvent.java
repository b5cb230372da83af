package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/** A screenshot or touchpad action on a Wi-Fi TV box: its status and result (1 done, 0 not). */
public class StatEvent extends StatisticsEvent {
    public int status;
    public int result;

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("status", String.valueOf(status));
        data.put("result", String.valueOf(result));
        Analytics2.trackEvent("milink", "touchpad", data);
    }
}
