/*
 * Wraps EditDeviceActivity.requestData as a Runnable, so it can be handed to anything that takes
 * one; run does nothing else.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

final class EditDeviceRunnable implements Runnable {
    private final EditDeviceActivity activity;

    @Override
    public final void run() {
        this.activity.requestData();
    }

    private EditDeviceRunnable(EditDeviceActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(EditDeviceActivity activity) {
        return new EditDeviceRunnable(activity);
    }

    private static Runnable newInstance(EditDeviceActivity activity) {
        return new EditDeviceRunnable(activity);
    }
}
