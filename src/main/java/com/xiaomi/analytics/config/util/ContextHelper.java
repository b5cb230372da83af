package com.xiaomi.analytics.config.util;

import android.content.Context;

public final class ContextHelper {
    /** The application context where there is one, else the context itself. */
    public static Context getApplicationContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
