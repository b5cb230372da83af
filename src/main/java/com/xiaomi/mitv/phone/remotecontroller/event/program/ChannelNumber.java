package com.xiaomi.mitv.phone.remotecontroller.event.program;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.event.StatisticsEvent;

/** A channel number sent to the current set-top box. */
public class ChannelNumber extends StatisticsEvent {
    @Override
    public void report() {
        Analytics2.trackIrEvent("ir", "send_channel_number");
    }
}
