package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import org.json.JSONException;
import org.json.JSONObject;

/** A page shown: its name (an activity's class name or a short page name). */
public class PageEvent extends StatisticsEvent {
    public final String page;

    public PageEvent(String page) {
        this.page = page;
    }

    @Override
    public String toJson() throws JSONException {
        return new JSONObject().put("page_name", page).toString();
    }

    @Override
    public void report() {
        Analytics2.trackPageView(page);
    }
}
