/*
 * Adapts a BaseActivity to View.OnClickListener: create wraps the activity, and every click on a
 * view it is set on calls that activity's onBackPressed, the same method the back key triggers.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;

/** Forwards view clicks to the owning BaseActivity. */
final class BackClickListener implements View.OnClickListener {
    private final BaseActivity activity;

    private BackClickListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    public static View.OnClickListener create(BaseActivity baseActivity) {
        return new BackClickListener(baseActivity);
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
