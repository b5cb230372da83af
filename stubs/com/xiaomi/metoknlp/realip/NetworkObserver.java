package com.xiaomi.metoknlp.realip;

import android.content.Context;

/**
 * Stand-in for the location SDK's network observer: it holds the context until released; the
 * monitor's receiver does the observing.
 */
final class NetworkObserver {
    Context context;

    NetworkObserver(Context context) {
        this.context = context;
    }

    void release() {
        context = null;
    }
}
