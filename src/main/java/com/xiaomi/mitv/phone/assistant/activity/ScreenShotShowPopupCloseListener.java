package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

final class ScreenShotShowPopupCloseListener implements View.OnClickListener {
    ScreenShotShowPopupCloseListener(ScreenShotShowActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View msg) {
        // The popup may not exist yet, so a click before it is created does nothing.
        if (activity.commentPopup != null) {
            activity.commentPopup.dismiss();
            ScreenShotShowActivity.resetBackgroundAlpha(activity);
        }
    }

    final ScreenShotShowActivity activity;
}
