/*
 * Click listener that captures an activity, two text views and a remote device item when it is
 * built. On a click it passes all three captured values to the activity's acceptSharedDevice. Its
 * only state is these final references, so each instance stays bound to one device item for its
 * whole life.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.view.View;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.event.RemoteDeviceItem;

public final class AcceptSharedDeviceClickListener implements View.OnClickListener {
    private final HoriWidgetMainActivityV2 activity;
    private final TextView firstView;
    private final TextView secondView;
    private final RemoteDeviceItem item;

    public AcceptSharedDeviceClickListener(HoriWidgetMainActivityV2 horiWidgetMainActivityV2, TextView textView, TextView textView2, RemoteDeviceItem remoteDeviceItem) {
        this.activity = horiWidgetMainActivityV2;
        this.firstView = textView;
        this.secondView = textView2;
        this.item = remoteDeviceItem;
    }

    /**
     * Both factory methods build the same listener from the same four arguments and add no checks
     * of their own.
     */
    private static View.OnClickListener create(HoriWidgetMainActivityV2 horiWidgetMainActivityV2, TextView textView, TextView textView2, RemoteDeviceItem remoteDeviceItem) {
        return new AcceptSharedDeviceClickListener(horiWidgetMainActivityV2, textView, textView2, remoteDeviceItem);
    }

    private static View.OnClickListener createDefault(HoriWidgetMainActivityV2 horiWidgetMainActivityV2, TextView textView, TextView textView2, RemoteDeviceItem remoteDeviceItem) {
        return new AcceptSharedDeviceClickListener(horiWidgetMainActivityV2, textView, textView2, remoteDeviceItem);
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is ignored, and the two views captured at construction are passed
        // instead.
        this.activity.acceptSharedDevice(this.firstView, this.secondView, this.item);
    }
}
