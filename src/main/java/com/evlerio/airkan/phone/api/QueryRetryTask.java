/*
 * Delayed step of the query chain: it clears the player's handle to itself, then calls
 * scheduleInitialQuery again, which stops once the cap is reached. Exceptions are printed.
 */
package com.evlerio.airkan.phone.api;

import com.evlerio.airkan.common.AirkanException;

final class QueryRetryTask implements Runnable {
    final AirkanVideoPlayer player;

    QueryRetryTask(AirkanVideoPlayer p) {
        player = p;
    }

    @Override
    public void run() {
        try {
            player.queryRetryRunnable = null;
            player.scheduleInitialQuery();
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }
}
