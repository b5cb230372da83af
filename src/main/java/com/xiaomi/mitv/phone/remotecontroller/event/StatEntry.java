package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/** A setting changed for a remote: the remote's kind. */
public class StatEntry extends Event2 {
    public int deviceKind;

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("device_kind", String.valueOf(deviceKind));
        Analytics2.trackEvent("user", "settings", data);
    }
}
