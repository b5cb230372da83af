package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import com.xiaomi.mitv.epg.EpgManager;

/**
 * Forwards each EPG data update to refreshSearchState on the search screen; the untyped payload is
 * passed through uncast.
 */
final class SearchDataUpdateListener implements EpgManager.OnDataUpdated {

    private final EPGSearchActivity activity;

    private SearchDataUpdateListener(EPGSearchActivity activity) {
        this.activity = activity;
    }

    public static EpgManager.OnDataUpdated create(EPGSearchActivity activity) {
        return new SearchDataUpdateListener(activity);
    }

    @Override
    public void onDataUpdated(Object obj) {
        this.activity.refreshSearchState(obj);
    }

}
