/*
 * Forwards the list's load-more event to the activity, requesting the page after activity.page
 * with appending on; activity.page itself is only read here, never changed.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.widget.ListView;

import com.evlerio.phone.remotecontroller.widget.ListViewEx.OnLoadMoreListener;

final class ScreenShotShowLoadMoreListener implements OnLoadMoreListener {
    ScreenShotShowLoadMoreListener(ScreenShotShowActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onLoadMore(ListView listView) {
        activity.loadPage(activity.page + 1,true);
        // Returns false to the list widget after starting the load; the new page arrives
        // asynchronously through loadPage.
        return false;
    }

    final ScreenShotShowActivity activity;
}
