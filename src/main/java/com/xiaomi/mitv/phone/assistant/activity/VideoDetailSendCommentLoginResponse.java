/*
 * Continues a comment send that was waiting on login, reaching the activity through the click
 * listener that created it.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Bundle;
import android.os.RemoteException;

import com.evlerio.phone.remotecontroller.IMiResponse;

final class VideoDetailSendCommentLoginResponse
extends IMiResponse.Stub {
    final VideoDetailSendCommentClickListener listener;

    VideoDetailSendCommentLoginResponse(VideoDetailSendCommentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(Bundle bundle) throws RemoteException {
        // With the explicit false default, a missing "booleanResult" key counts as a failed login.
        if (bundle != null && bundle.getBoolean("booleanResult", false)) {
            this.listener.activity.sendComment();
        } else {
            // On failure the input is hidden and nothing is sent.
            this.listener.activity.commentInputView.hide();
        }
    }
}
