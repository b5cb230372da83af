package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;

final class VideoDetailPlayClickListener
implements View.OnClickListener {
    final VideoDetailActivity activity;

    VideoDetailPlayClickListener(VideoDetailActivity videoDetailActivity) {
        this.activity = videoDetailActivity;
    }

    public final void onClick(View view) {
        // The episode is read when clicked; VideoUtil picks the source of the connection type as selectedSource is picked.
        VideoUtil.playVideo(this.activity, this.activity.videoInfo, this.activity.selectedEpisode, VideoUtil.getConnectionType());
    }
}
