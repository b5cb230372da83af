/*
 * Connection events that SocketConnection implements and hands to each Connection.
 */
package com.evlerio.network.socket;

public interface SocketEventHandler {
    void onConnected();
    void onData(byte[] data);
    void onClosed();
    void onDisconnected(Connection connection);

    void onIdle();
}
