package com.xiaomi.mitv.phone.remotecontroller.milink;

final class ReconnectRunnable implements Runnable {
    private final ReconnectHolder holder;

    private ReconnectRunnable(ReconnectHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        MilinkControlPanel.reconnect(holder.panel);
    }

    public static Runnable create(ReconnectHolder holder) {
        return new ReconnectRunnable(holder);
    }
}
