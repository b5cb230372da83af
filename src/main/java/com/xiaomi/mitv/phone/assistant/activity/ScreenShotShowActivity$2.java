package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;
import android.widget.TextView;

/**
 * Tab handler for tabType 0. It restarts at page 1, re-enables load-more and scrolls to the top.
 */
final class ScreenShotShowActivity$2 implements View.OnClickListener {
    ScreenShotShowActivity$2(ScreenShotShowActivity this$0,
                             TextView textView,
                             TextView textView2)
    {
        this.this$0 = this$0;
        firstTab = textView;
        secondTab = textView2;
    }

    @Override
    public final void onClick(View v) {
        // A click on the tab that is already selected is ignored, so the list is not reloaded
        // twice.
        if (!firstTab.isSelected())
        {
            this$0.listView.setCanLoadMore(true);
            this$0.tabType = 0;
            this$0.page = 1;
            this$0.loadPage(this$0.page,false);
            firstTab.setSelected(true);
            secondTab.setSelected(false);
            this$0.listView.smoothScrollToPosition(0);
        }
    }

    final ScreenShotShowActivity this$0;

    final TextView firstTab;

    final TextView secondTab;
}
