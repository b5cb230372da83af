package com.xiaomi.mitv.phone.assistant.utils;

/**
 * Captures six arguments so VideoUtil.sendPlayHttpRequest can run later, on whichever thread
 * executes this Runnable.
 */
final class DeferredCallRunnable implements Runnable {
    private final long longParam;
    private final int intParam;
    private final String stringParam;
    private final int intParam2;
    private final String stringParam2;
    private final String stringParam3;

    private DeferredCallRunnable(long longParam, int intParam, String stringParam, int intParam2, String stringParam2, String stringParam3) {
        this.longParam = longParam;
        this.intParam = intParam;
        this.stringParam = stringParam;
        this.intParam2 = intParam2;
        this.stringParam2 = stringParam2;
        this.stringParam3 = stringParam3;
    }

    /**
     * Arguments reach sendPlayHttpRequest unchanged and in the same order.
     */
    public static Runnable create(long longParam, int intParam, String stringParam, int intParam2, String stringParam2, String stringParam3) {
        return new DeferredCallRunnable(longParam, intParam, stringParam, intParam2, stringParam2, stringParam3);
    }

    private static Runnable createInternal(long longParam, int intParam, String stringParam, int intParam2, String stringParam2, String stringParam3) {
        return new DeferredCallRunnable(longParam, intParam, stringParam, intParam2, stringParam2, stringParam3);
    }

    @Override
    public final void run() {
        VideoUtil.sendPlayHttpRequest(longParam, intParam, stringParam, intParam2, stringParam2, stringParam3 );
    }
}
