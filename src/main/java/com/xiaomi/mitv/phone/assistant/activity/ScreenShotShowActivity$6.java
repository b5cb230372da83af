package com.xiaomi.mitv.phone.assistant.activity;

import android.widget.PopupWindow;

/**
 * Runs whenever the comment popup closes, so the background alpha is always reset.
 */
final class ScreenShotShowActivity$6 implements PopupWindow.OnDismissListener {
    ScreenShotShowActivity$6(ScreenShotShowActivity this$0)
    {
        this.this$0 = this$0;
    }

    @Override
    public final void onDismiss() {
        ScreenShotShowActivity.resetBackgroundAlpha(this$0);
    }

    final ScreenShotShowActivity this$0;
}
