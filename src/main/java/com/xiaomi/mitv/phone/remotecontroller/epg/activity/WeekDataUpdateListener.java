/*
 * Passes each EPG data payload, still an untyped Object, to updateEvents on the week screen, so
 * that method does any casting or null handling.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import com.xiaomi.mitv.epg.EpgManager;

final class WeekDataUpdateListener implements EpgManager.OnDataUpdated {

    private final EPGWeekActivity activity;

    private WeekDataUpdateListener(EPGWeekActivity activity) {
        this.activity = activity;
    }

    public static EpgManager.OnDataUpdated create(EPGWeekActivity activity) {
        return new WeekDataUpdateListener(activity);
    }

    @Override
    public void onDataUpdated(Object data) {
        this.activity.updateEvents(data);
    }

}
