package com.xiaomi.metoknlp.realip;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for the location SDK's reporter handler: each message moves the reporter's state
 * machine one step on the main thread.
 */
final class MessageHandler extends Handler {
    private final RealIpReporter reporter;

    MessageHandler(RealIpReporter reporter) {
        super(Looper.getMainLooper());
        this.reporter = reporter;
    }

    @Override
    public void handleMessage(Message message) {
        reporter.runStateMachine();
    }
}
