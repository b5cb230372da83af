package com.xiaomi.f.g;

/**
 * Stand-in for the phone-number SDK's logger factory: one shared logger.
 */
public final class LoggerFactory {
    private static final Logger2 INSTANCE = new Logger2();

    private LoggerFactory() {
    }

    public static Logger2 getInstance() {
        return INSTANCE;
    }
}
