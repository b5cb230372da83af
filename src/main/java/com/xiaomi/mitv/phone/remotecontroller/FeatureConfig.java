package com.xiaomi.mitv.phone.remotecontroller;

/** Feature switches that several screens read. */
public final class FeatureConfig {
    private FeatureConfig() {
    }

    public static boolean isShowIrFunction() {
        return AppConfig.isShowIrFunction();
    }
}
