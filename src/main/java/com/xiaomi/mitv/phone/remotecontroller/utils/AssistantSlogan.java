package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

/** The TV assistant's slogan that the server last gave (shown where the assistant is offered). */
public final class AssistantSlogan {
    private static final String PREFS = "assistant_slogan";

    public static void save(String slogan) {
        XMRCApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("desc", slogan).apply();
    }
}
