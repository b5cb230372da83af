package com.xiaomi.metoknlp.realip;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the location SDK's request scheduler: the next step runs as soon as the handler's
 * thread is free.
 */
final class RequestScheduler {
    private RequestScheduler() {
    }

    static void schedule(Context context, Handler handler) {
        handler.sendEmptyMessage(0);
    }
}
