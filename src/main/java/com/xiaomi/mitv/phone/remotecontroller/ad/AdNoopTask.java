/*
 * run has an empty body, so running this task has no effect; the callback given to create is only
 * stored.
 */
package com.xiaomi.mitv.phone.remotecontroller.ad;

final class AdNoopTask implements Runnable
{
    private final AdEventCallback callback;

    private AdNoopTask(final AdEventCallback callback) {
        this.callback = callback;
    }

    public static Runnable create(final AdEventCallback adEventCallback) {
        return new AdNoopTask(adEventCallback);
    }

    @Override
    public void run() {
    }
}
