package com.evlerio.mdnssd.listener.discovery;

/**
 * Discovery Control.
 */
public interface DiscoveryControl {
    /**
     * Start.
     */
    void start();

    /**
     * Stop.
     */
    void stop();

    /**
     * Restart.
     */
    void restart();
}
