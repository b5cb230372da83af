/*
 * Casts each EPG payload to ProgramList.KeywordProgram before calling showHotPrograms on the
 * search screen.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import com.xiaomi.mitv.epg.model.ProgramList;
import com.xiaomi.mitv.epg.EpgManager;

/**
 * Forwards the hot keywords to showHotPrograms on the search screen.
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
    public void onDataUpdated(Object data) {
        // A payload of any other type throws ClassCastException here, while null passes the cast
        // and reaches showHotPrograms as null.
        this.activity.showHotPrograms((ProgramList.KeywordProgram) data);
    }

}
