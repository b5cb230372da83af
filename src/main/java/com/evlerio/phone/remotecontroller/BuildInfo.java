/*
 * Holds fixed build constants for the remote controller package: release build type, debugging
 * off, distribution channel, and version code and name.
 */
package com.evlerio.phone.remotecontroller;

public final class BuildInfo {
    public static final String PACKAGE_NAME = "com.evlerio.phone.remotecontroller";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final String CHANNEL = "acme";

    public static final int VERSION_CODE = 575;

    public static final String VERSION_NAME = "5.7.5";
}
