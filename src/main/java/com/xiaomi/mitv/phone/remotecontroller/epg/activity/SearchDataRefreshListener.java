package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import com.xiaomi.mitv.epg.EpgManager;

/**
 * Routes the keyword search's result to refreshSearchState; the raw Object payload is passed on,
 * so the activity does any casting.
 */
final class SearchDataRefreshListener implements EpgManager.OnDataUpdated {

    private final EPGSearchActivity activity;

    private SearchDataRefreshListener(EPGSearchActivity activity) {
        this.activity = activity;
    }

    public static EpgManager.OnDataUpdated create(EPGSearchActivity activity) {
        return new SearchDataRefreshListener(activity);
    }

    @Override
    public void onDataUpdated(Object data) {
        this.activity.refreshSearchState(data);
    }

}
