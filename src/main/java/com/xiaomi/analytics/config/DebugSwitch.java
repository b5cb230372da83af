/*
 * Lets broadcasts toggle debug logging and a staging flag while the app runs. The first
 * getInstance call builds the one instance, which keeps the application context and registers a
 * receiver for four actions. Each matching action sets Logger.debugEnabled or the static staging
 * field.
 */
package com.xiaomi.analytics.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.xiaomi.analytics.config.util.ContextHelper;
import com.xiaomi.analytics.config.util.Logger;

public final class DebugSwitch {

    private static final String TAG = "Debugger";

    private static final String ACTION_DEBUG_ON = "com.xiaomi.analytics.intent.DEBUG_ON";
    private static final String ACTION_DEBUG_OFF = "com.xiaomi.analytics.intent.DEBUG_OFF";

    private static final String ACTION_STAGING_ON = "com.xiaomi.analytics.intent.STAGING_ON";
    private static final String ACTION_STAGING_OFF = "com.xiaomi.analytics.intent.STAGING_OFF";

    /**
     * Stays false until a STAGING_ON broadcast arrives; written by the receiver below.
     */
    public static boolean staging = false;

    private static volatile DebugSwitch instance;

    public volatile boolean receiverRegistered = false;
    public Context context;

    private DebugSwitch(Context context) {
        // The receiver field initializer has already run at this point, so register passes a
        // non-null receiver to the stored context.
        this.context = ContextHelper.getApplicationContext(context);
        register();
    }

    /**
     * Being synchronized stops concurrent first calls from building two instances; later calls
     * ignore their context argument.
     */
    public static synchronized DebugSwitch getInstance(Context context) {
        if (instance == null) {
            instance = new DebugSwitch(context);
        }
        return instance;
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();

            // Runs for every non-null intent; an action matching none of the four changes nothing.
            Logger.log(TAG);
            if (ACTION_DEBUG_ON.equals(action)) {
                Logger.debugEnabled = true;
            } else if (ACTION_DEBUG_OFF.equals(action)) {
                Logger.debugEnabled = false;
            } else if (ACTION_STAGING_ON.equals(action)) {
                staging = true;
            } else if (ACTION_STAGING_OFF.equals(action)) {
                staging = false;
            }
        }
    };

    private void register() {
        // Guards against registering the same receiver twice on one context.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();

            filter.addAction(DebugSwitch.ACTION_DEBUG_ON);
            filter.addAction(DebugSwitch.ACTION_DEBUG_OFF);
            filter.addAction(DebugSwitch.ACTION_STAGING_ON);
            filter.addAction(DebugSwitch.ACTION_STAGING_OFF);

            context.registerReceiver(receiver, filter);
        }
    }

    private void unregister() {
        context.unregisterReceiver(receiver);
        receiverRegistered = false;
    }
}
