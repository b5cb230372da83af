package com.xiaomi.infra.galaxy.fds.android;

import com.xiaomi.infra.galaxy.fds.android.a.c_2;

/**
 * Stand-in for the file storage SDK's client configuration: holds the credential the client
 * signs in with.
 */
public class a_2 {
    c_2 credential;

    public void a(c_2 credential) {
        this.credential = credential;
    }
}
