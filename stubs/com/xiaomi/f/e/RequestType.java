package com.xiaomi.f.e;

/**
 * Stand-in for the phone-number SDK's request kinds. A higher priority asks more of the source:
 * the cached number, the line number, a number verified by SMS.
 */
public enum RequestType {
    CACHE(0),
    LINE_NUMBER(1),
    SMS_VERIFY(2);

    public final int priority;

    RequestType(int priority) {
        this.priority = priority;
    }
}
