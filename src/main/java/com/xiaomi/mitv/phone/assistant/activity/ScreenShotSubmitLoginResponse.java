/*
 * Binder callback handed to the login entry by ScreenShotSubmitActivity. When login reports
 * success it starts uploadAndPublish; otherwise it shows a login-failed toast.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.IMiResponse;

final class ScreenShotSubmitLoginResponse extends IMiResponse.Stub {
    final ScreenShotSubmitActivity activity;

    ScreenShotSubmitLoginResponse(ScreenShotSubmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Bundle bundle) throws RemoteException {
        // A null bundle counts as failure, and getBoolean returns false when the "booleanResult"
        // key is missing.
        if ((bundle != null) && (bundle.getBoolean("booleanResult"))) {
            this.activity.uploadAndPublish();
            return;
        }
        Toast.makeText(this.activity.getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
    }
}
