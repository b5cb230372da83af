/*
 * Key listener that forwards every key event to the activity's onPopupKeyEvent and returns its
 * result, leaving it to the activity whether the key is consumed.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.view.KeyEvent;
import android.view.View;

public final class PopupKeyListener implements View.OnKeyListener {
    private final HoriWidgetMainActivityV2 activity;

    private PopupKeyListener(HoriWidgetMainActivityV2 horiWidgetMainActivityV2) {
        this.activity = horiWidgetMainActivityV2;
    }

    public static View.OnKeyListener create(HoriWidgetMainActivityV2 horiWidgetMainActivityV2) {
        return new PopupKeyListener(horiWidgetMainActivityV2);
    }

    private static View.OnKeyListener createDefault(HoriWidgetMainActivityV2 horiWidgetMainActivityV2) {
        return new PopupKeyListener(horiWidgetMainActivityV2);
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Returning true marks the key as handled under the OnKeyListener contract; the source
        // view is not passed on.
        return this.activity.onPopupKeyEvent(keyCode, keyEvent);
    }
}
