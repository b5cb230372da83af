/*
 * Runs UPnP root-device discovery on a background HandlerThread. Devices whose manufacturer URL
 * has a fixed prefix are reported to a DeviceListener as endpoints on port 6087. start creates the
 * thread and handler when none exist and posts the control point's start and search. stop and
 * restart post StopTask and RestartTask to the same handler, so all control point work runs in
 * order on that one thread. A failure or a stop quits the looper and sets handler to null, which
 * the next start takes as the signal to build a new thread.
 */
package com.evlerio.mdnssd.listener.discovery;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;

/**
 * UPNP discovery.
 */
public final class UpnpDiscovery implements DiscoveryControl {
    /**
     * The tag for log.
     */
    public final String logTag = this.getClass().getName();

    /**
     * May be null; deviceAdded checks for that before reporting.
     */
    DeviceListener callback = null;

    ControlPoint controlPoint = null;

    private HandlerThread discoveryThread = null;
    /**
     * Null means no discovery thread is running. start, stop and restart read and set it while
     * holding this object's lock.
     */
    public Handler handler = null;

    private DeviceChangeListener deviceListener = new DeviceChangeListener() {
        @Override
        public void deviceRemoved(Device dev) {
            new StringBuilder("device Added:").append(UpnpDiscovery.extractHost(dev.getLocation()));
            new StringBuilder().append(dev.getManufactureURL());
            dev.getModelName();
            if (dev.getManufactureURL().startsWith("http://www.vendor.example/")) {
                new ServiceEndpoint(
                        UpnpDiscovery.extractHost(dev.getLocation()), 6088);
            }

        }

        @Override
        public void deviceAdded(Device dev) {
            new StringBuilder("device Added:").append(UpnpDiscovery.extractHost(dev.getLocation()));
            new StringBuilder().append(dev.getManufactureURL());
            dev.getModelName();
            if (dev.getManufactureURL().startsWith("http://www.vendor.example/")) {
                // The host comes from the device's location URL. The port is always 6087, whatever
                // port the location names.
                ServiceEndpoint endPoint = new ServiceEndpoint(
                        UpnpDiscovery.extractHost(dev.getLocation()), 6087);
                if (null != callback) {
                    callback.onDeviceFound(endPoint);
                }
            }
        }
    };

    private UpnpDiscovery(DeviceListener callback) {
        this.callback = callback;
        discoveryThread = new HandlerThread("UpnpDiscoveryThread");
        controlPoint = new ControlPoint();
        controlPoint.addDeviceChangeListener(deviceListener);
    }

    private static String extractHost(String location) {
        Pattern pattern = Pattern.compile("http://(.+?):");
        Matcher matcher = pattern.matcher(location);
        String host = null;
        if (matcher.find()) {
            host = matcher.group(1);
        }
        return host;
    }

    @Override
    public final void start() {
        synchronized (this) {
            if (null == handler) {
                // A HandlerThread can be started only once. After a stop or failure the old thread
                // is no longer NEW, so a fresh one replaces it. The first start uses the thread
                // made in the constructor.
                if (discoveryThread.getState() != Thread.State.NEW) {
                    discoveryThread = new HandlerThread("UpnpDiscoveryThread");
                }
                discoveryThread.start();
                // getLooper blocks until the new thread has prepared its looper, so the handler is
                // bound to that thread.
                handler = new Handler(discoveryThread.getLooper());
            }

            // Posted even when a handler already existed, so a second start queues another control
            // point start and search.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        controlPoint.start();
                        controlPoint.search("upnp:rootdevice");
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Quitting ends the thread, and clearing the handler makes the next start
                        // build a new one.
                        UpnpDiscovery.this.handler.getLooper().quit();
                        UpnpDiscovery.this.handler = null;
                    }
                }
            });
        }
    }

    @Override
    public final void stop() {
        synchronized (this) {
            if (null == handler) {
                Log.w(logTag, "mHandler is null");
            } else {
                // Queued behind any work already posted, so the stop runs after it.
                handler.post(new StopTask(this));
            }
        }
    }


    @Override
    public final void restart() {
        synchronized (this) {
            if (null == handler) {
                Log.w(logTag, "mHandler is null");
            } else {
                handler.post(new RestartTask(this));
            }
        }
    }
}
