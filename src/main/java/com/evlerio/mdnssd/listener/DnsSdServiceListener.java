/*
 * Bridges JmDNS discovery events into the app's own service records. Each service event is reduced
 * to a ParcelService holding only the instance name and the service type, the latter stored in the
 * host field, and then handed to MdnsListener. Additions and resolutions both go to addService,
 * and removals go to removeService. Type and subtype announcements are received but not passed on
 * to MdnsListener.
 */
package com.evlerio.mdnssd.listener;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

import com.evlerio.airkan.common.aidl.ParcelService;

public final class DnsSdServiceListener implements ServiceListener, ServiceTypeListener {
    private static String TAG = "mDNSSDListener";

    /**
     * Only name and type are copied, and type goes into host; address, port and text records from
     * the event are not carried over, and CallbackList later matches callbacks by that type.
     */
    private static ParcelService toParcelService(ServiceEvent event) {
        ParcelService serviceObject = new ParcelService();
        serviceObject.name = event.getName();
        serviceObject.host = event.getType();
        return serviceObject;
    }

    @Override  
    public final void serviceAdded(ServiceEvent event) {
        ParcelService ddnsService = DnsSdServiceListener.toParcelService(event);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ADD: ");
        stringBuilder.append(ddnsService.name);
        stringBuilder.append(".");
        stringBuilder.append(ddnsService.host);
        MdnsListener.addService(ddnsService);
    }

    @Override  
    public final void serviceRemoved(ServiceEvent event) {
        ParcelService ddnsService = DnsSdServiceListener.toParcelService(event);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("REMOVE: ");
        stringBuilder.append(ddnsService.name);
        stringBuilder.append(".");
        stringBuilder.append(ddnsService.host);
        MdnsListener.removeService(ddnsService);
    }

    @Override  
    public final void serviceResolved(ServiceEvent event) {
        ParcelService ddnsService = DnsSdServiceListener.toParcelService(event);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("RESOLVED: ");
        stringBuilder.append(ddnsService.name);
        stringBuilder.append(".");
        stringBuilder.append(ddnsService.host);
        // Feeds the same addService call as serviceAdded, so a service that is first added and
        // later resolved reaches addService twice with identical name and type.
        MdnsListener.addService(ddnsService);
    }

    @Override  
    public final void serviceTypeAdded(ServiceEvent event) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("TYPE: ");
        stringBuilder.append(event.getType());
    }

    @Override  
    public final void subTypeForServiceTypeAdded(ServiceEvent event) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SUBTYPE: ");
        stringBuilder.append(event.getType());
    }
}
