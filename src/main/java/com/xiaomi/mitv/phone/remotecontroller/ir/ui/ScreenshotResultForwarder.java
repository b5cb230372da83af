/*
 * Adapts a MiBoxTouchpadUi to ScreenShotUtils.ResultListener by passing each result code and data
 * string unchanged to handleScreenshotResult.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import com.xiaomi.mitv.phone.remotecontroller.utils.ScreenShotUtils;

final class ScreenshotResultForwarder implements ScreenShotUtils.ResultListener {
    private final MiBoxTouchpadUi ui;

    ScreenshotResultForwarder(MiBoxTouchpadUi ui) {
        this.ui = ui;
    }

    @Override
    public final void onResult(int result, String data) {
        ui.handleScreenshotResult(result, data);
    }

    /**
     * Private factory, so code outside this class builds instances through the package-private
     * constructor.
     */
    private static ScreenShotUtils.ResultListener create(MiBoxTouchpadUi ui) {
        return new ScreenshotResultForwarder(ui);
    }
}
