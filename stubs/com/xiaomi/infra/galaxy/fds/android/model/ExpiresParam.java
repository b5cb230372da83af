package com.xiaomi.infra.galaxy.fds.android.model;

/**
 * Stand-in for the file storage SDK's upload parameter: when the stored object expires (epoch
 * milliseconds).
 */
public class ExpiresParam {
    public final long expires;

    public ExpiresParam(long expires) {
        this.expires = expires;
    }
}
