package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/** An item opened from a guide page: its position in its block. */
public class PositionEvent extends StatisticsEvent {
    public String position;

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("position", String.valueOf(position));
        Analytics2.trackEvent("epg", "item_position", data);
    }
}
