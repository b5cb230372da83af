package com.xiaomi.mitv.phone.remotecontroller;

import android.content.Context;

/**
 * Runnable that initializes IR and cache for the captured context when it is executed.
 */
final class ContextTaskRunnable implements Runnable {
    private final Context context;

    private ContextTaskRunnable(Context context) {
        this.context = context;
    }

    public static Runnable lambdaFactory$(Context context) {
        return new ContextTaskRunnable(context);
    }

    private static Runnable createDefault(Context context) {
        return new ContextTaskRunnable(context);
    }

    @Override
    public final void run() {
        InitManager.initIrAndCache(this.context);
    }
}
