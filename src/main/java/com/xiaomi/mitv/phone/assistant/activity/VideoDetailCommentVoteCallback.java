package com.xiaomi.mitv.phone.assistant.activity;

import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.assistant.request.util.DeviceUtils;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import org.json.JSONObject;

final class VideoDetailCommentVoteCallback
implements RemoteDataManager.DataCallback {
    final VideoDetailCommentAgreeListener listener;
    final EPGProgramCommentItem item;

    VideoDetailCommentVoteCallback(VideoDetailCommentAgreeListener listener, EPGProgramCommentItem ePGProgramCommentItem) {
        this.listener = listener;
        this.item = ePGProgramCommentItem;
    }

    @Override
    public final void onData(HttpResult.ResultCode resultCode, JSONObject response) {
        // Local vote state changes only when the server reports status 0. Any other status leaves
        // the item untouched.
        if (DeviceUtils.parseStatus(response) == 0) {
            new StringBuilder("before agreed:").append(this.item.getComment().agree_count);
            // This flips the user's vote, then moves agree_count one step the same way. For
            // example, 5 unagreed becomes 6 agreed.
            this.item.getComment().current_user_agreed ^= true;
            if (this.item.getComment().current_user_agreed) {
                Analytics2.uploadData("agreeComment");
                ++this.item.getComment().agree_count;
            } else {
                --this.item.getComment().agree_count;
                Analytics2.uploadData("disagreeComment");
            }
            new StringBuilder("after agreed:").append(this.item.getComment().agree_count);
            // The changed comment is passed back so the item shows the new state.
            this.item.setData(this.item.getComment());
        }
    }

    @Override
    public final void onDataOnly(JSONObject response) {
    }
}
