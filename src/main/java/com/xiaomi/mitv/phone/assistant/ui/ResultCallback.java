/*
 * Routes an HTTP Callback reply to ScreenshotHomeView.showBanners. onResult casts the untyped
 * reply to Result, so a non-null reply of any other type throws ClassCastException; the callback
 * keeps no state besides the view it feeds.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;

final class ResultCallback implements Callback {
    private final ScreenshotHomeView screenshotHomeView;

    ResultCallback(ScreenshotHomeView screenshotHomeView) {
        super();
        this.screenshotHomeView = screenshotHomeView;
    }

    private static Callback create(ScreenshotHomeView screenshotHomeView) {
        return new ResultCallback(screenshotHomeView);
    }

    private static Callback createCopy(ScreenshotHomeView screenshotHomeView) {
        return new ResultCallback(screenshotHomeView);
    }

    @Override
    public final void onResult(Object result) {
        this.screenshotHomeView.showBanners((Result) result);
    }
}
