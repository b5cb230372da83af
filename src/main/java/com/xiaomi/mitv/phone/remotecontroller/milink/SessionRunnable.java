/*
 * Runnable whose run asks the captured AirkanManager to refresh its devices. It is built through
 * create.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

final class SessionRunnable implements Runnable {
    private final AirkanManager manager;

    private SessionRunnable(AirkanManager mgr) {
        this.manager = mgr;
    }

    @Override
    public final void run() {
        manager.refreshDevices();
    }

    public static Runnable create(AirkanManager mgr) {
        return new SessionRunnable(mgr);
    }
}
