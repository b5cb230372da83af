package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

final class ScreenShotShowActivity$7 implements View.OnClickListener {
    ScreenShotShowActivity$7(ScreenShotShowActivity this$0)
    {
        this.this$0 = this$0;
    }

    @Override
    public final void onClick(View msg) {
        // The popup may not exist yet, so a click before it is created does nothing.
        if (this$0.commentPopup != null) {
            this$0.commentPopup.dismiss();
            ScreenShotShowActivity.resetBackgroundAlpha(this$0);
        }
    }

    final ScreenShotShowActivity this$0;
}
