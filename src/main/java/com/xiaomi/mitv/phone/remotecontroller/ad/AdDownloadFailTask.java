/*
 * Wraps a callback in a Runnable whose run passes it to the static
 * AdEventCallback.showDownloadFail; create is the only way to build one.
 */
package com.xiaomi.mitv.phone.remotecontroller.ad;

final class AdDownloadFailTask implements Runnable
{
    private final AdEventCallback callback;

    private AdDownloadFailTask(final AdEventCallback callback) {
        this.callback = callback;
    }

    public static Runnable create(final AdEventCallback adEventCallback) {
        return new AdDownloadFailTask(adEventCallback);
    }

    @Override
    public void run() {
        AdEventCallback.showDownloadFail(this.callback);
    }
}
