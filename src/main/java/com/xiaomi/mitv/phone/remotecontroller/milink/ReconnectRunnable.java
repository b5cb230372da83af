/*
 * Runnable that calls MilinkControlPanel.reconnect on the panel given to create, which is the only
 * way to build one.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

final class ReconnectRunnable implements Runnable {
    private final MilinkControlPanel panel;

    private ReconnectRunnable(MilinkControlPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        MilinkControlPanel.reconnect(panel);
    }

    public static Runnable create(MilinkControlPanel panel) {
        return new ReconnectRunnable(panel);
    }
}
