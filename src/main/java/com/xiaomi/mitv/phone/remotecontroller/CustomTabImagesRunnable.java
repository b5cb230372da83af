/*
 * Runnable that, when run, asks the captured activity to update its custom tab images, so the
 * update can be handed to anything that accepts a Runnable.
 */
package com.xiaomi.mitv.phone.remotecontroller;

final class CustomTabImagesRunnable implements Runnable {
    private final HoriWidgetMainActivityV2 activity;

    private CustomTabImagesRunnable(HoriWidgetMainActivityV2 horiWidgetMainActivityV2) {
        this.activity = horiWidgetMainActivityV2;
    }

    public static Runnable create(HoriWidgetMainActivityV2 horiWidgetMainActivityV2) {
        return new CustomTabImagesRunnable(horiWidgetMainActivityV2);
    }

    private static Runnable createDefault(HoriWidgetMainActivityV2 horiWidgetMainActivityV2) {
        return new CustomTabImagesRunnable(horiWidgetMainActivityV2);
    }

    @Override
    public final void run() {
        this.activity.updateCustomTabImages();
    }
}
