package com.hzy.tvmao;

/** Stand-in for the Kookong IR SDK's environment (vendor SDK, not served): the vendor the SDK runs for. */
public final class AppEnv {
    public static String vendor = "";

    private AppEnv() {
    }
}
