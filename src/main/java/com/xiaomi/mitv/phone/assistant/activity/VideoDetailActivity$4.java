package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;

final class VideoDetailActivity$4
implements View.OnClickListener {
    final /* synthetic */ VideoDetailActivity activity;

    VideoDetailActivity$4(VideoDetailActivity videoDetailActivity) {
        this.activity = videoDetailActivity;
    }

    public final void onClick(View view) {
        // The source and episode are read when clicked, so the current selection is played.
        VideoUtil.playVideo(this.activity, this.activity.videoInfo, this.activity.selectedEpisode, this.activity.selectedSource);
    }
}
