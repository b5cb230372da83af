/*
 * Runnable that asks the owning ControllerHomePage to refresh its list view each time it is run.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

final class HomePageDelayedTask implements Runnable {

    private final ControllerHomePage owner;

    /**
     * Private; create is the public way to obtain it.
     */
    private HomePageDelayedTask(ControllerHomePage page) {
        owner = page;
    }

    public static Runnable create(ControllerHomePage page) {
        return new HomePageDelayedTask(page);
    }

    private static Runnable newInstance(ControllerHomePage page) {
        return new HomePageDelayedTask(page);
    }

    @Override
    public final void run() {
        // Holds a strong reference to the page, so the page stays reachable while this task is
        // queued.
        owner.refreshListView();
    }
}
