package com.evlerio.mdnssd.listener;

import c.c.f;
import c.c.h;
import c.c.i;

import com.evlerio.airkan.common.aidl.ParcelService;

/**
 * Turns each discovery event into a ParcelService and forwards it to MdnsListener. Added and
 * resolved events both call addService, so it is called once for each such event.
 */
public final class DnsSdServiceListener implements h, i {
    private static String TAG = "mDNSSDListener";

    /**
     * Only name and host are copied. Every other ParcelService field keeps its default value.
     */
    private static ParcelService toParcelService(f f0) {
        ParcelService serviceObject = new ParcelService();
        serviceObject.name = f0.c();
        serviceObject.host = f0.b();
        return serviceObject;
    }

    @Override  
    public final void serviceAdded(f f0) {
        ParcelService ddnsService = DnsSdServiceListener.toParcelService(f0);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ADD: ");
        stringBuilder.append(ddnsService.name);
        stringBuilder.append(".");
        stringBuilder.append(ddnsService.host);
        MdnsListener.addService(ddnsService);
    }

    @Override  
    public final void serviceRemoved(f f0) {
        ParcelService ddnsService = DnsSdServiceListener.toParcelService(f0);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("REMOVE: ");
        stringBuilder.append(ddnsService.name);
        stringBuilder.append(".");
        stringBuilder.append(ddnsService.host);
        MdnsListener.removeService(ddnsService);
    }

    @Override  
    public final void serviceResolved(f f0) {
        ParcelService ddnsService = DnsSdServiceListener.toParcelService(f0);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("RESOLVED: ");
        stringBuilder.append(ddnsService.name);
        stringBuilder.append(".");
        stringBuilder.append(ddnsService.host);
        MdnsListener.addService(ddnsService);
    }

    /**
     * Type and subtype events are only formatted and never forwarded.
     */
    @Override  
    public final void serviceTypeAdded(f f0) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("TYPE: ");
        stringBuilder.append(f0.b());
    }

    @Override  
    public final void subTypeForServiceTypeAdded(f f0) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SUBTYPE: ");
        stringBuilder.append(f0.b());
    }
}
