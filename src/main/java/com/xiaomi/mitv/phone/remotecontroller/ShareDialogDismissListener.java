/*
 * Popup dismiss listener bound to one remote device item: when its popup window closes, it calls
 * the activity's clearShareDialog with that item. The item is fixed at creation, so a listener
 * built for one device always clears for that device.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.widget.PopupWindow;

import com.xiaomi.mitv.phone.remotecontroller.event.RemoteDeviceItem;

public final class ShareDialogDismissListener implements PopupWindow.OnDismissListener {
    private final HoriWidgetMainActivityV2 activity;
    private final RemoteDeviceItem item;

    /**
     * Private constructor; callers go through the public create method, and createDefault builds
     * the same object.
     */
    private ShareDialogDismissListener(HoriWidgetMainActivityV2 horiWidgetMainActivityV2, RemoteDeviceItem remoteDeviceItem) {
        this.activity = horiWidgetMainActivityV2;
        this.item = remoteDeviceItem;
    }

    public static PopupWindow.OnDismissListener create(HoriWidgetMainActivityV2 horiWidgetMainActivityV2, RemoteDeviceItem remoteDeviceItem) {
        return new ShareDialogDismissListener(horiWidgetMainActivityV2, remoteDeviceItem);
    }

    private static PopupWindow.OnDismissListener createDefault(HoriWidgetMainActivityV2 horiWidgetMainActivityV2, RemoteDeviceItem remoteDeviceItem) {
        return new ShareDialogDismissListener(horiWidgetMainActivityV2, remoteDeviceItem);
    }

    @Override
    public final void onDismiss() {
        activity.clearShareDialog(item);
    }
}
