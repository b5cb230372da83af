/*
 * Wraps the fragment's refreshList call in a Runnable so it can be posted or scheduled;
 * refreshList runs on whichever thread executes it.
 */
package com.xiaomi.mitv.phone.remotecontroller.b;

final class RefreshListRunnable implements Runnable {
    private final ControllerFragment outer;

    private RefreshListRunnable(ControllerFragment controllerFragment) {
        this.outer = controllerFragment;
    }

    /**
     * Only way for other classes to build one, since the constructor is private.
     */
    public static Runnable create(ControllerFragment controllerFragment) {
        return new RefreshListRunnable(controllerFragment);
    }

    private static Runnable newInstance(ControllerFragment controllerFragment) {
        return new RefreshListRunnable(controllerFragment);
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.outer.refreshList();
    }
}
