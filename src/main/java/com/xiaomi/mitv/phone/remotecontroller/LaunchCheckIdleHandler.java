/*
 * Idle handler that runs InitManager.applyLaunchCheck with the captured Context when the message
 * queue goes idle.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.content.Context;
import android.os.MessageQueue;

final class LaunchCheckIdleHandler implements MessageQueue.IdleHandler {
    private final Context context;

    private LaunchCheckIdleHandler(Context context) {
        this.context = context;
    }

    public static MessageQueue.IdleHandler create(Context context) {
        return new LaunchCheckIdleHandler(context);
    }

    private static MessageQueue.IdleHandler createDefault(Context context) {
        return new LaunchCheckIdleHandler(context);
    }

    @Override
    public final boolean queueIdle() {
        // The boolean result is returned as is: true keeps this handler on the queue for later
        // idle moments, and false removes it after this call.
        return InitManager.applyLaunchCheck(this.context);
    }
}
