/*
 * Connects PullDownRefreshListView's refresh callback to ControllerHomePage.rescanDevices, so each
 * pull-to-refresh starts a device rescan on the page given at construction; the constructor here
 * is package-visible.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import com.xiaomi.mitv.phone.remotecontroller.epg.ui.PullDownRefreshListView;

final class HomePageRefreshListener implements PullDownRefreshListView.RefreshListener {
    private final ControllerHomePage page;

    HomePageRefreshListener(ControllerHomePage page) {
        this.page = page;
    }

    private static PullDownRefreshListView.RefreshListener create(ControllerHomePage page) {
        return new HomePageRefreshListener(page);
    }

    @Override
    public final void onRefresh() {
        this.page.rescanDevices();
    }
}
