package com.evlerio.phone.remotecontroller.listener;

/**
 * Receives binder connection events and status changes, each given as a marker and its value.
 */
public interface BinderStateListener {
    /**
     * some info of binder status changed.
     */
    void onStatusChanged(int infomark, int infovalue);

    void onConnected();

    void onDisconnected();
}
