package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;
import android.widget.TextView;

/**
 * Tab handler for tabType 1. firstTab is whichever view the constructor gets first, and that view
 * becomes selected.
 */
final class ScreenShotShowActivity$3 implements View.OnClickListener {
    ScreenShotShowActivity$3(ScreenShotShowActivity this$0,
                             TextView textView,
                             TextView textView2)
    {
        this.this$0 = this$0;
        firstTab = textView;
        secondTab = textView2;
    }

    @Override
    public final void onClick(View v) {
        // A click on the tab that is already selected is ignored, so page 1 is not fetched again.
        if (!firstTab.isSelected())
        {
            this$0.listView.setCanLoadMore(true);
            this$0.tabType = 1;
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
