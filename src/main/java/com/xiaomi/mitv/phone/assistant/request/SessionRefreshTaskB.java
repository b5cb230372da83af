package com.xiaomi.mitv.phone.assistant.request;

import com.xiaomi.mitv.phone.assistant.AssistantConfig;

/**
 * Same work as SessionRefreshTaskA: hands the current Milink device to the refresher's manager.
 */
final class SessionRefreshTaskB implements Runnable {
    
    final AssistantRequestManager.SessionRefresher refresher;

    SessionRefreshTaskB(AssistantRequestManager.SessionRefresher refresher) {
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
