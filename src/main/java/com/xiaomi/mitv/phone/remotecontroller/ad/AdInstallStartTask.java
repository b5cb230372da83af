/*
 * Wraps a callback in a Runnable whose run passes it to the static
 * AdEventCallback.showInstallStart; create is the only way to build one.
 */
package com.xiaomi.mitv.phone.remotecontroller.ad;

final class AdInstallStartTask implements Runnable
{
    private final AdEventCallback callback;

    private AdInstallStartTask(final AdEventCallback callback) {
        this.callback = callback;
    }

    public static Runnable create(final AdEventCallback adEventCallback) {
        return new AdInstallStartTask(adEventCallback);
    }

    @Override
    public void run() {
        AdEventCallback.showInstallStart(this.callback);
    }
}
