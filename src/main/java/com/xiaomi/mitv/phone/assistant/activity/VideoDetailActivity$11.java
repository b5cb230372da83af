package com.xiaomi.mitv.phone.assistant.activity;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

final class VideoDetailActivity$11
implements ViewTreeObserver.OnGlobalLayoutListener {
    final /* synthetic */ VideoDetailActivity activity;
    final /* synthetic */ LinearLayout layout;

    VideoDetailActivity$11(VideoDetailActivity videoDetailActivity, LinearLayout linearLayout) {
        this.activity = videoDetailActivity;
        this.layout = linearLayout;
    }

    @Override
    public final void onGlobalLayout() {
        // Removing the listener first means the width is read only on the first layout pass. If it
        // stayed registered, it would run again on every later layout.
        this.layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        this.activity.layoutActors(this.layout, this.layout.getWidth());
    }
}
