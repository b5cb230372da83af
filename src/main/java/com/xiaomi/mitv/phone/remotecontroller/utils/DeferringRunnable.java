/*
 * Wraps a Runnable so that running the wrapper hands the wrapped task to TaskPoster.execute
 * instead of running it directly; wrap and the private createCopy build the same wrapper.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

final class DeferringRunnable implements Runnable {

    private final Runnable target;

    private DeferringRunnable(final Runnable runnable) {
        this.target = runnable;
    }

    public static Runnable wrap(final Runnable runnable) {
        return new DeferringRunnable(runnable);
    }

    private static Runnable createCopy(final Runnable runnable) {
        return new DeferringRunnable(runnable);
    }
    @Override
    public final void run() {
        TaskPoster.execute(this.target);
    }
}
