/*
 * Long-click listener, obtained through create because the constructor is private, that delegates
 * to the fragment's static onDeviceLongClick; the boolean that tells Android whether the long
 * click was consumed comes from that method.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

final class DeviceFragmentLongClickRelay implements View.OnLongClickListener {
    private final DeviceFragment owner;

    private DeviceFragmentLongClickRelay(DeviceFragment owner) {
        this.owner = owner;
    }

    public static View.OnLongClickListener create(DeviceFragment owner) {
        return new DeviceFragmentLongClickRelay(owner);
    }

    @Override
    public final boolean onLongClick(View view) {
        return DeviceFragment.onDeviceLongClick(owner);
    }
}
