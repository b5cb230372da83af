/*
 * Application subclass that holds the process-wide protocol version record and, when the process
 * starts, writes it and a build label to the warning log; the other lifecycle callbacks defer to
 * the framework, and low memory also triggers a garbage-collection request.
 */
package com.evlerio.airkan.phone;

import android.app.Application;
import android.content.res.Configuration;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.ProtocolVersion;

/**
 * 
 * Application for Airkan application.
 *
 */
public class AirkanApplication extends Application {
    private final static String TAG = "AirkanApp Phone Service";

    /**
     * protocol information member value.
     */
    static private ProtocolVersion protocolInfo = new ProtocolVersion(
            0x01000300, "Airkan Protocol Version 1.03");

    /**
     * get Protocol Version information.
     * 
     * @return protocol version information
     */
    static public ProtocolVersion getProtocolInfo() {
        // Returns the single static instance created when the class loads, so every caller gets
        // the same object.
        return protocolInfo;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // debug text, not logged
        new StringBuilder("onConfigurationChanged: ").append(config.toString());

        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate() {
        // Logs the version number in hexadecimal, then its description, and then the build label,
        // all before the superclass onCreate runs.
        AirkanLog.logWarning(TAG, "Airkan Protocol version:0x"
                + Integer.toHexString(AirkanApplication.protocolInfo.versionNumber)
                + " desc:" + AirkanApplication.protocolInfo.versionString);
        AirkanLog.logWarning(TAG, "Airkan version: " + "2013-10-10");

        super.onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Requests a collection after the framework's own low-memory handling; the JVM is free to
        // ignore the request.
        System.gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
