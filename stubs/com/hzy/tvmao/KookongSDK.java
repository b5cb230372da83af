package com.hzy.tvmao;

/**
 * Stand-in for the IR vendor's SDK facade (not served by any registry): the members the app calls.
 * The EPG stand-in server sends channel numbers in the clear, so decoding hands them back as they are.
 */
public final class KookongSDK {
    private KookongSDK() {
    }

    public static String decodeChannelNum(String number) {
        return number;
    }

    /** The vendor's usage statistics (tune-in, panel switch, panel add): not rebuilt, dropped. */
    public static void statTunein(String mediaId, String matchId, String secret, double longitude, double latitude) {
    }

    public static void statSwitchRemotePannel(String deviceType, String brand, String matchId, String secret,
                                              double longitude, double latitude) {
    }

    public static void statAddRemotePannel(String deviceType, String model, String secret, String matchId,
                                           double longitude, double latitude) {
    }
}
