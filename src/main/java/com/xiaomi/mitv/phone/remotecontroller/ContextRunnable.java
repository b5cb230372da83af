package com.xiaomi.mitv.phone.remotecontroller;

import android.content.Context;

/**
 * Runnable that initializes the assistant with the captured context on whatever thread runs it.
 */
final class ContextRunnable implements Runnable {
    private final Context context;

    private ContextRunnable(Context context) {
        this.context = context;
    }

    public static Runnable lambdaFactory$(Context context) {
        return new ContextRunnable(context);
    }

    private static Runnable createDefault(Context context) {
        return new ContextRunnable(context);
    }

    @Override
    public final void run() {
        InitManager.initAssistant(this.context);
    }
}
