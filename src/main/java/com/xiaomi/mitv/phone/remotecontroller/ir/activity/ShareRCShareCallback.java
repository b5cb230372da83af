/*
 * Receives the outcome of a ShareRCManager share and forwards only the integer error code to
 * ShareRCActivity.onShareResult. The reserved list is not passed on.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.ir.share.ShareRCManager;

import java.util.List;

final class ShareRCShareCallback implements ShareRCManager.ResultCallback {
    private final ShareRCActivity activity;

    ShareRCShareCallback(final ShareRCActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final int errorCode, final List reserved) {
        activity.onShareResult(errorCode);
    }

    private static ShareRCManager.ResultCallback create(final ShareRCActivity activity) {
        return new ShareRCShareCallback(activity);
    }
}
