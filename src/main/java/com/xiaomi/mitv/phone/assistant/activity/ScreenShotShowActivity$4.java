package com.xiaomi.mitv.phone.assistant.activity;

import com.xiaomi.mitv.phone.assistant.ui.widget.RefreshableView.OnRefreshListener;

/**
 * Pull-to-refresh handler for the current tab.
 */
final class ScreenShotShowActivity$4 implements OnRefreshListener {
    ScreenShotShowActivity$4(ScreenShotShowActivity this$0)
    {
        this.this$0 = this$0;
    }

    @Override
    public final void onRefresh() {
        this$0.listView.setCanLoadMore(true);
        // Passes page 1 directly and leaves page and tabType as they are.
        this$0.loadPage(1,false);
    }

    final ScreenShotShowActivity this$0;
}
