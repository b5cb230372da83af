package com.xiaomi.infra.galaxy.fds.android.a;

/**
 * Stand-in for the file storage SDK's credential: the account's storage token and the app id.
 */
public class c_2 {
    public final String token;
    public final String appId;

    public c_2(String token, String appId) {
        this.token = token;
        this.appId = appId;
    }
}
