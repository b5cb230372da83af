package com.xiaomi.infra.galaxy.fds.android.b;

/**
 * Stand-in for the file storage SDK's client exception.
 */
public class a_2 extends Exception {
    public a_2(String message, Throwable cause) {
        super(message, cause);
    }
}
