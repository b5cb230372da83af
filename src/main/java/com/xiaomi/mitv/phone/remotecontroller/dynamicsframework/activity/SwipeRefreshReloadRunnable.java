/*
 * Wraps SwipeRefreshDFActivity2.requestBlocks as a Runnable, so a reload can be posted or
 * scheduled.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

final class SwipeRefreshReloadRunnable implements Runnable {
    private final SwipeRefreshDFActivity2 activity;

    private SwipeRefreshReloadRunnable(SwipeRefreshDFActivity2 activity) {
        this.activity = activity;
    }

    public static Runnable create(SwipeRefreshDFActivity2 activity) {
        return new SwipeRefreshReloadRunnable(activity);
    }

    @Override
    public void run() {
        this.activity.requestBlocks();
    }
}
