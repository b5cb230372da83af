/*
 * Plays the video's MiVideo link. The target's "url" query parameter is located, and the part
 * after its first slash goes to MiVideoUtils.playMiVideo and is tracked with Analytics2. Any
 * missing piece or thrown exception ends the click silently.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import miui.video.MiVideoUtils;

final class VideoDetailMiVideoClickListener
implements View.OnClickListener {
    final VideoDetailActivity activity;

    VideoDetailMiVideoClickListener(VideoDetailActivity videoDetailActivity) {
        this.activity = videoDetailActivity;
    }

    public final void onClick(View view) {
        // Nothing happens until the activity has set miVideoInfo.
        if (this.activity.miVideoInfo != null) {
            new StringBuilder("play video").append(this.activity.miVideoInfo.getTitle());
            try {
                String target = this.activity.miVideoInfo.getTarget();
                if (target != null && target.length() > 0) {
                    // The target must contain exactly one "?". With none, or with more than one,
                    // the split does not give two parts and nothing plays.
                    String[] parts = target.split("[?]");
                    if (parts != null && parts.length == 2) {
                        String query = parts[1];
                        if (query != null && query.length() > 0) {
                            // look for the "url" query parameter and play its path part
                            for (String param : query.split("[&]")) {
                                String[] keyValue = param.split("[=]");
                                new StringBuilder("k value = ").append(keyValue);
                                // A parameter whose value itself contains "=" splits into more
                                // than two pieces and is skipped, and so is one with no value.
                                if (keyValue.length != 2) continue;
                                String key = keyValue[0];
                                String value = keyValue[1];
                                if (!key.equals("url")) continue;
                                // Example: url=host/movie/1 plays "movie/1". A value without "/"
                                // is passed whole, because indexOf returns -1.
                                String path = value.substring(value.indexOf("/") + 1);
                                MiVideoUtils.playMiVideo(this.activity, path);
                                Analytics2.trackMilinkWithExtra("playmivideo", this.activity.miVideoInfo.getTitle());
                                return;
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
            }
        }
    }
}
