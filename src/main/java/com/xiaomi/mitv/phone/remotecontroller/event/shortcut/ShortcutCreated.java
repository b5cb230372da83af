package com.xiaomi.mitv.phone.remotecontroller.event.shortcut;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.event.StatisticsEvent;

/** A remote's shortcut put on the home screen. */
public class ShortcutCreated extends StatisticsEvent {
    @Override
    public void report() {
        Analytics2.trackIrEvent("user", "create_shortcut");
    }
}
