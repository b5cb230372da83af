package com.xiaomi.mitv.phone.assistant.activity;

import android.widget.ListView;

import com.evlerio.phone.remotecontroller.widget.ListViewEx.OnLoadMoreListener;

final class ScreenShotShowActivity$5 implements OnLoadMoreListener {
    ScreenShotShowActivity$5(ScreenShotShowActivity this$0)
    {
        this.this$0 = this$0;
    }

    @Override
    public final boolean onLoadMore(ListView listView) {
        // Requests the page after page. This listener never increments page itself.
        this$0.loadPage(this$0.page + 1,true);
        return false;
    }

    final ScreenShotShowActivity this$0;
}
