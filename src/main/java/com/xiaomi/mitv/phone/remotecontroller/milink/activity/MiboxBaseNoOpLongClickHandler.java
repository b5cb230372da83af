/*
 * Long-click listener whose answer comes from the static MiboxBaseRCActivity.alwaysFalse, not from
 * the stored activity.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class MiboxBaseNoOpLongClickHandler implements View.OnLongClickListener {
    private final MiboxBaseRCActivity activity;

    private MiboxBaseNoOpLongClickHandler(MiboxBaseRCActivity activity) {
        this.activity = activity;
    }

    public static View.OnLongClickListener create(MiboxBaseRCActivity activity) {
        return new MiboxBaseNoOpLongClickHandler(activity);
    }

    @Override
    public final boolean onLongClick(View view) {
        // Whatever this returns decides consumption: false lets a normal click follow on release,
        // true blocks it.
        return MiboxBaseRCActivity.alwaysFalse();
    }
}
