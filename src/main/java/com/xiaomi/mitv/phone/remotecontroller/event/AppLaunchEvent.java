package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/** Another app opened from a remote's page (e.g. the weather app), and whether it could be launched. */
public class AppLaunchEvent extends StatisticsEvent {
    public final String app;
    public boolean launched;

    public AppLaunchEvent(String app) {
        this.app = app;
    }

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("app", app);
        data.put("launched", String.valueOf(launched));
        Analytics2.trackEvent("ir", "app_launch", data);
    }
}
