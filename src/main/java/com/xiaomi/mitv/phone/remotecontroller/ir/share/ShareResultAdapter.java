/*
 * Adapts the cloud share query's result callback to a ShareResultCallback. The returned record
 * list and the stored callback go to SharedDeviceManager.onShareResult, which turns the records
 * into RemoteDevice objects. Only the list is forwarded, not the integer code.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.share;

import java.util.List;

final class ShareResultAdapter implements ShareRCManager.ResultCallback {
    private final SharedDeviceManager.ShareResultCallback callback;

    ShareResultAdapter(SharedDeviceManager.ShareResultCallback callback) {
        this.callback = callback;
    }

    private static ShareRCManager.ResultCallback wrapShareResult(SharedDeviceManager.ShareResultCallback callback) {
        return new ShareResultAdapter(callback);
    }

    private static ShareRCManager.ResultCallback wrapShareResultAgain(SharedDeviceManager.ShareResultCallback callback) {
        return new ShareResultAdapter(callback);
    }

    @Override
    public final void onResult(int code, List list) {
        SharedDeviceManager.onShareResult(callback, list);
    }
}
