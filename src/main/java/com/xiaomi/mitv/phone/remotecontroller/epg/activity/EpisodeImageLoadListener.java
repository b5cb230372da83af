/*
 * Image-load callback that calls blurPoster on the episode screen whenever a load finishes; the
 * success flag, target view and image are all ignored, so failed loads trigger it too.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.widget.ImageView;

import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.LoadRequest;

final class EpisodeImageLoadListener implements LoadRequest.LoadCallback {

    private final EPGEpisodeActivity activity;

    EpisodeImageLoadListener(EPGEpisodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadComplete(boolean successed, ImageView imageView, Object img) {
        this.activity.blurPoster();
    }

}
