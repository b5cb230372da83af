package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/** The answer to the prompt that offers the remotes shared on this network. */
public class RemoteDeviceItem extends StatisticsEvent {
    public boolean accepted;

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("accepted", String.valueOf(accepted));
        Analytics2.trackEvent("share", "receive_share", data);
    }
}
