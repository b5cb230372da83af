/*
 * Wraps a ScreenshotHomeView in a Runnable whose run calls refreshIfLoaded, so the refresh can be
 * posted or scheduled; outside code gets one only through create, since the constructor is
 * private.
 */
package com.xiaomi.mitv.phone.assistant.ui;

final class RefreshRunnable implements Runnable {
    private final ScreenshotHomeView screenshotHomeView;

    private RefreshRunnable(ScreenshotHomeView screenshotHomeView) {
        super();
        this.screenshotHomeView = screenshotHomeView;
    }

    public static Runnable create(ScreenshotHomeView screenshotHomeView) {
        return new RefreshRunnable(screenshotHomeView);
    }

    private static Runnable createCopy(ScreenshotHomeView screenshotHomeView) {
        return new RefreshRunnable(screenshotHomeView);
    }

    @Override
    public final void run() {
        this.screenshotHomeView.refreshIfLoaded();
    }
}
