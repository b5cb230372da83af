/*
 * Holds a static lookup from integer key codes 0 to 41 to the text key names used elsewhere, such
 * as "VOL DOWN" and "CH UP" in RemoteControl. The table is filled once when the class loads.
 */
package co.ralderia.sensy.infrared;

import java.util.HashMap;

public final class KeyMap {
    /**
     * A public, mutable map; callers read it directly by code number.
     */
    public static final HashMap<Integer, String> keyMap = new HashMap<Integer, String>();

    static {
            // Codes 0 to 9 map to single-digit strings, matching the one-character keys that
            // switchChannel sends.
            keyMap.put(0, "0");
            keyMap.put(1, "1");
            keyMap.put(2, "2");
            keyMap.put(3, "3");
            keyMap.put(4, "4");
            keyMap.put(5, "5");
            keyMap.put(6, "6");
            keyMap.put(7, "7");
            keyMap.put(8, "8");
            keyMap.put(9, "9");
            // Names from here on must match the labels the remote data and RemoteControl use,
            // since keys are looked up by exact string.
            keyMap.put(10, "VOL UP");
            keyMap.put(11, "VOL DOWN");
            keyMap.put(12, "VOL MUTE");
            keyMap.put(13, "CH UP");
            keyMap.put(14, "CH DOWN");
            keyMap.put(15, "POWER");
            keyMap.put(16, "SELECT");
            keyMap.put(17, "BACK");
            keyMap.put(18, "EXIT");
            keyMap.put(19, "MENU");
            keyMap.put(20, "INFO");
            keyMap.put(21, "UP");
            keyMap.put(22, "DOWN");
            keyMap.put(23, "LEFT");
            keyMap.put(24, "RIGHT");
            keyMap.put(25, "OK");
            keyMap.put(26, "RED");
            keyMap.put(27, "GREEN");
            keyMap.put(28, "YELLOW");
            keyMap.put(29, "BLUE");
            keyMap.put(30, "PLAY");
            keyMap.put(31, "REWIND");
            keyMap.put(32, "FAST FORWARD");
            keyMap.put(33, "RECORD");
            keyMap.put(34, "PAUSE");
            keyMap.put(35, "STOP");
            keyMap.put(36, "SOURCE");
            keyMap.put(37, "OPTIONS");
            keyMap.put(38, "LANGUAGE");
            keyMap.put(39, "GUIDE");
            keyMap.put(40, "PREVIOUS");
            keyMap.put(41, "NEXT");
    }
}
