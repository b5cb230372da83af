/*
 * Key listener that forwards every key event it receives to the activity's onAddPopupKeyEvent and
 * returns that method's result. The activity therefore decides whether each key is consumed.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.view.KeyEvent;
import android.view.View;

final class AddPopupKeyListener implements View.OnKeyListener {
    private final HoriWidgetMainActivityV2 activity;

    private AddPopupKeyListener(HoriWidgetMainActivityV2 horiWidgetMainActivityV2) {
        this.activity = horiWidgetMainActivityV2;
    }

    public static View.OnKeyListener create(HoriWidgetMainActivityV2 horiWidgetMainActivityV2) {
        return new AddPopupKeyListener(horiWidgetMainActivityV2);
    }

    private static View.OnKeyListener createDefault(HoriWidgetMainActivityV2 horiWidgetMainActivityV2) {
        return new AddPopupKeyListener(horiWidgetMainActivityV2);
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Under Android's OnKeyListener contract, returning true marks the key as handled and
        // false lets dispatch go on. The source view is dropped.
        return this.activity.onAddPopupKeyEvent(keyCode, keyEvent);
    }
}
