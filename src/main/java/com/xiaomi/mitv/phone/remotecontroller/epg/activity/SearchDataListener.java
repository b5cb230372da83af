package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import com.xiaomi.mitv.epg.EpgManager;

/**
 * Passes EPG data callbacks on to loadDefaultChannels of EPGSearchActivity. The data argument is dropped.
 */
final class SearchDataListener implements EpgManager.OnDataUpdated {
    private final EPGSearchActivity activity;

    private SearchDataListener(EPGSearchActivity activity) {
        this.activity = activity;
    }

    public static EpgManager.OnDataUpdated create(EPGSearchActivity activity) {
        return new SearchDataListener(activity);
    }

    @Override
    public void onDataUpdated(Object data) {
        activity.loadDefaultChannels();
    }
}
