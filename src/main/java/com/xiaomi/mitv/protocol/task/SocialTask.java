package com.xiaomi.mitv.protocol.task;

/**
 * A unit of work that a TaskManager runs on its own thread.
 */
public abstract class SocialTask implements Runnable {
    public abstract void execute();

    @Override
    public final void run() {
        execute();
    }
}
