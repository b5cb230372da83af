/*
 * Pull-down refresh listener that calls refreshEvents on the week screen each time the list view
 * signals a refresh.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import com.xiaomi.mitv.phone.remotecontroller.epg.ui.PullDownRefreshListView;

final class WeekRefreshListener implements PullDownRefreshListView.RefreshListener {

    private final EPGWeekActivity activity;

    WeekRefreshListener(EPGWeekActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        this.activity.refreshEvents();
    }

}
