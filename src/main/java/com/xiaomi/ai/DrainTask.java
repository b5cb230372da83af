/*
 * Runnable that has the worker process its pending items one at a time until none remain, then
 * clears the worker's queue.
 */
package com.xiaomi.ai;

class DrainTask implements Runnable {

    final QueuedPacket.Worker worker;


    DrainTask(QueuedPacket.Worker worker) {

        this.worker = worker;
    }

    @Override
    public void run() {
        while (worker.hasPending()) {
            worker.processNext();
        }
        worker.queue.clear();

    }
}
