/*
 * Wraps a callback in a Runnable whose run passes it to the static
 * AdEventCallback.notifyDownloadStart; create is the only way to build one.
 */
package com.xiaomi.mitv.phone.remotecontroller.ad;

final class AdDownloadStartTask implements Runnable
{
    private final AdEventCallback callback;

    private AdDownloadStartTask(final AdEventCallback callback) {
        this.callback = callback;
    }

    public static Runnable create(final AdEventCallback adEventCallback) {
        return new AdDownloadStartTask(adEventCallback);
    }

    @Override
    public void run() {
        AdEventCallback.notifyDownloadStart(this.callback);
    }
}
