/*
 * Wraps a Runnable so that running the wrapper hands the wrapped task to TaskPoster.post instead
 * of running it directly; wrap and the private createCopy build the same wrapper.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

final class ForwardingRunnable implements Runnable {

    private final Runnable target;

    private ForwardingRunnable(final Runnable runnable) {
        this.target = runnable;
    }

    public static Runnable wrap(final Runnable runnable) {
        return new ForwardingRunnable(runnable);
    }

    private static Runnable createCopy(final Runnable runnable) {
        return new ForwardingRunnable(runnable);
    }

    @Override
    public final void run() {
        TaskPoster.post(this.target);
    }
}
