package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/** A Wi-Fi or Bluetooth device opened while connected (true) or found disconnected (false). */
public class DeviceStateEvent extends StatisticsEvent {
    public final boolean connected;

    public DeviceStateEvent(boolean connected) {
        this.connected = connected;
    }

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("connected", String.valueOf(connected));
        Analytics2.trackEvent("milink", "device_state", data);
    }
}
