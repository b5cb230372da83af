package com.xiaomi.milink.udt.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Helpers of the UDT services: the device's name and Ethernet port, and IPv4 addresses as ints
 * (first octet in the highest byte).
 */
public final class UDTCommon {
    private UDTCommon() {
    }

    /** The name the user gave the device, else its model. */
    public static String getDeviceName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), "device_name");
        return name != null && !name.isEmpty() ? name : Build.MODEL;
    }

    public static boolean isSupportEthernet() {
        try {
            return NetworkInterface.getByName("eth0") != null;
        } catch (SocketException e) {
            return false;
        }
    }

    /** The MAC of eth0 as aa:bb:cc:dd:ee:ff, or "" without one. */
    public static String getEthernetMac() {
        try {
            NetworkInterface eth = NetworkInterface.getByName("eth0");
            byte[] mac = eth != null ? eth.getHardwareAddress() : null;
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (SocketException e) {
            return "";
        }
    }

    public static int inetAddress2Int(InetAddress address) {
        byte[] b = address.getAddress();
        return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
    }

    /** Null for an address that can't be made. */
    public static InetAddress int2InetAddress(int ip) {
        try {
            return InetAddress.getByAddress(new byte[] {(byte) (ip >> 24), (byte) (ip >> 16), (byte) (ip >> 8), (byte) ip});
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
