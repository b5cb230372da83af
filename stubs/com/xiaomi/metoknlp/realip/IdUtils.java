package com.xiaomi.metoknlp.realip;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;

/**
 * Stand-in for the location SDK's device-id helpers: MAC addresses and the current Wi-Fi, as the
 * phone tells them (null when it tells none).
 */
final class IdUtils {
    private IdUtils() {
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    static String getWifiMacAddress(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? null : info.getMacAddress();
    }

    /** The MAC of the wired interface, when the device has one. */
    static String getExtMacAddress(Context context) {
        return interfaceMac("eth0");
    }

    static String getMacAddress(Context context) {
        String mac = interfaceMac("wlan0");
        return mac != null ? mac : getWifiMacAddress(context);
    }

    /** 1: the SSID, 2: the BSSID of the current Wi-Fi. */
    static String getWifiInfo(Context context, int which) {
        WifiInfo info = wifiInfo(context);
        if (info == null) {
            return null;
        }
        return which == 1 ? info.getSSID() : which == 2 ? info.getBSSID() : null;
    }

    private static String interfaceMac(String name) {
        try {
            NetworkInterface nif = NetworkInterface.getByName(name);
            byte[] address = nif == null ? null : nif.getHardwareAddress();
            if (address == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
