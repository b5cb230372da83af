/*
 * Wraps a callback in a Runnable whose run passes it to the static
 * AdEventCallback.showInstallFail; create is the only way to build one.
 */
package com.xiaomi.mitv.phone.remotecontroller.ad;

final class AdInstallFailTask implements Runnable
{
    private final AdEventCallback callback;

    private AdInstallFailTask(final AdEventCallback callback) {
        this.callback = callback;
    }

    public static Runnable create(final AdEventCallback adEventCallback) {
        return new AdInstallFailTask(adEventCallback);
    }

    @Override
    public void run() {
        AdEventCallback.showInstallFail(this.callback);
    }
}
