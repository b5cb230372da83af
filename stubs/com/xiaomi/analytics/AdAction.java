/* Stand-in for the outside analytics SDK's ad event: an Action with the ad's monitor urls. */
package com.xiaomi.analytics;

import java.util.ArrayList;
import java.util.List;

public class AdAction extends Action {
    public final List<String> adMonitors = new ArrayList<>();

    AdAction(String name) {
        super(name);
    }

    public AdAction addAdMonitor(List<String> urls) {
        adMonitors.addAll(urls);
        return this;
    }

    @Override
    public AdAction addParam(String key, Object value) {
        super.addParam(key, value);
        return this;
    }
}
