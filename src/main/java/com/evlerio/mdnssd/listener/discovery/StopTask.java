/*
 * Posted by UpnpDiscovery.stop to the discovery thread. It stops the control point, then, while
 * holding the discovery's lock, quits the looper and clears the handler so a later start builds a
 * new thread.
 */
package com.evlerio.mdnssd.listener.discovery;

/**
 * Stop task.
 */
public final class StopTask implements Runnable {
    final UpnpDiscovery discovery;

    public StopTask(UpnpDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public final void run() {
        discovery.controlPoint.stop();

        synchronized (discovery) {
            discovery.handler.getLooper().quit();
            discovery.handler = null;
        }
    }

}
