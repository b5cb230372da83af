package com.xiaomi.mitv.phone.remotecontroller;

import android.content.Context;

/**
 * Runnable that starts services for the captured context when executed; the context stays
 * referenced until then.
 */
final class ContextUpdateRunnable implements Runnable {
    private final Context context;

    private ContextUpdateRunnable(Context context) {
        this.context = context;
    }

    public static Runnable lambdaFactory$(Context context) {
        return new ContextUpdateRunnable(context);
    }

    private static Runnable createDefault(Context context) {
        return new ContextUpdateRunnable(context);
    }

    @Override
    public final void run() {
        InitManager.initServices(this.context);
    }
}
