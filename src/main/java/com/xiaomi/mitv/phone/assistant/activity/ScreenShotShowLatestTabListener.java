package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;
import android.widget.TextView;

/**
 * Tab handler for tabType 0. It restarts at page 1, re-enables load-more and scrolls to the top.
 */
final class ScreenShotShowLatestTabListener implements View.OnClickListener {
    ScreenShotShowLatestTabListener(ScreenShotShowActivity activity,
                             TextView firstTab,
                             TextView secondTab)
    {
        this.activity = activity;
        this.firstTab = firstTab;
        this.secondTab = secondTab;
    }

    @Override
    public final void onClick(View v) {
        // A click on the tab that is already selected is ignored, so the list is not reloaded
        // twice.
        if (!firstTab.isSelected())
        {
            activity.listView.setCanLoadMore(true);
            activity.tabType = 0;
            activity.page = 1;
            activity.loadPage(activity.page,false);
            firstTab.setSelected(true);
            secondTab.setSelected(false);
            activity.listView.smoothScrollToPosition(0);
        }
    }

    final ScreenShotShowActivity activity;

    final TextView firstTab;

    final TextView secondTab;
}
