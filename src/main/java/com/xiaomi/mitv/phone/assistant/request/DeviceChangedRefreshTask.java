package com.xiaomi.mitv.phone.assistant.request;

import com.xiaomi.mitv.phone.assistant.AssistantConfig;

/**
 * Same work as SessionRefreshTask: hands the current Milink device to the refresher's manager.
 */
final class DeviceChangedRefreshTask implements Runnable {
    
    final AssistantRequestManager.SessionRefresher refresher;

    DeviceChangedRefreshTask(AssistantRequestManager.SessionRefresher refresher) {
        this.refresher = refresher;
    }

    @Override
    public final void run() {
        // Pass the current device to the manager.
        AssistantConfig.getInstance();
        // The instance from getInstance() is discarded; the device comes from a static getter.
        refresher.manager.setDevice(AssistantConfig.getMilinkDevice());
    }
}
