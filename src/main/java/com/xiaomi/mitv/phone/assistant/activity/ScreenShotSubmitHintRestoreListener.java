package com.xiaomi.mitv.phone.assistant.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evlerio.flvuk.remotecontroller.R;

/**
 * When the empty editor loses focus, this restores the hint that ScreenShotSubmitHintClearListener
 * cleared on touch.
 */
final class ScreenShotSubmitHintRestoreListener implements View.OnFocusChangeListener {
    final ScreenShotSubmitActivity activity;

    ScreenShotSubmitHintRestoreListener(ScreenShotSubmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        EditText editText = (EditText) view;
        if (!hasFocus) {
            if (TextUtils.isEmpty(editText.getText())) {
                editText.setHint(activity.getString(R.string.screen_shot_submit_hint));
            }
        }
    }
}
