package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.IMiResponse;

final class VideoDetailFavouriteLoginResponse
extends IMiResponse.Stub {
    final VideoDetailActivity activity;
    final View view;

    VideoDetailFavouriteLoginResponse(VideoDetailActivity videoDetailActivity, View view) {
        this.activity = videoDetailActivity;
        this.view = view;
    }

    @Override
    public final void onResponse(Bundle bundle) throws RemoteException {
        // A null bundle, or a false or missing "booleanResult", counts as a failed login, so
        // toggleFavourite runs only after a successful one.
        if (bundle != null && bundle.getBoolean("booleanResult")) {
            this.activity.toggleFavourite(this.view);
        } else {
            Toast.makeText(this.activity.getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
