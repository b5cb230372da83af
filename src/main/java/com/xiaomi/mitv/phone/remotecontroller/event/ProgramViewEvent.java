package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/** A programme or a channel looked at or switched to: the programme id, or the lineup and channel number. */
public class ProgramViewEvent extends StatisticsEvent {
    public String programId;
    public String lineupId;
    public int channelNumber;

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        if (programId != null) {
            data.put("program_id", programId);
        } else {
            data.put("lineup_id", lineupId);
            data.put("channel", String.valueOf(channelNumber));
        }
        Analytics2.trackEvent("epg", "program_view", data);
    }
}
