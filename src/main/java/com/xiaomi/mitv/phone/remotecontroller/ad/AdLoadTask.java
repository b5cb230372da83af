package com.xiaomi.mitv.phone.remotecontroller.ad;

/**
 * Runnable that defers one callback event until whoever holds the task runs it.
 */
final class AdLoadTask implements Runnable
{
    private final AdEventCallback callback;

    private AdLoadTask(final AdEventCallback callback) {
        this.callback = callback;
    }

    public static Runnable create(final AdEventCallback adEventCallback) {
        return new AdLoadTask(adEventCallback);
    }

    @Override
    public void run() {
        // Calls AdEventCallback.notifyDownloadStart with the callback captured when the task was
        // created.
        AdEventCallback.notifyDownloadStart(this.callback);
    }
}
