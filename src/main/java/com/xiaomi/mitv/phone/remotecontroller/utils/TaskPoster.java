package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs tasks on the main thread (post) or on a background thread (execute). */
public final class TaskPoster {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService background = Executors.newCachedThreadPool();

    public static void post(Runnable task) {
        mainHandler.post(task);
    }

    public static void execute(Runnable task) {
        background.execute(task);
    }
}
