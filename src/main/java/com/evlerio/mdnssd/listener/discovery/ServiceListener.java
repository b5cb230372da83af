package com.evlerio.mdnssd.listener.discovery;

import com.evlerio.airkan.common.aidl.ParcelService;

/**
 * Service Listener.
 */
public interface ServiceListener {
    /**
     * On service found.
     *
     * @param endpoint endpoint
     * @param service  service
     */
    void onServiceFound(ServiceEndpoint endpoint, ParcelService service);

    /**
     * On finished.
     */
    void onFinished();
}
