/*
 * Toggles the current user's agree vote on a tapped comment through EpgCommentManager, with
 * VideoDetailCommentVoteCallback handling the result for that item.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import com.xiaomi.mitv.phone.assistant.adapter.VideoCommentAdapter;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgCommentManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;

final class VideoDetailCommentAgreeListener
implements VideoCommentAdapter.CommentClickListener {
    final VideoDetailActivity activity;

    VideoDetailCommentAgreeListener(VideoDetailActivity videoDetailActivity) {
        this.activity = videoDetailActivity;
    }

    @Override
    public final void onClick(EPGProgramCommentItem ePGProgramCommentItem) {
        // Sends the opposite of current_user_agreed, so tapping a comment already agreed with
        // withdraws the vote, and tapping any other comment casts it.
        EpgCommentManager.getInstance().voteComment(ePGProgramCommentItem.getComment()._id, !ePGProgramCommentItem.getComment().current_user_agreed, new VideoDetailCommentVoteCallback(this, ePGProgramCommentItem));
    }
}
