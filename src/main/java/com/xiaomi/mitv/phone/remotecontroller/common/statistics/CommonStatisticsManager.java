package com.xiaomi.mitv.phone.remotecontroller.common.statistics;

import android.content.Context;
import android.util.Log;

/**
 * Base of the statistics senders: a message body and its flush. The statistics server is an
 * outside service that is not rebuilt here: flushNow only logs the body.
 */
public class CommonStatisticsManager {
    private static final String TAG = "Statistics";
    protected final Context context;
    protected final boolean mainland;

    public CommonStatisticsManager(Context context, boolean mainland) {
        this.context = context;
        this.mainland = mainland;
    }

    /** The shared instance's constructor: it sends counters only, no message body of its own. */
    public CommonStatisticsManager(Context context, boolean mainland, byte shared) {
        this(context, mainland);
    }

    public String getMessageBody() {
        return "{}";
    }

    public void flushNow() {
        Log.d(TAG, getMessageBody());
    }

    public static String getDeviceId(Context context) {
        return com.xiaomi.mistatistic.sdk.f.a(context);
    }
}
