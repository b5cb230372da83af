package com.xiaomi.ai.mibrain;

/**
 * Stand-in for the speech SDK's native library, which can't load here: it keeps the log hook
 * that its native log lines would go to, and no native code writes any.
 */
public final class Mibrainsdk {
    public static final int MIBRAIN_DEBUG_LEVEL_DEBUG = 0;
    public static final int MIBRAIN_DEBUG_LEVEL_WARNING = 1;

    private static volatile MibrainsdkLogHook logHook;

    private Mibrainsdk() {
    }

    public static void setMibrainsdkLogHook(MibrainsdkLogHook hook) {
        logHook = hook;
    }

    public interface MibrainsdkLogHook {
        void onLog(int level, String message);
    }
}
