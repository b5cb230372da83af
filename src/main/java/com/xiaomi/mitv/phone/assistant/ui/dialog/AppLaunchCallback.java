/*
 * Reports how a request to open an app on the TV ended. On failure it shows a short toast through
 * the click listener's context and logs an analytics event that carries the error text; success is
 * ignored.
 */
package com.xiaomi.mitv.phone.assistant.ui.dialog;

import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.social.ResultCallback;

final class AppLaunchCallback implements ResultCallback{

    final AppLaunchItemClickListener listener;

    AppLaunchCallback(AppLaunchItemClickListener appLaunchItemClickListener) {
        this.listener = appLaunchItemClickListener;
    }

    @Override
    public void onError(int code, String error) {
        Toast.makeText(listener.context, R.string.third_app_launch_failed, Toast.LENGTH_SHORT).show();

        Analytics2.trackMilinkWithExtra("launch_app_failed", error);
    }

    @Override
    public void onSuccess(String s, byte[] bytes) {

    }
}
