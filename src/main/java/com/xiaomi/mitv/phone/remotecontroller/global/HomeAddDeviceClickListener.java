/*
 * Launches AddDeviceActivityV52 from HomeActivity on a click; it behaves the same as
 * HomeAddDeviceActivityClickListener.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class HomeAddDeviceClickListener implements View.OnClickListener {

    private final HomeActivity owner;

    /**
     * Private, so create is the only way for other classes to get one.
     */
    private HomeAddDeviceClickListener(HomeActivity activity) {
        owner = activity;
    }

    public static View.OnClickListener create(HomeActivity activity) {
        return new HomeAddDeviceClickListener(activity);
    }

    private static View.OnClickListener newInstance(HomeActivity activity) {
        return new HomeAddDeviceClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is ignored; the activity itself is the Intent's Context.
        owner.startActivity(new android.content.Intent(owner, com.xiaomi.mitv.phone.remotecontroller.ir.activity.AddDeviceActivityV52.class));
    }
}
