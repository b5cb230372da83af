/*
 * Forwards refresh-state changes from a ListViewExV2 to the EPGListView it was built with, by
 * calling that list view's onRefreshStateChanged with the same flag.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;


final class EPGListViewRefreshListener implements ListViewExV2.RefreshStateListener {
    private final EPGListView listView;

    EPGListViewRefreshListener(EPGListView listView) {
        this.listView = listView;
    }
    private static ListViewExV2.RefreshStateListener of(EPGListView listView) {
        return  new EPGListViewRefreshListener(listView);
    }

    private static ListViewExV2.RefreshStateListener create(EPGListView listView) {
        return  new EPGListViewRefreshListener(listView);
    }

    @Override
    public final void onRefreshStateChanged(boolean refreshing) {
        listView.onRefreshStateChanged(refreshing);
    }
}
