package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import com.xiaomi.mitv.epg.model.ProgramList;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgSearchManager;

/**
 * Hands each loaded keyword history result to updateHistory on the search screen; this class
 * holds no state.
 */
final class SearchKeywordListener implements EpgSearchManager.HistoryCallback {

    private final EPGSearchActivity activity;

    SearchKeywordListener(EPGSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHistoryLoaded(ProgramList.KeywordProgram program) {
        this.activity.updateHistory(program);
    }

}
