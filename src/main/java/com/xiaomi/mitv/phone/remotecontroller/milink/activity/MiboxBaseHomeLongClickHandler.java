package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

/**
 * Returns longPressHomeAction's result unchanged; true marks the long press consumed, so Android does
 * not also deliver a click.
 */
final class MiboxBaseHomeLongClickHandler implements View.OnLongClickListener {
    private final MiboxBaseRCActivity activity;

    private MiboxBaseHomeLongClickHandler(MiboxBaseRCActivity activity) {
        this.activity = activity;
    }

    public static View.OnLongClickListener create(MiboxBaseRCActivity activity) {
        return new MiboxBaseHomeLongClickHandler(activity);
    }

    @Override
    public final boolean onLongClick(View view) {
        return activity.longPressHomeAction();
    }
}
