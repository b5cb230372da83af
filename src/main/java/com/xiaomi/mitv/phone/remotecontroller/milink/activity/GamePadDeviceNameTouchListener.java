/*
 * Touch listener for the device-name label that consumes only the initial press: returning true
 * for ACTION_DOWN keeps the gesture's later events coming to this view, while every other action
 * returns false and is left unconsumed.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.MotionEvent;
import android.view.View;

final class GamePadDeviceNameTouchListener implements android.view.View.OnTouchListener {
    final GamePadMilinkActivity activity;

    GamePadDeviceNameTouchListener(GamePadMilinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {

        if (motionevent.getAction() == MotionEvent.ACTION_DOWN)
            return true;
        if (motionevent.getAction() == MotionEvent.ACTION_UP) {
            return false;
        } else {
            return false;
        }
    }
}
