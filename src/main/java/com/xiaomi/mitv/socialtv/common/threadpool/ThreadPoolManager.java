/*
 * Queues PoolTask objects and feeds them to a fixed-size executor through one background worker
 * thread. addTask and removeTaskById change the queue under its own lock. The worker loop takes
 * tasks from the front or back depending on mode and submits them, sleeping between polls when the
 * queue is empty. Stopping the worker interrupts it and clears the queue, and the worker's exit
 * shuts the executor down. FutureWatcher waits on a submitted task's Future with a time limit.
 */
package com.xiaomi.mitv.socialtv.common.threadpool;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

@SuppressLint("UseSparseArrays")
public final class ThreadPoolManager {
    private static final int IDLE_SLEEP_MS = 200;
    public static final int MODE_FIFO = 0;
    public static final int MODE_LIFO = 1;
    private static final String TAG = "ThreadPoolManager";
    private static final int DEFAULT_POOL_SIZE = 1;
    /**
     * availableProcessors is at least 1, so this is at least 3.
     */
    private static final int MAX_POOL_SIZE = Runtime.getRuntime()
            .availableProcessors() * 3;

    // 线程池最大数；
    private int poolSize;
    private int mode = MODE_FIFO;
    // 线程执行器
    private ExecutorService executor;
    /**
     * Shared between callers and the worker thread. Every access synchronizes on the list itself.
     */
    private LinkedList<PoolTask> taskQueue;
    // 执行线程体；
    private Thread workerThread;

    public ThreadPoolManager() {
        this(DEFAULT_POOL_SIZE);
    }

    private ThreadPoolManager(int poolSize) {
        // MAX_POOL_SIZE is positive, so the requested size is used. The default constructor passes
        // 1, so the executor runs one task at a time.
        this.poolSize = MAX_POOL_SIZE <= 0 ? MAX_POOL_SIZE : poolSize;
        this.executor = Executors.newFixedThreadPool(this.poolSize);
        this.taskQueue = new LinkedList<PoolTask>();
    }

    // 启动工作线程
    private void startWorker() {
        // Only one worker is created. Calling this again while workerThread is set does nothing.
        if (workerThread == null) {
            workerThread = new Thread(new WorkerLoop());
            workerThread.start();
        }
    }

    // add新任务；
    private void addTask(final PoolTask task) {
        if (task != null) {
            synchronized (taskQueue) {
                new StringBuilder("add task: task(").append(task.getTaskKey())
                        .append(",").append(task.getResult()).append(")");
                taskQueue.addLast(task);
            }
        }
    }

    // 按id移除任务
    private void removeTaskById(final String taskKey) {
        if (!TextUtils.isEmpty(taskKey)) {
            synchronized (taskQueue) {
                PoolTask task;
                // Removes only the first task with the key. A task the worker has already taken is
                // no longer in the queue and is not affected.
                for (int i = 0; i < taskQueue.size(); i++) {
                    task = taskQueue.get(i);
                    if (task != null && task.getTaskKey().equals(taskKey)) {
                        taskQueue.remove(i);
                        break;
                    }
                }
            }
        }
    }


    // 停止工作线程
    private void stopWorker() {
        // Needs a started worker, because workerThread is used without a null check. The interrupt
        // makes the worker's loop exit, and its finally then shuts the executor down.
        workerThread.interrupt();
        workerThread = null;
        synchronized (taskQueue) {
            taskQueue.clear();
        }
    }

    // 将任务提交给线程池
    private void submitTask(PoolTask task) {
        executor.submit(task);
    }

    // 获得待执行任务；
    private PoolTask pollTask() {
        PoolTask task = null;
        synchronized (taskQueue) {
            if (taskQueue.size() > 0) {
                // FIFO takes the oldest queued task, LIFO the newest.
                if (mode == MODE_FIFO) {
                    task = taskQueue.removeFirst();
                } else {
                    task = taskQueue.removeLast();
                }
                new StringBuilder("start run task(").append(task.getTaskKey())
                        .append(",").append(task.getResult()).append(")");
            }
        }
        return task;
    }

    // 任务执行者
    private final class WorkerLoop implements Runnable {

        @Override
        public final void run() {
            try {
                while (!Thread.currentThread().isInterrupted()) {

                    PoolTask task = pollTask();
                    if (task == null) {
                        try {
                            // Sleeping 200 ms when idle keeps the loop from spinning.
                            Thread.sleep(IDLE_SLEEP_MS);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "threadpool sleep error : "
                                    + e.getMessage());
                            // Catching the exception clears the interrupt flag. Setting it again
                            // lets the while test end the loop.
                            Thread.currentThread().interrupt();
                        }
                        continue;
                    }

                    executor.submit(task);
                }
            } catch (RejectedExecutionException e) {
                Log.e(TAG, "task rejected by threadpool execution  : "
                        + e.getMessage());
            } catch (NullPointerException e) {
                Log.e(TAG, "task is null : " + e.getMessage());
            } finally {
                // The executor is created only in the constructor, and this shuts it down for
                // good. Once the worker stops, no further task can run on this manager.
                executor.shutdownNow();
            }
        }
    }

    // 等待任务执行结果
    private final class FutureWatcher implements Runnable {

        private static final int STATE_IDLE = 0;
        private static final int STATE_READY = 1;
        private static final int STATE_PENDING = 2;
        private static final int STATE_CANCELLED = -1;

        private PoolTask task;
        private Future<String> future;

        private FutureWatcher(final PoolTask task, final Future<String> future) {
            super();
            this.task = task;
            this.future = future;
        }

        @Override
        public final void run() {
            String result;
            try {
                if (future != null) {
                    // Waits at most 10 seconds. A timeout surfaces as TimeoutException and is
                    // handled by the general Exception branch.
                    result = future.get(10000, TimeUnit.MILLISECONDS);
                    new StringBuilder("task ( ").append(task.getTaskKey()).append(",")
                            .append(task.getResult())
                            .append(") has finished and result is :").append(result);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                new StringBuilder("task ( ").append(task.getTaskKey()).append(",")
                        .append(task.getResult()).append(") is interruputed");
            } catch (ExecutionException e) {
                e.printStackTrace();
                new StringBuilder("task ( ").append(task.getTaskKey()).append(",")
                        .append(task.getResult()).append(") is abort");
            } catch (Exception e) {
                e.printStackTrace();
                new StringBuilder("task ( ").append(task.getTaskKey()).append(",")
                        .append(task.getResult()).append(") ").append(e.getMessage());
            }
        }
    }
}
