/*
 * Switches the screenshot-show list to its first tab, type 1, when that tab is clicked while not
 * selected. It re-enables load-more, resets the activity's shared page counter to 1, reloads that
 * page without appending, swaps the tab selection and scrolls to the top; clicking an already
 * selected tab does nothing.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;
import android.widget.TextView;

final class ScreenShotShowHotTabListener implements View.OnClickListener {
    ScreenShotShowHotTabListener(ScreenShotShowActivity activity,
                             TextView firstTab,
                             TextView secondTab)
    {
        this.activity = activity;
        this.firstTab = firstTab;
        this.secondTab = secondTab;
    }

    @Override
    public final void onClick(View v) {
        if (!firstTab.isSelected())
        {
            // Load-more is turned back on first, since the previous tab may have reached its last
            // page and disabled it.
            activity.listView.setCanLoadMore(true);
            activity.tabType = 1;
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
