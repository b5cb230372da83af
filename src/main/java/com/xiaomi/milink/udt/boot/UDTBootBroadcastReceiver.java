/*
 * Starts or stops the transmit service through explicit intents in response to boot, launch,
 * factory-test and security-change broadcasts. onReceive tests the action against each constant in
 * turn. Each path that starts the service first reads the cloud_milink_security system setting,
 * fresh on every broadcast. No state is kept between broadcasts.
 */
package com.xiaomi.milink.udt.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.xiaomi.milink.discover.core.UDTDiscoverService;
import com.xiaomi.milink.transmit.core.UDTTransmitService;

public class UDTBootBroadcastReceiver extends BroadcastReceiver {
    private static final String AIRKAN_SECURITY_SETTINGS = "com.xiaomi.mitv.settings.CLOUD_SECURITY_CHANGED";
    private static final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
    private static final String BOOT_ACTION_UDT = "com.xiaomi.milink.action.START_UDTSERVICE";
    private static final String FACTORY_OFF_ACTION = "com.evlerio.action.FACTORY_TEST_OFF";
    private static final String FACTORY_ON_ACTION = "com.evlerio.action.FACTORY_TEST_ON";
    private static final String MITV_AIRKAN_ACTION = "com.xiaomi.milink.action.START_AIRKAN";
    private static final String PACKAGE_NAME = "com.xiaomi.milink.udt";
    private static final String TAG = "UDTBootBroadcastReceiver";

    /**
     * An unset value (default -1) counts as allowed, so only an explicit 0 blocks starting; for
     * example -1, 1 or 2 all return true.
     */
    private boolean checkSecuritySettings(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "cloud_milink_security", -1) != 0;
    }

    private void closeUDTDiscoverService(Context context) {
        Intent intent = new Intent(Intent.ACTION_RUN);
        intent.setClass(context, UDTDiscoverService.class);
        intent.setPackage(PACKAGE_NAME);
        context.stopService(intent);
    }

    /**
     * Naming both the component class and the package makes the stop request target this app's
     * service directly; the action string does not pick the target.
     */
    private void closeUDTTransmitService(Context context) {
        Intent intent = new Intent(Intent.ACTION_RUN);
        intent.setClass(context, UDTTransmitService.class);
        intent.setPackage(PACKAGE_NAME);
        context.stopService(intent);
    }

    private void startUDTDiscoverService(Context context) {
        Intent intent = new Intent(Intent.ACTION_RUN);
        intent.setClass(context, UDTDiscoverService.class);
        intent.setPackage(PACKAGE_NAME);
        context.startService(intent);
    }

    private void startUDTransmitService(Context context) {
        Intent intent = new Intent(Intent.ACTION_RUN);
        intent.setClass(context, UDTTransmitService.class);
        intent.setPackage(PACKAGE_NAME);
        context.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((intent.getAction().equals(MITV_AIRKAN_ACTION) || intent.getAction().equals(BOOT_ACTION))
                && checkSecuritySettings(context)) {
            startUDTransmitService(context);
        } else if (intent.getAction().equals(BOOT_ACTION_UDT) && checkSecuritySettings(context)) {
            startUDTransmitService(context);
        } else if (intent.getAction().equals(FACTORY_ON_ACTION)) {
            // Factory-test mode stops the service without checking the security setting.
            closeUDTTransmitService(context);
        } else if (intent.getAction().equals(FACTORY_OFF_ACTION) && checkSecuritySettings(context)) {
            // Leaving factory-test mode restarts the service only if the security setting is not
            // 0.
            startUDTransmitService(context);
        } else if (intent.getAction().equals(AIRKAN_SECURITY_SETTINGS)) {
            // 0 stops the service; 1 and 2 start it
            int security = Settings.System.getInt(context.getContentResolver(), "cloud_milink_security", -1);
            // An unset value (-1) or any number other than 0, 1 or 2 matches neither test and
            // leaves the service as it is. checkSecuritySettings would treat those same values as
            // allowed.
            if (security == 0) {
                closeUDTTransmitService(context);
            } else if (security == 1 || security == 2) {
                startUDTransmitService(context);
            }
        } else {
            // This branch is also reached when a known action is blocked by a security value of 0,
            // such as a boot broadcast. So the log does not always mean the action is unknown.
            Log.e(TAG, "Not supported action");
        }
    }
}
