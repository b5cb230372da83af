package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import com.xiaomi.mitv.epg.EpgManager;

/**
 * Passes each EPG data update payload, as an untyped Object, to onProgramDataUpdated on the booking
 * screen.
 */
final class BookDataUpdateListener implements EpgManager.OnDataUpdated {

    private final EPGProgramBookActivity activity;

    private BookDataUpdateListener(EPGProgramBookActivity activity) {
        this.activity = activity;
    }

    public static EpgManager.OnDataUpdated create(EPGProgramBookActivity activity) {
        return new BookDataUpdateListener(activity);
    }

    @Override
    public void onDataUpdated(Object data) {
        this.activity.onProgramDataUpdated(data);
    }

}
