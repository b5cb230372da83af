/*
 * Click listener that confirms a shortcut by passing the two TextViews captured at creation to the
 * activity's confirmShortcut.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;
import android.widget.TextView;

final class MiboxBaseShortcutYesClickListener implements View.OnClickListener {
    private final MiboxBaseRCActivity activity;
    /**
     * Both views are fixed at creation and reach confirmShortcut in this order, first then second;
     * swapping them in create swaps their roles.
     */
    private final TextView firstView;
    private final TextView secondView;

    private MiboxBaseShortcutYesClickListener(MiboxBaseRCActivity activity, TextView firstView, TextView secondView) {
        this.activity = activity;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    public static View.OnClickListener create(MiboxBaseRCActivity activity, TextView firstView, TextView secondView) {
        return new MiboxBaseShortcutYesClickListener(activity, firstView, secondView);
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is ignored; only the captured pair is used.
        activity.confirmShortcut(firstView, secondView);
    }
}
