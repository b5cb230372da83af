/*
 * Finds the device's local IP address and the Wi-Fi BSSID, and looks up a peer's MAC address in
 * the kernel ARP table. getIpAddress is the main entry point. It asks ConnectivityManager for the
 * active network and picks a helper by network type: the Wi-Fi manager for Wi-Fi, interfaces named
 * eth or usbnet for Ethernet, and the first non-loopback IPv4 address for any other type. When
 * nothing is active but a hotspot is on, it scans the wlan0, eth0 and ap0 interfaces instead. The
 * class keeps no state besides a log tag, and every lookup is done again on each call.
 */
package com.evlerio.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class NetworkUtils {

    private static String TAG = "DKNetworkUtils";
    /**
     * Reads the connected flag of the Wi-Fi network through the legacy getNetworkInfo(TYPE_WIFI)
     * lookup, whatever network is currently active.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    private static boolean isWifiActive(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected;

        // Wi-Fi counts only when some network is active and connected and the Wi-Fi network itself
        // is in CONNECTED state, so a connected mobile link on its own gives false.
        if (null != connManager &&null != connManager.getActiveNetworkInfo() &&
                connManager.getActiveNetworkInfo().isConnected()) {
            NetworkInfo.State mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            isConnected = NetworkInfo.State.CONNECTED == mobile;
        } else {
            isConnected = false;
        }
        return isConnected;
    }

    private static String getWifiIp(Context context) {
        String result = null;
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The radio is read only while it is enabled; otherwise null is returned. getIpAddress
        // returns the IPv4 address as an int with the lowest byte first, so each octet is shifted
        // out from the low end.
        if (null != wm && WifiManager.WIFI_STATE_ENABLED == wm.getWifiState()) {
            WifiInfo info = wm.getConnectionInfo();
            int ip = info.getIpAddress();
            // For example, 0x0101A8C0 gives 0xC0=192, 0xA8=168, 0x01=1 and 0x01=1, which is
            // 192.168.1.1. The & 0xFF after each shift also drops sign bits, so a last octet above
            // 127 (a negative int) still prints correctly.
            result = String.format("%d.%d.%d.%d", (ip & 0xFF), (ip >> 8 & 0xFF), (ip >> 16 & 0xFF),
                    (ip >> 24 & 0xFF));
        }
        return result;
    }

    // Check Wifi AP is enabled.
    private static boolean isHotspotEnabled(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // isWifiApEnabled is looked up by reflection because it is not in the public
            // WifiManager API. If the lookup or the call throws, the stack trace is printed and
            // false is returned.
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean)method.invoke(wifiManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static InetAddress pickInterfaceAddress() {
        InetAddress result = null;

        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresss = networkInterface.getInetAddresses();
                while (addresss.hasMoreElements()) {
                    InetAddress inetAddress = addresss.nextElement();
                    // Every non-loopback address on an interface whose display name contains
                    // wlan0, eth0 or ap0 overwrites result. The last match in enumeration order
                    // therefore wins, and that match may be an IPv6 address.
                    if (!inetAddress.isLoopbackAddress() &&
                            (networkInterface.getDisplayName().contains("wlan0") ||
                            networkInterface.getDisplayName().contains("eth0") ||
                            networkInterface.getDisplayName().contains("ap0"))) {
                        result = inetAddress;
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("Interface Name ").append(networkInterface.getDisplayName());
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Stays null when no interface matches or when enumeration throws a SocketException.
        return result;
    }

    /**
     * Returns the hardware address of the first interface that has one and whose name contains
     * interfaceName, written as lowercase hex with no separators. It returns an empty string when
     * no interface matches or when enumeration fails.
     */
    private static String getInterfaceMac(String interfaceName) {
        StringBuilder macSerial = new StringBuilder();
        try {
            Enumeration<NetworkInterface> nISet = NetworkInterface.getNetworkInterfaces();
            while (nISet.hasMoreElements()) {
                NetworkInterface ni = nISet.nextElement();
                ni.toString();
                // The interface name is lowercased but interfaceName is not, so interfaceName must
                // be passed in lowercase to match.
                if (ni.getName().toLowerCase().contains(interfaceName)) {
                    byte[] macBytes = ni.getHardwareAddress();
                    if (null != macBytes) {
                        for (int i = 0; i < macBytes.length; ++i) {
                            // %1$02x prints each byte as two lowercase hex digits. Java formats a
                            // negative byte as unsigned in hex, so (byte)0xAB prints "ab".
                            macSerial.append(String.format("%1$02x", macBytes[i]));
                        }
                        return macSerial.toString();
                    }
                }

            }
        } catch (SocketException e) {
            Log.e(TAG, e.toString());
        }
        return "";

    }

    /**
     * Returns the BSSID of the current Wi-Fi connection, or null when there is no connection info
     * or no BSSID.
     */
    public static String getWifiBssid(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        String bssid = null;
        if (null != info && null != info.getBSSID()) {
            bssid = info.getBSSID();
        }
        return bssid;
    }

    /**
     * Same low-byte-first conversion as getWifiIp, without the check that Wi-Fi is enabled.
     */
    private static String formatIp(int ip) {
        String result = "";
        result = String.format("%d.%d.%d.%d", (ip & 0xFF), (ip >> 8 & 0xFF), (ip >> 16 & 0xFF),
                (ip >> 24 & 0xFF));
        return result;
    }

    /**
     * Returns the first IPv4 address on the first non-loopback interface whose lowercased name
     * contains usbnet or eth. IPv6 addresses are skipped, and null is returned when nothing
     * matches or enumeration throws.
     */
    private static String getWiredIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                new StringBuilder().append("DisplayName:").append(intf.getDisplayName()).toString();
                new StringBuilder().append("Name:").append(intf.getName()).toString();
                final String name = intf.getName().toLowerCase();
                if (!intf.isLoopback()) {
                    if (name.contains("usbnet") || name.contains("eth")) {
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                                .hasMoreElements();) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            } else if (inetAddress instanceof Inet6Address) {
                                new StringBuilder().append("\tIPv6:")
                                .append(inetAddress.getHostAddress())
                                .toString();
                            } else {
                                Log.w(TAG, "\tinvalid ip");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as getWiredIp but with no name filter: it returns the first IPv4 address on any
     * non-loopback interface, in the order the platform lists them.
     */
    private static String getAnyIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                new StringBuilder().append("DisplayName:").append(intf.getDisplayName()).toString();
                new StringBuilder().append("Name:").append(intf.getName()).toString();
                if (!intf.isLoopback()) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                            .hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        } else if (inetAddress instanceof Inet6Address) {
                            new StringBuilder().append("IPv6:")
                            .append(inetAddress.getHostAddress())
                            .toString();
                        } else {
                            Log.w(TAG, "invalid ip");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
    * find mac/ip from arp table /proc/net/arp
    * returns mac or null
    */
    public static String findMacByIp(final String ip) throws IOException {
        // A null ip returns null at once, without opening the file.
        if (null == ip) {
            return null;
        }
        int retryTimes = 0;
        // Each pass reopens /proc/net/arp, which the kernel builds fresh on every read, so a later
        // pass can see entries added in the meantime. This method can block the calling thread for
        // several seconds.
        while (true) {
            final BufferedReader reader = new BufferedReader(new FileReader(new File(
                    "/proc/net/arp")));
            String line = reader.readLine();
            if (null != line) {
                do {
                    final String[] segs = line.split("[ ]+");
                    //skip the column show
                    if (!segs[0].matches("IP") && ip.equalsIgnoreCase(segs[0])) {
                        new StringBuilder().append("found the mac: ").append(segs[3]).toString();
                        reader.close();
                        return segs[3];
                    }
                    line = reader.readLine();
                } while (null != line);
                reader.close();
                // ++retryTimes > 2 first holds on the third pass, so a non-empty table that lacks
                // the ip is read three times, with two one-second waits, before null is returned.
                if (++retryTimes > 2) {
                    Log.e(TAG, "failed to find mac for ip: " + ip);
                    return null;
                }
            } else {
                // an empty table is read again without counting a retry
                reader.close();
            }
            try {
                Thread.sleep(1000);
            } catch (final InterruptedException e) {
                // Setting the interrupt flag again lets code further up the call stack see the
                // interruption after null is returned.
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    
    /**
     * Returns null when no network is active and no hotspot is on, or when any step throws,
     * because the whole body sits inside one catch.
     */
    public static String getIpAddress(Context context) {
        String result = null;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeConnectivity = connManager.getActiveNetworkInfo();
            if ((null != activeConnectivity) && (activeConnectivity.isConnected())) {
                // 1. try to get active connectivity
                switch (activeConnectivity.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    result = getWifiIp(context);
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    result = getWiredIp();
                    break;
                default:
                    result = getAnyIp();
                    new StringBuilder().append("Unknown active connectivity: ")
                    .append(activeConnectivity.getType())
                    .append(" ip: ")
                    .append(result)
                    .toString();
                    break;
                }
            } else if (isHotspotEnabled(context)) {
                final InetAddress add = pickInterfaceAddress();
                result = add.toString().replace("/", "");
            } else {
                Log.e(TAG, "There is no activeConnectivity");
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return result;
    }

}
