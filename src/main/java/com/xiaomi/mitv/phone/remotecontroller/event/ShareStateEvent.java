package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/** The share state of a remote that is opened (1: shared with this phone). */
public class ShareStateEvent extends StatisticsEvent {
    public int state;

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("state", String.valueOf(state));
        Analytics2.trackEvent("share", "share_state", data);
    }
}
