package com.xiaomi.mitv.phone.remotecontroller.ad;

/**
 * Runnable that defers one callback event until whoever holds the task runs it.
 */
final class AdStartTask implements Runnable
{
    private final AdEventCallback callback;

    private AdStartTask(final AdEventCallback callback) {
        this.callback = callback;
    }

    public static Runnable create(final AdEventCallback adEventCallback) {
        return new AdStartTask(adEventCallback);
    }

    @Override
    public void run() {
        // Calls AdEventCallback.showInstallStart with the callback captured when the task was
        // created.
        AdEventCallback.showInstallStart(this.callback);
    }
}
