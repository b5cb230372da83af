/*
 * Shared as one stateless object through getInstance. It reads the VideoItemHolder that
 * VideoItemHelper tags on each cell and checks the textVisible flag that the bind methods set.
 */
package com.xiaomi.mitv.phone.assistant.utils;

import android.view.View;
import android.widget.ImageView;

import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.LoadRequest.LoadCallback;

// shows the item's state text once its poster has loaded
final class PosterLoadListener implements LoadCallback {
    private static final PosterLoadListener instance;
    static {
        instance = new PosterLoadListener();
    }

    private PosterLoadListener() {
    }

    public static LoadCallback getInstance() {
        return instance;
    }

    @Override
    public final void onLoadComplete(boolean animation, ImageView iv, Object data) {
        // Acts only on loads reported with animation; other loads leave the state text as the
        // binder left it.
        if (animation) {
            // Relies on the poster's parent carrying a VideoItemHolder tag, as
            // createVideoItemViewOfType sets it; any other tag makes the cast throw.
            View item = (View) iv.getParent();
            VideoItemHelper.VideoItemHolder vi = (VideoItemHelper.VideoItemHolder) item.getTag();
            if (vi.textVisible) {
                vi.stateTextView.setVisibility(View.VISIBLE);
            }
        }
    }

}
