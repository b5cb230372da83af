package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;
import android.widget.TextView;

/**
 * A click on a hot-topic tag inserts that tag's text into the comment.
 */
final class ScreenShotSubmitActivity$1$1 implements View.OnClickListener {
    final ScreenShotSubmitActivity$1 this$1;

    ScreenShotSubmitActivity$1$1(ScreenShotSubmitActivity$1 param1) {
        this$1 = param1;
    }

    @Override
    public final void onClick(View paramView) {
        TextView textView = (TextView) paramView;
        if (textView != null) {
            String str = textView.getText().toString();
            ScreenShotSubmitActivity.access$4400(this.this$1.this$0, str);
        }
    }
}
