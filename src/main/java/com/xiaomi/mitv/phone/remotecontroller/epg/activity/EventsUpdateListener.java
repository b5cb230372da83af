package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import com.xiaomi.mitv.epg.EpgManager;

/**
 * Passes EPG data callbacks on to refreshChannelEvents of EPGChannelActivity_v53. It keeps a strong
 * reference to that activity for as long as the listener is held.
 */
final class EventsUpdateListener implements EpgManager.OnDataUpdated {

    private final EPGChannelActivity_v53 activity;

    private EventsUpdateListener(EPGChannelActivity_v53 activity) {
        this.activity = activity;
    }

    public static EpgManager.OnDataUpdated create(EPGChannelActivity_v53 activity) {
        return new EventsUpdateListener(activity);
    }

    @Override
    public void onDataUpdated(final Object data) {
        activity.refreshChannelEvents(data);
    }
}
