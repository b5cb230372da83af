package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

/**
 * A click on the Home key sends the home key (sendHomeKey); the clicked view is not passed on, so every
 * attached view behaves the same.
 */
final class MiboxBaseHomeKeyClickHandler implements View.OnClickListener {
    private final MiboxBaseRCActivity activity;

    private MiboxBaseHomeKeyClickHandler(MiboxBaseRCActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MiboxBaseRCActivity activity) {
        return new MiboxBaseHomeKeyClickHandler(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.sendHomeKey();
    }
}
