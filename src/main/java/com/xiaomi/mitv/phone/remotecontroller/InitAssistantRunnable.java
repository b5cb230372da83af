/*
 * Runnable that, when run, calls InitManager.initAssistant with the Context captured at
 * construction, so this init step can be passed to anything that takes a Runnable.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.content.Context;

final class InitAssistantRunnable implements Runnable {
    private final Context context;

    private InitAssistantRunnable(Context context) {
        this.context = context;
    }

    public static Runnable create(Context context) {
        return new InitAssistantRunnable(context);
    }

    private static Runnable createDefault(Context context) {
        return new InitAssistantRunnable(context);
    }

    @Override
    public final void run() {
        InitManager.initAssistant(this.context);
    }
}
