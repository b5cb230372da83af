package com.evlerio.airkan.common;

/**
 * Reads the TXT record a TV box announces over mDNS. The record is kept as a string of entries,
 * each a char holding the entry's length followed by "key=value" (mac=..., tcp=6093, ...).
 * Keys: mac, apmac, amac, platform, rpid, remoteid, sn, photo, width, height, operator, wol,
 * voice, miversion, pversion, version (hex) and version_desc.
 */
public final class MdnsExtraData {
    private static final String TAG = "MdnsExtraData";

    public String macAddress = null;
    public String apMac = null;
    public String amacAddress = null;
    public int platformId = -1;
    public int rpId = -1;
    public String remoteId = null;
    public String serialNumber = null;
    public int photoPort = 0;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int operator = 0;
    public int wolMode = 0;
    public int voiceVersion = 0;
    public String miVersion = null;
    public String protocolVersion = null;
    public ProtocolVersion protocol = null;

    /**
     * Returns false for a null or empty text or an entry whose length runs past the end; the
     * fields read before that keep their values.
     */
    public boolean parseExtraData(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        int versionNumber = -1;
        String versionString = null;
        int i = 0;
        while (i < text.length()) {
            int length = text.charAt(i);
            if (i + 1 + length > text.length()) {
                AirkanLog.logWarning(TAG, "bad extra data entry at " + i);
                return false;
            }
            String entry = text.substring(i + 1, i + 1 + length);
            i += 1 + length;
            int eq = entry.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = entry.substring(0, eq);
            String value = entry.substring(eq + 1);
            try {
                switch (key) {
                    case "mac": macAddress = value; break;
                    case "apmac": apMac = value; break;
                    case "amac": amacAddress = value; break;
                    case "platform": platformId = Integer.parseInt(value); break;
                    case "rpid": rpId = Integer.parseInt(value); break;
                    case "remoteid": remoteId = value; break;
                    case "sn": serialNumber = value; break;
                    case "photo": photoPort = Integer.parseInt(value); break;
                    case "width": screenWidth = Integer.parseInt(value); break;
                    case "height": screenHeight = Integer.parseInt(value); break;
                    case "operator": operator = Integer.parseInt(value); break;
                    case "wol": wolMode = Integer.parseInt(value); break;
                    case "voice": voiceVersion = Integer.parseInt(value); break;
                    case "miversion": miVersion = value; break;
                    case "pversion": protocolVersion = value; break;
                    case "version": versionNumber = (int) Long.parseLong(value, 16); break;
                    case "version_desc": versionString = value; break;
                    default: break;
                }
            } catch (NumberFormatException e) {
                AirkanLog.logWarning(TAG, "bad value of " + key + ": " + value);
            }
        }
        if (versionNumber != -1) {
            protocol = new ProtocolVersion(versionNumber, versionString != null ? versionString : "");
        }
        return true;
    }
}
