/*
 * Turns the comment input into a reply to the tapped comment.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import com.xiaomi.mitv.phone.assistant.adapter.VideoCommentAdapter;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;

final class VideoDetailCommentReplyListener
implements VideoCommentAdapter.CommentClickListener {
    final VideoDetailActivity activity;

    VideoDetailCommentReplyListener(VideoDetailActivity videoDetailActivity) {
        this.activity = videoDetailActivity;
    }

    @Override
    public final void onClick(EPGProgramCommentItem ePGProgramCommentItem) {
        // replyComment stays set until VideoDetailCommentSaveCallback clears it after a successful
        // save, so a failed send keeps the same reply target.
        this.activity.replyComment = ePGProgramCommentItem.getComment();
        // The input is prefilled with the activity's reply hint instead of being left empty.
        this.activity.commentInputView.setInput(this.activity.getReplyHint());
        this.activity.showCommentInput();
    }
}
