package com.xiaomi.mitv.phone.assistant.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Clears the hint on any touch. Returns false so the EditText still handles the event.
 */
final class ScreenShotSubmitHintClearListener implements View.OnTouchListener {
    final ScreenShotSubmitActivity activity;

    ScreenShotSubmitHintClearListener(ScreenShotSubmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        ((EditText) view).setHint("");
        return false;
    }
}
