package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.IMiResponse;

/**
 * Login callback from openAccountEntry. Starts the upload when "booleanResult" is true; otherwise
 * shows the login-failed toast.
 */
final class ScreenShotSubmitActivity$6 extends IMiResponse.Stub {
    final ScreenShotSubmitActivity this$0;

    ScreenShotSubmitActivity$6(ScreenShotSubmitActivity arg1) {
        this$0 = arg1;
    }

    @Override
    public final void onResponse(Bundle bundle) throws RemoteException {
        if ((bundle != null) && (bundle.getBoolean("booleanResult"))) {
            this.this$0.uploadAndPublish();
            return;
        }
        Toast.makeText(this.this$0.getApplicationContext(), R.string.login_failed, 0).show();
    }
}
