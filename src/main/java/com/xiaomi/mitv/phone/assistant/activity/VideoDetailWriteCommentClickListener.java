/*
 * Opens the comment input without any login check. Login is checked only on sending, in
 * VideoDetailSendCommentClickListener.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

final class VideoDetailWriteCommentClickListener
implements View.OnClickListener {
    final VideoDetailActivity activity;

    VideoDetailWriteCommentClickListener(VideoDetailActivity videoDetailActivity) {
        this.activity = videoDetailActivity;
    }

    public final void onClick(View view) {
        this.activity.showCommentInput();
    }
}
