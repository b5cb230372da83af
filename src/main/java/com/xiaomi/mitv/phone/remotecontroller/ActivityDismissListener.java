package com.xiaomi.mitv.phone.remotecontroller;

import android.widget.PopupWindow;

/**
 * Popup dismiss callback that delegates to the activity. It carries no item, so every popup using
 * it gets the same dismiss handling.
 */
final class ActivityDismissListener implements PopupWindow.OnDismissListener {
    private final HoriWidgetMainActivityV2 activity;

    private ActivityDismissListener(HoriWidgetMainActivityV2 horiWidgetMainActivityV2) {
        this.activity = horiWidgetMainActivityV2;
    }

    public static PopupWindow.OnDismissListener lambdaFactory$(HoriWidgetMainActivityV2 horiWidgetMainActivityV2) {
        return new ActivityDismissListener(horiWidgetMainActivityV2);
    }

    private static PopupWindow.OnDismissListener createDefault(HoriWidgetMainActivityV2 horiWidgetMainActivityV2) {
        return new ActivityDismissListener(horiWidgetMainActivityV2);
    }

    @Override
    public final void onDismiss() {
        this.activity.dismissPopup();
    }
}
