/*
 * Click listener that sends every click on any view it is attached to straight to the bound
 * activity's onBackPressed.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class MiWifiBackClickHandler implements View.OnClickListener {
    private final MiWifiRCActivity activity;

    private MiWifiBackClickHandler(MiWifiRCActivity activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so this factory is the only way to build one; the activity must
     * be non-null before a click arrives.
     */
    public static View.OnClickListener create(MiWifiRCActivity activity) {
        return new MiWifiBackClickHandler(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
