/*
 * Holds one string and, when run, passes it to VideoUtil.sendEnterKeyDelayed, so that call can be
 * queued and made later.
 */
package com.xiaomi.mitv.phone.assistant.utils;

final class DeferredLoadRunnable implements Runnable {
    private final String stringParam;

    private DeferredLoadRunnable(String stringParam) {
        this.stringParam = stringParam;
    }

    public static Runnable create(String stringParam) {
        return new DeferredLoadRunnable(stringParam);
    }

    private static Runnable createInternal(String stringParam) {
        return new DeferredLoadRunnable(stringParam);
    }

    @Override
    public final void run() {
        // The value is fixed at construction, so every run sends the same string.
        VideoUtil.sendEnterKeyDelayed(stringParam);
    }
}
