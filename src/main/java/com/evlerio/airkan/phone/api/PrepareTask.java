/*
 * Posted by prepareAndPlay after the push: it sends pause for the player's current sessionId, so
 * the item stays loaded but held. Failures are only logged.
 */
package com.evlerio.airkan.phone.api;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.phone.aidl.IAirkanClientService;

final class PrepareTask implements Runnable {
    final AirkanVideoPlayer player;
    final IAirkanClientService clientService;

    PrepareTask(AirkanVideoPlayer p, IAirkanClientService svc) {
        player = p;
        clientService = svc;
    }

    @Override
    public void run() {
        try {
            clientService.pause(player.sessionId);
        } catch (Exception e) {
            AirkanLog.logError("AVM", "prepare error" + e.toString());
        }
    }
}
