package com.xiaomi.ai.mibrain;

/**
 * Stand-in for the speech SDK's sign-in storage callbacks: the sign-in code and the data kept
 * under a key.
 */
public interface MibrainOauthManagerCallbacks {
    String getOauthCode();

    String getOauthData(String key);

    boolean putOauthData(String key, String value);
}
