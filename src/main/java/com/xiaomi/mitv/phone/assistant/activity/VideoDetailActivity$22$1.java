package com.xiaomi.mitv.phone.assistant.activity;

import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.assistant.request.util.DeviceUtils;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import org.json.JSONObject;

final class VideoDetailActivity$22$1
implements RemoteDataManager.DataCallback {
    final /* synthetic */ VideoDetailActivity$22 listener;
    final /* synthetic */ EPGProgramCommentItem val$item;

    VideoDetailActivity$22$1(VideoDetailActivity$22 videoDetailActivity$22, EPGProgramCommentItem ePGProgramCommentItem) {
        this.listener = videoDetailActivity$22;
        this.val$item = ePGProgramCommentItem;
    }

    @Override
    public final void onData(HttpResult.ResultCode resultCode, JSONObject jSONObject) {
        // Local vote state changes only when the server reports status 0. Any other status leaves
        // the item untouched.
        if (DeviceUtils.parseStatus(jSONObject) == 0) {
            new StringBuilder("before agreed:").append(this.val$item.getComment().agree_count);
            // This flips the user's vote, then moves agree_count one step the same way. For
            // example, 5 unagreed becomes 6 agreed.
            this.val$item.getComment().current_user_agreed ^= true;
            if (this.val$item.getComment().current_user_agreed) {
                Analytics2.uploadData("agreeComment");
                ++this.val$item.getComment().agree_count;
            } else {
                --this.val$item.getComment().agree_count;
                Analytics2.uploadData("disagreeComment");
            }
            new StringBuilder("after agreed:").append(this.val$item.getComment().agree_count);
            // The changed comment is passed back so the item shows the new state.
            this.val$item.setData(this.val$item.getComment());
        }
    }

    @Override
    public final void onDataOnly(JSONObject jSONObject) {
    }
}
