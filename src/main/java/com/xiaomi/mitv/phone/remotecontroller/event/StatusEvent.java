package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/** The background update of shared remotes: Started and Finished, with the reason it ran. */
public abstract class StatusEvent extends StatisticsEvent {
    public final String reason;

    StatusEvent(String reason) {
        this.reason = reason;
    }

    void send(String state) {
        HashMap<String, String> data = new HashMap<>();
        data.put("reason", reason);
        Analytics2.trackEvent("push", state, data);
    }

    public static class Started extends StatusEvent {
        public Started(String reason) {
            super(reason);
        }

        @Override
        public void report() {
            send("update_started");
        }
    }

    public static class Finished extends StatusEvent {
        public Finished(String reason) {
            super(reason);
        }

        @Override
        public void report() {
            send("update_finished");
        }
    }
}
