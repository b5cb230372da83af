package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

/**
 * Each click calls sendPowerFallback; nothing here debounces, so rapid taps each make their own
 * call.
 */
final class MiboxBasePowerFallbackClickHandler implements View.OnClickListener {
    private final MiboxBaseRCActivity activity;

    private MiboxBasePowerFallbackClickHandler(MiboxBaseRCActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiboxBaseRCActivity activity) {
        return new MiboxBasePowerFallbackClickHandler(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.sendPowerFallback();
    }
}
