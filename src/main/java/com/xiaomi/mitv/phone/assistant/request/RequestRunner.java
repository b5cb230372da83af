/*
 * Adapts a TVRequest to AssistantConfig's device-state listener: every device-state change calls
 * start() on that request's provider. The create and of factories both just wrap the given
 * request.
 */
package com.xiaomi.mitv.phone.assistant.request;

import com.xiaomi.mitv.phone.assistant.AssistantConfig;

final class RequestRunner implements AssistantConfig.DeviceStateListener {
    private final TVRequest request;

    @Override
    public final void onDeviceStateChanged() {
        // Restarts on each notification without checking for duplicates, so repeated changes call
        // start() repeatedly.
        this.request.provider.start();
    }
    RequestRunner(TVRequest request) {
        this.request = request;
    }

    private static AssistantConfig.DeviceStateListener create(TVRequest request) {
        return new RequestRunner(request);
    }

    private static AssistantConfig.DeviceStateListener of(TVRequest request) {
        return new RequestRunner(request);
    }
}
