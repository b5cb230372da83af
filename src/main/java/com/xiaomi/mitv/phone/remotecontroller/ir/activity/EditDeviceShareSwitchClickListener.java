/*
 * Calls EditDeviceActivity.refreshShareSwitch with an ImageView fixed at construction, so the
 * clicked view and the image acted on may differ.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;
import android.widget.ImageView;

final class EditDeviceShareSwitchClickListener implements View.OnClickListener {
    private final EditDeviceActivity activity;
    /**
     * Captured once; the click's own view is ignored and this image is what refreshShareSwitch
     * receives.
     */
    private final ImageView imageView;

    @Override
    public final void onClick(View view) {
        this.activity.refreshShareSwitch(this.imageView);
    }

    private EditDeviceShareSwitchClickListener(EditDeviceActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    /**
     * Binds activity and image at creation; a replaced image view needs a new listener.
     */
    public static View.OnClickListener create(EditDeviceActivity activity, ImageView imageView) {
        return new EditDeviceShareSwitchClickListener(activity, imageView);
    }

    private static View.OnClickListener newInstance(EditDeviceActivity activity, ImageView imageView) {
        return new EditDeviceShareSwitchClickListener(activity, imageView);
    }
}
