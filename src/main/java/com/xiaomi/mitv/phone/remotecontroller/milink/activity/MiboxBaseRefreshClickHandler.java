package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

/**
 * Each click calls postConnectionCheck; nothing here debounces, so rapid taps each make their own
 * call.
 */
final class MiboxBaseRefreshClickHandler implements View.OnClickListener {
    private final MiboxBaseRCActivity activity;

    private MiboxBaseRefreshClickHandler(MiboxBaseRCActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiboxBaseRCActivity activity) {
        return new MiboxBaseRefreshClickHandler(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.postConnectionCheck();
    }
}
