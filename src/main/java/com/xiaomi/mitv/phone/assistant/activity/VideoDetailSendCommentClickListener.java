/*
 * Click handler for the send button of the comment input. It posts the typed comment only for a
 * signed-in account and otherwise defers the post until login finishes.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.user.MiResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

final class VideoDetailSendCommentClickListener
implements View.OnClickListener {
    final VideoDetailActivity activity;

    VideoDetailSendCommentClickListener(VideoDetailActivity videoDetailActivity) {
        this.activity = videoDetailActivity;
    }

    public final void onClick(View view) {
        // sendComment runs at once when logged in. Otherwise login starts, and
        // VideoDetailSendCommentLoginResponse runs it only on success.
        if (AccountHelper.isLoggedIn()) {
            this.activity.sendComment();
        } else {
            // A failed or cancelled login hides the comment input instead of sending, as handled
            // in VideoDetailSendCommentLoginResponse.
            UiUtils.startWxEntryWithResponse(this.activity, new MiResponse(new VideoDetailSendCommentLoginResponse(this)));
        }
    }
}
