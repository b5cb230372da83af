/*
 * Handles the server's answer to a comment post. On success it reloads the comment list and resets
 * the input. Otherwise it only shows a failure toast.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.request.util.DeviceUtils;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import org.json.JSONObject;

final class VideoDetailCommentSaveCallback
implements RemoteDataManager.DataCallback {
    final VideoDetailActivity activity;

    VideoDetailCommentSaveCallback(VideoDetailActivity videoDetailActivity) {
        this.activity = videoDetailActivity;
    }

    @Override
    public final void onData(HttpResult.ResultCode resultCode, JSONObject response) {
        // Success needs both an OK result code and a parsed status of 0, so an OK response with
        // any other status takes the failure path.
        if (resultCode == HttpResult.ResultCode.OK && DeviceUtils.parseStatus(response) == 0) {
            Toast.makeText(this.activity, R.string.screen_shot_share_success, Toast.LENGTH_SHORT).show();
            this.activity.refreshComments();
            // Hiding the input, clearing its text and dropping replyComment make the next send
            // start with no reply target.
            this.activity.commentInputView.hide();
            this.activity.commentInputView.setInput("");
            this.activity.replyComment = null;
            return;
        }
        new StringBuilder("send failed for:").append(resultCode.name()).append(",response : ").append(response);
        // On failure the input is not hidden and its text and replyComment are kept, so the user
        // can send again.
        Toast.makeText(this.activity, R.string.video_comment_reply_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onDataOnly(JSONObject response) {
        // Shows the cancel toast and leaves the input and replyComment untouched.
        Toast.makeText(this.activity, R.string.screen_shot_share_cancel, Toast.LENGTH_SHORT).show();
    }
}
