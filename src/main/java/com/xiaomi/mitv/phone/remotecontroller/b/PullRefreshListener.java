/*
 * Forwards each pull-to-refresh event from a PullDownRefreshListView to the fragment's
 * onPullRefresh, holding the fragment strongly for as long as the list view keeps this listener.
 */
package com.xiaomi.mitv.phone.remotecontroller.b;

import com.xiaomi.mitv.phone.remotecontroller.epg.ui.PullDownRefreshListView;

final class PullRefreshListener implements PullDownRefreshListView.RefreshListener {
    private final ControllerFragment outer;

    /**
     * Package-private so the fragment can construct it directly; both static factories are
     * private.
     */
    PullRefreshListener(ControllerFragment controllerFragment) {
        this.outer = controllerFragment;
    }

    private static PullDownRefreshListView.RefreshListener create(ControllerFragment controllerFragment) {
        return new PullRefreshListener(controllerFragment);
    }

    private static PullDownRefreshListView.RefreshListener newInstance(ControllerFragment controllerFragment) {
        return new PullRefreshListener(controllerFragment);
    }

    @Override // com.xiaomi.mitv.phone.remotecontroller.epg.ui.PullDownRefreshListView.RefreshListener
    public final void onRefresh() {
        // All reload work and state changes happen in onPullRefresh; this adds nothing of its own.
        this.outer.onPullRefresh();
    }
}
