package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.IMiResponse;

final class VideoDetailActivity$12
extends IMiResponse.Stub {
    final /* synthetic */ VideoDetailActivity activity;
    final /* synthetic */ View val$view;

    VideoDetailActivity$12(VideoDetailActivity videoDetailActivity, View view) {
        this.activity = videoDetailActivity;
        this.val$view = view;
    }

    @Override
    public final void onResponse(Bundle bundle) throws RemoteException {
        // A null bundle, or a false or missing "booleanResult", counts as a failed login, so
        // toggleFavourite runs only after a successful one.
        if (bundle != null && bundle.getBoolean("booleanResult")) {
            this.activity.toggleFavourite(this.val$view);
        } else {
            Toast.makeText(this.activity.getApplicationContext(), R.string.login_failed, 0).show();
        }
    }
}
