package com.xiaomi.ai.utils;

import android.content.Context;
import android.provider.Settings;

import com.xiaomi.ai.mibrain.MibrainUtils;

/**
 * Stand-in for the speech SDK's device-id helper: the phone's Android id, sent only as its SHA-1.
 */
final class IdHelper {
    private IdHelper() {
    }

    static String read(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    static String encode(String id) {
        return MibrainUtils.sha1(id.getBytes());
    }
}
