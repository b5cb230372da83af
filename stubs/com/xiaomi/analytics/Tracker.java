/* Stand-in for the outside analytics SDK's tracker: keeps the tracked actions of one config key in memory. */
package com.xiaomi.analytics;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    public final String configKey;
    public final List<Action> tracked = new ArrayList<>();

    Tracker(String configKey) {
        this.configKey = configKey;
    }

    public void track(Action action) {
        tracked.add(action);
    }
}
