/*
 * Touch listener that hands each MotionEvent, without the view, to the activity's
 * handleVoiceTouch.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.MotionEvent;
import android.view.View;

final class MiWifiVoiceTouchListener implements View.OnTouchListener {
    private final MiWifiRCActivity activity;

    private MiWifiVoiceTouchListener(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    public static View.OnTouchListener create(MiWifiRCActivity activity) {
        return new MiWifiVoiceTouchListener(activity);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // True consumes the event, so the view's own onTouchEvent, including click detection, is
        // skipped; false lets that default handling run.
        return activity.handleVoiceTouch(event);
    }
}
