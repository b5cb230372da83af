package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Bundle;
import android.os.RemoteException;

import com.evlerio.phone.remotecontroller.IMiResponse;

final class VideoDetailMoreCommentsLoginResponse
extends IMiResponse.Stub {
    final VideoDetailMoreCommentsClickListener listener;

    VideoDetailMoreCommentsLoginResponse(VideoDetailMoreCommentsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(Bundle bundle) throws RemoteException {
        // openComments runs only after a successful login. A null or false result does nothing.
        if (bundle != null && bundle.getBoolean("booleanResult")) {
            this.listener.activity.openComments();
        }
    }
}
