package com.xiaomi.mitv.phone.assistant.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Clears the hint on any touch. Returns false so the EditText still handles the event.
 */
final class ScreenShotSubmitActivity$3 implements View.OnTouchListener {
    final ScreenShotSubmitActivity this$0;

    ScreenShotSubmitActivity$3(ScreenShotSubmitActivity arg1) {
        this$0 = arg1;
    }

    @Override
    public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        ((EditText) paramView).setHint("");
        return false;
    }
}
