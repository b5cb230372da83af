package com.xiaomi.mitv.phone.assistant.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evlerio.flvuk.remotecontroller.R;

/**
 * When the empty editor loses focus, this restores the hint that ScreenShotSubmitActivity$3
 * cleared on touch.
 */
final class ScreenShotSubmitActivity$2 implements View.OnFocusChangeListener {
    final ScreenShotSubmitActivity this$0;

    ScreenShotSubmitActivity$2(ScreenShotSubmitActivity arg1) {
        this$0 = arg1;
    }

    @Override
    public final void onFocusChange(View paramView, boolean paramBoolean) {
        EditText editText = (EditText) paramView;
        if (!paramBoolean) {
            if (TextUtils.isEmpty(editText.getText())) {
                editText.setHint(this$0.getString(R.string.screen_shot_submit_hint));
            }
        }
    }
}
