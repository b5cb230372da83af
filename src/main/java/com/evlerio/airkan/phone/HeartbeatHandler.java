package com.evlerio.airkan.phone;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.PacketQueue;

/**
 * 
 * Queues heartbeat packets to be sent back to the device.
 */
public final class HeartbeatHandler {

    private static String TAG = "HeartbeatHdl";

    /**
     * Blocks the caller, retrying the enqueue with packet type 2 until the queue accepts it. Each
     * failed attempt is logged, and the method always returns 0.
     */
    public static int sendHeartbeat(byte[] data) {
        PacketQueue queue = AirkanClientThread.sendQueue;
        // retries until the packet is queued
        while (queue.enqueue((byte) 2, data) != 0) {
            AirkanLog.logWarning(TAG, "add to queue failed, try again");
        }
        return 0;
    }

    /**
     * queue heartbeat.
     * 
     * @param data data
     * @return result code
     */
    static private int queueHeartbeat(byte[] data) {
        PacketQueue queue = AirkanClientThread.sendQueue;
        // retries until the packet is queued
        while (queue.enqueue((byte) 2, data) != 0) {
            AirkanLog.logWarning(TAG, "add to queue failed, try again");
        }
        return 0;
    }
}
