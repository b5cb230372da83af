/*
 * Holds the log tag shared across the SDK.
 */
package com.xiaomi.mitv.social;

public final class SdkConstants {
    public static final String TAG = "SocialSDK";
}
