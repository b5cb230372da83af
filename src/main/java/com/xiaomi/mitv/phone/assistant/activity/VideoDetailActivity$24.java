package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

final class VideoDetailActivity$24
implements View.OnClickListener {
    final /* synthetic */ VideoDetailActivity activity;

    VideoDetailActivity$24(VideoDetailActivity videoDetailActivity) {
        this.activity = videoDetailActivity;
    }

    public final void onClick(View view) {
        // This leaves replyComment untouched, so any earlier reply target stays set.
        this.activity.showCommentInput();
    }
}
