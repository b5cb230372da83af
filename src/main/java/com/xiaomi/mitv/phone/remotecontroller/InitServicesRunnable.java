/*
 * Runnable that, when run, calls InitManager.initServices with the Context captured at
 * construction, so this init step can be passed to anything that takes a Runnable.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.content.Context;

final class InitServicesRunnable implements Runnable {
    private final Context context;

    private InitServicesRunnable(Context context) {
        this.context = context;
    }

    public static Runnable create(Context context) {
        return new InitServicesRunnable(context);
    }

    private static Runnable createDefault(Context context) {
        return new InitServicesRunnable(context);
    }

    @Override
    public final void run() {
        InitManager.initServices(this.context);
    }
}
