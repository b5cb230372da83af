package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

/**
 * The phone's network state: whether it is online or on Wi-Fi, and the Wi-Fi network's name (SSID, as the system gives
 * it, in quotes) and id (BSSID). Shared devices and TVs are remembered by these.
 */
public final class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static WifiInfo wifiInfo() {
        WifiManager wm = (WifiManager) XMRCApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null ? wm.getConnectionInfo() : null;
    }

    /** The SSID as the system gives it (in quotes), or null when there is no Wi-Fi network. */
    public static String getWifiSsid() {
        WifiInfo info = wifiInfo();
        String ssid = info != null ? info.getSSID() : null;
        return ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID) ? null : ssid;
    }

    /** The BSSID, or null when there is no Wi-Fi network. */
    public static String getWifiBssid() {
        WifiInfo info = wifiInfo();
        String bssid = info != null ? info.getBSSID() : null;
        return bssid == null || bssid.equals("02:00:00:00:00:00") ? null : bssid;
    }

    /** The SSID without its quotes, to show. */
    public static String getWifiName() {
        String ssid = getWifiSsid();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getDisplayName() {
        return getWifiName();
    }

    public static String getUserName() {
        return getWifiSsid();
    }

    public static String getUserId() {
        return getWifiBssid();
    }

    public static String getBssid() {
        return getWifiBssid();
    }

    public static String getCurrentBssid() {
        return getWifiBssid();
    }
}
