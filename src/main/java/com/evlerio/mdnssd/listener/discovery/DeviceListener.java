package com.evlerio.mdnssd.listener.discovery;

/**
 * Device Listener.
 */
public interface DeviceListener {
    /**
     * On device found.
     *
     * @param endpoint endpoint
     */
    void onDeviceFound(ServiceEndpoint endpoint);

    /**
     * On search done.
     */
    void onSearchDone();
}
