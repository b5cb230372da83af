/*
 * Reloads the home page by calling its getData each time the list is pulled down.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import com.xiaomi.mitv.phone.remotecontroller.epg.ui.PullDownRefreshListView;

final class HomePageRefreshListener implements PullDownRefreshListView.RefreshListener {

    private final EPGHomePageV52 page;

    HomePageRefreshListener(EPGHomePageV52 page) {
        this.page = page;
    }

    @Override
    public void onRefresh() {
        page.getData();
    }
}
