package com.xiaomi.f.d;

import com.xiaomi.f.a.ErrorCode;

/**
 * Stand-in for the phone-number SDK's in-net answer: since when the number is on the network,
 * or why that is unknown.
 */
public final class InNetResult {
    public final ErrorCode errorCode;
    public final long inNetTime;
    public final String phoneNumber;

    public InNetResult(ErrorCode errorCode) {
        this.errorCode = errorCode;
        this.inNetTime = 0;
        this.phoneNumber = null;
    }

    public InNetResult(long inNetTime, String phoneNumber) {
        this.errorCode = ErrorCode.NONE;
        this.inNetTime = inNetTime;
        this.phoneNumber = phoneNumber;
    }
}
