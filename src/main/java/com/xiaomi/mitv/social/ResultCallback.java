/*
 * Receives either a packet id with its bytes or an error code with a message.
 */
package com.xiaomi.mitv.social;

public interface ResultCallback {
    public void onSuccess(String packetId, byte[] packet);

    public void onError(int errorCode, String message);
}
