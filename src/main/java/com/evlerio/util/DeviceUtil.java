/*
 * Static helpers that read device and screen details from a Context: display size in pixels, a
 * two-level screen tier derived from width, the secure Android ID, the wifi MAC address and the
 * telephony device ID. Each call queries the system again, and nothing is cached.
 */
package com.evlerio.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class DeviceUtil {

    public static final String TAG = "DeviceUtil";

    /**
     * Tier values returned by getScreenTier and getScreenTierAlt.
     */
    public static final int TIER_NORMAL = 301;
    public static final int TIER_LARGE = 302;

    private DeviceUtil() {
        // Don't create instance.
    }

    public static int getScreenWidth(final Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static int getScreenHeight(final Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static int getScreenTier(final Context context) {
        // A width of 720 pixels or more gives TIER_LARGE, so a width of 1080 returns 302 and a
        // width of 480 returns 301.
        return getScreenWidth(context) >= 720 ? TIER_LARGE : TIER_NORMAL;
    }

    private static int getScreenTierAlt(final Context context) {
        return getScreenWidth(context) >= 720 ? TIER_LARGE : TIER_NORMAL;
    }

    private static String getAndroidId(final Context context) {
        ContentResolver resolver = context.getContentResolver();
        String androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        return androidId;
    }

    private static String getMacAddress(final Context context) {
        WifiManager manager =
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        // Returns null when the WifiManager gives no connection info.
        if (info != null) {
            return info.getMacAddress();
        } else {
            return null;
        }
    }

    private static String getImei(final Context context) {
        TelephonyManager manager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null when no telephony service is available from the Context.
        if (manager != null) {
            return manager.getDeviceId();
        }
        return null;
    }
}
