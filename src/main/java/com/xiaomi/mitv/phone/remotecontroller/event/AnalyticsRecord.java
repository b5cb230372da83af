package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/** The Wi-Fi device a remote page opens: its platform and whether it was found on the network. */
public class AnalyticsRecord extends StatisticsEvent {
    public DeviceInfo deviceInfo;

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        if (deviceInfo != null) {
            data.put("platform_id", deviceInfo.platformId);
            data.put("discovered", String.valueOf(deviceInfo.discovered));
        }
        Analytics2.trackEvent("milink", "device_record", data);
    }
}
