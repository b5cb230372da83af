/*
 * Keeps the latest id registered for each play control code 1..16, stored at index code - 1, so
 * that a received id can be mapped back to its code.
 */
package com.evlerio.airkan.protocol;

public final class PlayCtrlIdList {
    private static int[] ids = new int[16];
    private static String tag = "PlayCtrlIDList";

    public static boolean setIdByCode(byte code, int id) {
        if (code > 16 || code <= 0) {
            return false;
        } else {
            ids[code - 1] = id;
            return true;
        }
    }

    private static int getIdByCode(byte code) {
        if (code > 16 || code <= 0) {
            return -1;
        } else {
            return ids[code - 1];
        }
    }

    /**
     * Scans the codes in order and returns the lowest one holding the id, or -1. Slots that were
     * never set hold 0.
     */
    public static byte getCodeById(int id) {
        for (byte i = 0; i < 16; i++) {
            if (ids[i] == id) {
                return (byte)(i + 1);
            }
        }
        return -1;
    }
}
