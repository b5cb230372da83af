package com.xiaomi.mitv.protocol.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs SocialTasks one after another on a single worker thread. After the executor is shut down,
 * the next task starts a new one, so a stopped controller can be started again.
 */
public final class TaskManager {
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskManager create() {
        return new TaskManager();
    }

    public final synchronized void execute(SocialTask task) {
        if (this.executor.isShutdown()) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        this.executor.execute(task);
    }
}
