/*
 * Wraps SwipeRefreshDFActivity2.stopLoadingGroup as a Runnable, so ending the loading state can be
 * posted.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

final class SwipeRefreshUpdateRunnable implements Runnable {
    private final SwipeRefreshDFActivity2 activity;

    private SwipeRefreshUpdateRunnable(SwipeRefreshDFActivity2 activity) {
        this.activity = activity;
    }

    public static Runnable create(SwipeRefreshDFActivity2 activity) {
        return new SwipeRefreshUpdateRunnable(activity);
    }

    @Override
    public void run() {
        this.activity.stopLoadingGroup();
    }
}
