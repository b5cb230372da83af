/*
 * Relays the result of an installed-packages request for one device id back to AppLocalManager: a
 * success passes the response text to handleAppListResponse, the byte payload is ignored, and an
 * error changes no state.
 */
package com.xiaomi.mitv.phone.assistant.app;

import com.xiaomi.mitv.social.ResultCallback;

final class AppListCallback implements ResultCallback {
    final AppLocalManager manager;
    final String deviceId;

    AppListCallback(AppLocalManager manager, String deviceId) {
        this.manager = manager;
        this.deviceId = deviceId;
    }
    @Override
    public void onError(int code, String msg) {
        new StringBuilder("get apps failed, code:").append(code).append(", msg:").append(msg);
    }

    @Override
    public void onSuccess(String response, byte[] data) {
        manager.handleAppListResponse(deviceId, response);
    }
}
