/*
 * Single readiness callback, held by SocketWriter alongside its channel.
 */
package com.evlerio.network.socket;

public interface StateListener {
    void onReady();
}
