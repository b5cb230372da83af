/*
 * Runnable that, when run, calls InitManager.initIrAndCache with the Context captured at
 * construction, so this init step can be passed to anything that takes a Runnable.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.content.Context;

final class InitIrAndCacheRunnable implements Runnable {
    private final Context context;

    private InitIrAndCacheRunnable(Context context) {
        this.context = context;
    }

    public static Runnable create(Context context) {
        return new InitIrAndCacheRunnable(context);
    }

    private static Runnable createDefault(Context context) {
        return new InitIrAndCacheRunnable(context);
    }

    @Override
    public final void run() {
        InitManager.initIrAndCache(this.context);
    }
}
