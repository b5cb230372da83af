package com.xiaomi.mitv.phone.remotecontroller.analytics;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.event.StatisticsEvent;

import java.util.HashMap;

/** A step of adding a remote: actionType 1 is a share upload, actionState 1 a rematch. */
public class ActionEvent extends StatisticsEvent {
    public int actionType;
    public int actionState;

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("type", String.valueOf(actionType));
        data.put("state", String.valueOf(actionState));
        Analytics2.trackEvent("remote", "action", data);
    }
}
