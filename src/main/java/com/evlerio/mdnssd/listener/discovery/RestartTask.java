/*
 * Runs on the discovery thread: stops the control point, starts it again and searches for root
 * devices. On any failure it quits that thread's looper and clears the handler.
 */
package com.evlerio.mdnssd.listener.discovery;

public final class RestartTask implements Runnable {

    final UpnpDiscovery mdis;

    public RestartTask(UpnpDiscovery mdis) {
        this.mdis = mdis;
    }

    @Override
    public final void run() {
        try {
            mdis.controlPoint.stop();
            mdis.controlPoint.start();
            mdis.controlPoint.search("upnp:rootdevice");
        } catch (Exception e) {
            e.printStackTrace();
            mdis.handler.getLooper().quit();
            mdis.handler = null;
        }
    }

}
