/*
 * Shared constants for analytics configuration: a package name, a default version string, two
 * VersionInfo constants built from version strings, and an empty string.
 */
package com.xiaomi.analytics.config;

public final class AnalyticsConfig {
    public static final String PACKAGE_NAME = "com.miui.analytics";
    public static final String DEFAULT_VERSION = "0.0.0";

    public static final VersionInfo VERSION_1_2 = new VersionInfo("1.2.0");
    public static final VersionInfo VERSION_1_3 = new VersionInfo("1.3.0");
    public static final String EMPTY = "";
}
