/*
 * Runnable that reports a connection status on a MilinkControlPanel. When run, it passes the
 * stored TV name to MilinkControlPanel.showConnectionStatus, or the panel's airkan_disconnect
 * string when that name is null.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import com.evlerio.flvuk.remotecontroller.R;

final class ConnectionStatusRunnable implements Runnable {
    private final MilinkControlPanel panel;
    private final String tvName;

    private ConnectionStatusRunnable(MilinkControlPanel panel, String tvName) {
        this.panel = panel;
        this.tvName = tvName;
    }

    @Override
    public final void run() {
        String tvName = this.tvName;
        if (tvName == null) {
            tvName = panel.getResources().getString(R.string.airkan_disconnect);
        }
        MilinkControlPanel.showConnectionStatus(panel, tvName);
    }

    public static Runnable create(MilinkControlPanel panel, String tvName) {
        return new ConnectionStatusRunnable(panel, tvName);
    }
}
