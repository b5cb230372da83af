package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Bundle;
import android.os.RemoteException;

import com.evlerio.phone.remotecontroller.IMiResponse;

final class VideoDetailActivity$25$1
extends IMiResponse.Stub {
    final /* synthetic */ VideoDetailActivity$25 listener;

    VideoDetailActivity$25$1(VideoDetailActivity$25 videoDetailActivity$25) {
        this.listener = videoDetailActivity$25;
    }

    @Override
    public final void onResponse(Bundle bundle) throws RemoteException {
        // A missing key counts as false. Without a successful login, the comment input is hidden
        // instead.
        if (bundle != null && bundle.getBoolean("booleanResult", false)) {
            this.listener.activity.sendComment();
        } else {
            this.listener.activity.commentInputView.hide();
        }
    }
}
