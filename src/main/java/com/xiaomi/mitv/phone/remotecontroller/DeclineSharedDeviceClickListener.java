/*
 * Click listener that remembers one remote device item and, on a click, asks the activity to
 * decline sharing for that item. Unlike the accept listener it carries no text views, only the
 * activity and the item.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.event.RemoteDeviceItem;

public final class DeclineSharedDeviceClickListener implements View.OnClickListener {
    private final HoriWidgetMainActivityV2 activity;
    private final RemoteDeviceItem item;

    /**
     * The constructor is public, while both factory methods below are private and only wrap it.
     */
    public DeclineSharedDeviceClickListener(HoriWidgetMainActivityV2 horiWidgetMainActivityV2, RemoteDeviceItem remoteDeviceItem) {
        this.activity = horiWidgetMainActivityV2;
        this.item = remoteDeviceItem;
    }

    private static View.OnClickListener create(HoriWidgetMainActivityV2 horiWidgetMainActivityV2, RemoteDeviceItem remoteDeviceItem) {
        return new DeclineSharedDeviceClickListener(horiWidgetMainActivityV2, remoteDeviceItem);
    }

    private static View.OnClickListener createDefault(HoriWidgetMainActivityV2 horiWidgetMainActivityV2, RemoteDeviceItem remoteDeviceItem) {
        return new DeclineSharedDeviceClickListener(horiWidgetMainActivityV2, remoteDeviceItem);
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is ignored; the item captured at construction decides which device is
        // declined.
        this.activity.declineSharedDevice(this.item);
    }
}
