/*
 * Waits until the actors row has been measured, then hands its real width to the activity's
 * layoutActors.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

final class VideoDetailActorsLayoutListener
implements ViewTreeObserver.OnGlobalLayoutListener {
    final VideoDetailActivity activity;
    final LinearLayout layout;

    VideoDetailActorsLayoutListener(VideoDetailActivity videoDetailActivity, LinearLayout linearLayout) {
        this.activity = videoDetailActivity;
        this.layout = linearLayout;
    }

    @Override
    public final void onGlobalLayout() {
        // Unregistering first makes this a one-shot listener, so later layout passes do not lay
        // the actors out again.
        this.layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        this.activity.layoutActors(this.layout, this.layout.getWidth());
    }
}
