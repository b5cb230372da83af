/*
 * Passes result-coded packets between threads through a bounded FIFO of 20 entries. Producers
 * enqueue a copy of their payload, and consumers poll with dequeue. A consumer gets null when
 * nothing arrives within 100 ms, so it can loop and recheck its own state.
 */
package com.evlerio.airkan.common;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public final class PacketQueue {
    private static final String threadTag = "AirkanCliThd-SQ";
    private BlockingQueue<PacketData> queue = null;

    public PacketQueue() {
        // 队列的最大长度是20，满时enqueue最多等待1秒
        queue = new ArrayBlockingQueue<>(20);
    }

    /**
     * Returns 0 once queued, or -1 if the queue stays full for the whole second or the wait is
     * interrupted. data must be non-null because it is cloned first.
     */
    public int enqueue(byte resultCode, byte[] data) {
        // prepare
        PacketData packetData = new PacketData();
        packetData.resultCode = resultCode;
        packetData.payload = data.clone();

        // copy data to queue
        try {
            if (!queue.offer(packetData, 1, TimeUnit.SECONDS)) {
                AirkanLog.logWarning(threadTag, "put data into fail.");
                return -1;
            }
        } catch (InterruptedException e) {
            AirkanLog.logError(threadTag, "put to queue failed");
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    public PacketData dequeue() {
        PacketData packetData = null;

        // get data from queue
        try {
            packetData = queue.poll(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            AirkanLog.logError(threadTag, "put to queue failed");
            e.printStackTrace();
            return null;
        }

        return packetData;
    }

    public void clear() {
        queue.clear();
    }
}
