/*
 * Receives the list that SharedDeviceManager loads and hands it unchanged to
 * ShareRCListActivity.showTabs, which builds the tabs from it. The list is a raw List, so its
 * element type is not checked here.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.ir.share.SharedDeviceManager;

import java.util.List;

final class ShareRCListLoadCallback implements SharedDeviceManager.ShareResultCallback {
    private final ShareRCListActivity activity;

    ShareRCListLoadCallback(final ShareRCListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final List result) {
        activity.showTabs(result);
    }

    private static SharedDeviceManager.ShareResultCallback create(final ShareRCListActivity activity) {
        return new ShareRCListLoadCallback(activity);
    }
}
