/*
 * Receives connection events; SocketConnection calls only onReady and onClientData on it.
 */
package com.evlerio.network.socket;

public interface ClientCallback {
    void onReady(SocketConnection connection);
    void onConnected();
    void onDisconnected();
    void onClientData(SocketConnection connection, byte[] data);
    void onShutdown();
    void onIdle();
}
