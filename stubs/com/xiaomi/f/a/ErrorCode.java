package com.xiaomi.f.a;

/**
 * Stand-in for the phone-number SDK's error codes: the ones the SDK's front end names, with their
 * numeric code.
 */
public enum ErrorCode {
    NONE(0),
    UNKNOW(1),
    SIM_NOT_READY(2);

    public final int code;

    ErrorCode(int code) {
        this.code = code;
    }
}
