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
}
