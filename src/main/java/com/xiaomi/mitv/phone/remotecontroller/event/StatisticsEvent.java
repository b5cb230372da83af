package com.xiaomi.mitv.phone.remotecontroller.event;

import org.json.JSONException;

/**
 * A statistics event handed to Analytics2.dispatch: its JSON body (null: none) is flushed in the
 * mainland region, then report() sends its counters.
 */
public abstract class StatisticsEvent {
    public String toJson() throws JSONException {
        return null;
    }

    public abstract void report();
}
