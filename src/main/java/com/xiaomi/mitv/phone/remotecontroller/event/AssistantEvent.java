package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/** The answer to the prompt that offers the TV assistant's download. */
public class AssistantEvent extends StatisticsEvent {
    public final boolean accepted;

    public AssistantEvent(boolean accepted) {
        this.accepted = accepted;
    }

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("accepted", String.valueOf(accepted));
        Analytics2.trackEvent("user", "assistant_download", data);
    }
}
