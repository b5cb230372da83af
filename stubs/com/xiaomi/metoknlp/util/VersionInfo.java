package com.xiaomi.metoknlp.util;

/**
 * Stand-in for the location SDK's version: the version this stand-in reports.
 */
public final class VersionInfo {
    private VersionInfo() {
    }

    public static String getVersion() {
        return "1.0";
    }
}
