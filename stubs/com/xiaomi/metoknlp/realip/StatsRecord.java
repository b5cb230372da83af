package com.xiaomi.metoknlp.realip;

import java.util.List;

/**
 * Stand-in for the location SDK's report record: the device and Wi-Fi it was made on, the nearby
 * access points and the public address the server saw.
 */
public final class StatsRecord {
    public String model;
    public String version;
    public String macAddress;
    public String bssid;
    public String ssid;
    public String wifiMac;
    public String wifiBssid;
    public List<String> bssidList;
    public String serverOrigin;
    public String displayOrigin;
    public String realIp;
}
