/*
 * Click handler built by create that calls openPanel on the stored CombinedTvStbActivity for every
 * click. The clicked view is ignored.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

final class CombinedTvStbPanelClickListener implements View.OnClickListener {
    private final CombinedTvStbActivity activity;

    private CombinedTvStbPanelClickListener(CombinedTvStbActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(CombinedTvStbActivity activity) {
        return new CombinedTvStbPanelClickListener(activity);
    }

    @Override
    public final void onClick(View view) {
        this.activity.openPanel();
    }
}
