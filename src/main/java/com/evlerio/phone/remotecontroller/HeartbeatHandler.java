/*
 * Places heartbeat and heartbeat-acknowledgement payloads on the shared client send queue under
 * command byte 2.
 */
package com.evlerio.phone.remotecontroller;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.PacketQueue;

public final class HeartbeatHandler {
    private static String TAG = "HeartbeatHdl";

    /**
     * Retries enqueue, logging a warning each time, until the queue returns 0, so the call does
     * not return while the queue keeps refusing; the result is always 0.
     */
    private static int enqueueHeartbeat(byte[] data) {
        PacketQueue packetQueue = RemoteControlClientThread.sendQueue;

        while (packetQueue.enqueue((byte) 2, data) != 0) {
            AirkanLog.logWarning(TAG, "add to queue failed, try again");
        }
        return 0;
    }

    private static int enqueueHeartbeatAck(byte[] data) {
        PacketQueue packetQueue = RemoteControlClientThread.sendQueue;
        while (packetQueue.enqueue((byte) 2, data) != 0) {
            AirkanLog.logWarning(TAG, "add to queue failed, try again");
        }
        return 0;
    }
}
