/*
 * Lazily creates one shared RemoteAccessUtils from a context set beforehand.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.remote;

import android.content.Context;

public final class RemoteAccessHolder {
    private static RemoteAccessUtils instance = null;
    private static Context context;

    public static synchronized RemoteAccessUtils getInstance() {
        if (null == instance) {
            instance = new RemoteAccessUtils(context);
        }
        return instance;
    }

    /**
     * Takes effect only if called before the first getInstance.
     */
    public static void setContext(Context context1) {
        context = context1;
    }
}
