package com.xiaomi.mitv.phone.assistant.activity;

import com.xiaomi.mitv.phone.assistant.adapter.VideoCommentAdapter;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgCommentManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;

final class VideoDetailActivity$22
implements VideoCommentAdapter.CommentClickListener {
    final /* synthetic */ VideoDetailActivity activity;

    VideoDetailActivity$22(VideoDetailActivity videoDetailActivity) {
        this.activity = videoDetailActivity;
    }

    @Override
    public final void onClick(EPGProgramCommentItem ePGProgramCommentItem) {
        // This asks for the opposite of the current vote. The local flag flips only in the
        // callback, after the server accepts.
        EpgCommentManager.getInstance().voteComment(ePGProgramCommentItem.getComment()._id, !ePGProgramCommentItem.getComment().current_user_agreed, new VideoDetailActivity$22$1(this, ePGProgramCommentItem));
    }
}
