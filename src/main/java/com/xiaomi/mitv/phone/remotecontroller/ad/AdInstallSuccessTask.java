/*
 * Wraps a callback in a Runnable whose run passes it to the static
 * AdEventCallback.notifyInstallSuccess; create is the only way to build one.
 */
package com.xiaomi.mitv.phone.remotecontroller.ad;

final class AdInstallSuccessTask implements Runnable
{
    private final AdEventCallback callback;

    private AdInstallSuccessTask(final AdEventCallback callback) {
        this.callback = callback;
    }

    public static Runnable create(final AdEventCallback adEventCallback) {
        return new AdInstallSuccessTask(adEventCallback);
    }

    @Override
    public void run() {
        AdEventCallback.notifyInstallSuccess(this.callback);
    }
}
