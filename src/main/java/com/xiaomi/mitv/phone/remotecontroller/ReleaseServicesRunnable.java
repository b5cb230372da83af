/*
 * Runnable that, when run, calls InitManager.releaseServices with the Context captured at
 * construction, so this step can be passed to anything that takes a Runnable.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.content.Context;

final class ReleaseServicesRunnable implements Runnable {
    private final Context context;

    private ReleaseServicesRunnable(Context context) {
        this.context = context;
    }

    public static Runnable create(Context context) {
        return new ReleaseServicesRunnable(context);
    }

    private static Runnable createDefault(Context context) {
        return new ReleaseServicesRunnable(context);
    }

    @Override
    public final void run() {
        InitManager.releaseServices(this.context);
    }
}
