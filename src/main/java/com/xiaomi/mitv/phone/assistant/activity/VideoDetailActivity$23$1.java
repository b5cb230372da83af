package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Bundle;
import android.os.RemoteException;

import com.evlerio.phone.remotecontroller.IMiResponse;

final class VideoDetailActivity$23$1
extends IMiResponse.Stub {
    final /* synthetic */ VideoDetailActivity$23 listener;

    VideoDetailActivity$23$1(VideoDetailActivity$23 videoDetailActivity$23) {
        this.listener = videoDetailActivity$23;
    }

    @Override
    public final void onResponse(Bundle bundle) throws RemoteException {
        // openComments runs only after a successful login. A null or false result does nothing.
        if (bundle != null && bundle.getBoolean("booleanResult")) {
            this.listener.activity.openComments();
        }
    }
}
