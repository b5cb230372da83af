/*
 * Pull-to-refresh handler that re-enables load-more and reloads page 1 without appending; it does
 * not change the activity's tabType.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import com.xiaomi.mitv.phone.assistant.ui.widget.RefreshableView.OnRefreshListener;

final class ScreenShotShowRefreshListener implements OnRefreshListener {
    ScreenShotShowRefreshListener(ScreenShotShowActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        // Load-more must be re-enabled because an earlier load may have disabled it after the last
        // page.
        activity.listView.setCanLoadMore(true);
        activity.loadPage(1,false);
    }

    final ScreenShotShowActivity activity;
}
