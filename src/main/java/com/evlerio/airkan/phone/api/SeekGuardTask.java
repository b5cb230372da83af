/*
 * Ends a seek window by clearing the player's seeking flag, so updatePosition accepts positions
 * again; startSeekGuard runs it directly.
 */
package com.evlerio.airkan.phone.api;

import java.util.TimerTask;

final class SeekGuardTask extends TimerTask {
    final AirkanVideoPlayer player;

    SeekGuardTask(AirkanVideoPlayer p) {
        player = p;
    }

    @Override
    public void run() {
        // reset seek state
        player.seeking = false;
    }
}
