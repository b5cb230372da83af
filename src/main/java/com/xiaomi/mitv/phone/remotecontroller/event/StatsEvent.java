package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;
import java.util.Map;

/** The keys pressed on a remote's page while it was open, counted per key, with the remote's match id. */
public class StatsEvent extends StatisticsEvent {
    public final String page;
    public final String matchId;
    public final Map<String, Integer> counts;

    public StatsEvent(String page, String matchId, Map<String, Integer> counts) {
        this.page = page;
        this.matchId = matchId;
        this.counts = counts;
    }

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("page", page);
        data.put("match_id", matchId);
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            data.put(count.getKey(), String.valueOf(count.getValue()));
        }
        Analytics2.trackEvent("ir", "key_counts", data);
    }
}
