/*
 * Base for small statistics events that serialize to an empty JSON object and report themselves
 * through the gated trackEvent and trackIrEvent of Analytics2. When passed to Analytics2.dispatch,
 * each one is flushed as "{}" in the mainland region and then calls its own report. The event's
 * data therefore travels only through report.
 */
package com.xiaomi.mitv.phone.remotecontroller.event;

import java.util.HashMap;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatAction extends StatisticsEvent {
    /**
     * Final, and always returns "{}", never null, so dispatch flushes every subclass in the
     * mainland region.
     */
    @Override
    public final String toJson() throws JSONException {
        JSONObject dataJson = new JSONObject();

        return dataJson.toString();
    }

    @Override
    public abstract void report();

    /**
     * Sends tab_name under category TabAction with the label click.
     */
    public static final class TabClickAction extends StatAction {
        int tabIndex;
        String tabName;

        /**
         * Indexes 0 to 4 name the five tabs; any other index, such as 5 or -1, gives Unknown.
         */
        private void resolveTabName(int index) {
            switch (index) {
                case 0:
                    tabName = "Controller_Tab";
                    break;
                case 1:
                    tabName = "EPG_Tab";
                    break;
                case 2:
                    tabName = "Store_Tab";
                    break;
                case 3:
                    tabName = "MiTV_Tab";
                    break;
                case 4:
                    tabName = "User_Tab";
                    break;
                default:
                    tabName = "Unknown";
                    break;
            }
        }

        @Override
        public final void report() {
            HashMap<String, String> data = new HashMap<>();
            data.put("tab_name", tabName);
            Analytics2.trackEvent("TabAction", "click", data);
        }
    }

    public static final class TimeFrameAction extends StatAction {
        /**
         * Both start empty, so report never sends null unless a setter stores null.
         */
        public String timeFrame = "";
        public String action = "";

        public void setTimeFrame(String param) {
            timeFrame = param;
        }

        public void setAction(String param) {
            action = param;
        }

        @Override
        public final void report() {
            HashMap<String, String> data = new HashMap<>();
            data.put("time_frame", timeFrame);
            Analytics2.trackEvent("TabAction", action, data);
        }
    }

    public static final class MilinkEvent extends StatAction {
        /**
         * Both are null until set, and report passes them to trackIrEvent exactly as they are.
         */
        private String category;
        private String action;

        public void setCategory(String category) {
            this.category = category;
        }

        public void setAction(String action) {
            this.action = action;
        }

        @Override
        public final void report() {
            Analytics2.trackIrEvent(category, action);
        }
    }
}
