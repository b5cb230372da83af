package com.xiaomi.mitv.phone.assistant.activity;

import android.widget.PopupWindow;

/**
 * Runs whenever the comment popup closes, so the background alpha is always reset.
 */
final class ScreenShotShowPopupDismissListener implements PopupWindow.OnDismissListener {
    ScreenShotShowPopupDismissListener(ScreenShotShowActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        ScreenShotShowActivity.resetBackgroundAlpha(activity);
    }

    final ScreenShotShowActivity activity;
}
