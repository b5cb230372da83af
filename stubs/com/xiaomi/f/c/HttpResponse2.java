package com.xiaomi.f.c;

/**
 * Stand-in for the phone-number SDK's HTTP response: status, the redirect target (null when none)
 * and the body.
 */
public final class HttpResponse2 {
    public final int code;
    public final String location;
    public final String body;

    public HttpResponse2(int code, String location, String body) {
        this.code = code;
        this.location = location;
        this.body = body;
    }

    @Override
    public String toString() {
        return "HttpResponse2{code=" + code + ", location=" + location + "}";
    }
}
