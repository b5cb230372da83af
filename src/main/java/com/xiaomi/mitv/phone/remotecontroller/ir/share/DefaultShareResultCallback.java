/*
 * A singleton callback that passes share results straight to
 * SharedDeviceManager.deliverPendingDevices, which stores them as DeviceModelManager's pending
 * devices; share queries started from checkShareOnNetwork end here.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.share;

import java.util.List;

final class DefaultShareResultCallback implements SharedDeviceManager.ShareResultCallback {
    private static final DefaultShareResultCallback INSTANCE = new DefaultShareResultCallback();

    private DefaultShareResultCallback() {
    }

    public static SharedDeviceManager.ShareResultCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onResult(List pendingData) {
        SharedDeviceManager.deliverPendingDevices(pendingData);
    }
}
