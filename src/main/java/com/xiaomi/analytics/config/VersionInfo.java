package com.xiaomi.analytics.config;

/** A version "major.minor.build"; parts that are missing or not numbers count as 0. */
public final class VersionInfo {
    public int major;
    public int minor;
    public int build;

    public VersionInfo(String version) {
        String[] parts = version.split("\\.");
        int[] values = new int[3];
        for (int i = 0; i < parts.length && i < 3; i++) {
            try {
                values[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException ignore) {
            }
        }
        major = values[0];
        minor = values[1];
        build = values[2];
    }
}
