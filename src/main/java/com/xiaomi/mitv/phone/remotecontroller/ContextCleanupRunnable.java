package com.xiaomi.mitv.phone.remotecontroller;

import android.content.Context;

/**
 * Runnable that releases services for the captured context when executed; the context stays
 * referenced until then.
 */
final class ContextCleanupRunnable implements Runnable {
    private final Context context;

    private ContextCleanupRunnable(Context context) {
        this.context = context;
    }

    public static Runnable lambdaFactory$(Context context) {
        return new ContextCleanupRunnable(context);
    }

    private static Runnable createDefault(Context context) {
        return new ContextCleanupRunnable(context);
    }

    @Override
    public final void run() {
        InitManager.releaseServices(this.context);
    }
}
