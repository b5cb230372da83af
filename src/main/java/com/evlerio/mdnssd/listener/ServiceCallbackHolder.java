package com.evlerio.mdnssd.listener;

import com.evlerio.mdnssd.listener.aidl.IServiceDNSCallback;

import java.util.List;

/** One app's callback in CallbackList, with the service types it listens to. */
final class ServiceCallbackHolder {
    final String name;
    private final IServiceDNSCallback callback;
    private final List<String> types;

    ServiceCallbackHolder(String name, IServiceDNSCallback callback, List<String> types) {
        this.name = name;
        this.callback = callback;
        this.types = types;
    }

    /** The callback if this app listens to the type (case ignored), else null. */
    IServiceDNSCallback findCallback(String type) {
        for (String t : types) {
            if (t.equalsIgnoreCase(type)) {
                return callback;
            }
        }
        return null;
    }
}
