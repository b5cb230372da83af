/*
 * Forwards long clicks on a view to the owning DeviceListAdapter, which decides whether the event
 * is consumed.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class ControllerLongClickListener implements View.OnLongClickListener {

    private final DeviceListAdapter owner;

    private ControllerLongClickListener(DeviceListAdapter adapter) {
        owner = adapter;
    }

    public static View.OnLongClickListener create(DeviceListAdapter adapter) {
        return new ControllerLongClickListener(adapter);
    }

    private static View.OnLongClickListener newInstance(DeviceListAdapter adapter) {
        return new ControllerLongClickListener(adapter);
    }

    @Override
    public final boolean onLongClick(View v) {
        // The adapter's boolean is returned as is; Android treats true as meaning the long click
        // was handled.
        return owner.onDeviceLongClickView(v);
    }
}
