/*
 * Wraps a callback in a Runnable whose run passes it to the static
 * AdEventCallback.skipInstallCancelUi; create is the only way to build one.
 */
package com.xiaomi.mitv.phone.remotecontroller.ad;

final class AdSkipInstallCancelTask implements Runnable
{
    private final AdEventCallback callback;

    private AdSkipInstallCancelTask(final AdEventCallback callback) {
        this.callback = callback;
    }

    public static Runnable create(final AdEventCallback adEventCallback) {
        return new AdSkipInstallCancelTask(adEventCallback);
    }

    @Override
    public void run() {
        AdEventCallback.skipInstallCancelUi(this.callback);
    }
}
