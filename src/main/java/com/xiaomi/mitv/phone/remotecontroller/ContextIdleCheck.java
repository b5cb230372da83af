package com.xiaomi.mitv.phone.remotecontroller;

import android.content.Context;
import android.os.MessageQueue;

/**
 * Idle handler for the V launch check, run when the queue goes idle.
 */
final class ContextIdleCheck implements MessageQueue.IdleHandler {
    private final Context context;

    private ContextIdleCheck(Context context) {
        this.context = context;
    }

    public static MessageQueue.IdleHandler lambdaFactory$(Context context) {
        return new ContextIdleCheck(context);
    }

    private static MessageQueue.IdleHandler createDefault(Context context) {
        return new ContextIdleCheck(context);
    }

    @Override
    public final boolean queueIdle() {
        // Returning true keeps this handler for the next idle moment; false removes it.
        return InitManager.applyLaunchCheckV(this.context);
    }
}
