/*
 * Turns JSON objects whose keys are button names and whose values are IR code strings into IrKey
 * objects, key maps and air-conditioner profiles. The public entry points parseKeyList and
 * parseRemoteData switch on controllerId. For id 3 they take the parseAcCodes path, which looks up
 * a fixed grid of names built from AC_PREFIXES, the mode suffixes and AC_TEMPERATURES; other ids
 * walk every JSON key. Both paths call parseKey for each entry, which wraps the code in an
 * ExtendedCode, attaches any "<key>_r" companion as the reverse code and rewrites the key name
 * into its stored form. The class holds no mutable state, and every method is static.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.remote2;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.ExtendedCode;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.profiles.AcProfile;
import com.xiaomi.mitv.phone.remotecontroller.ir.profiles.KeyMapProfile;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.AirConditionerRemote;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.VendorRemote;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ZipMatchParser {

    public final static String PREVIOUS = "previous";
    public final static String NEXT = "next";
    public final static String PLAY = "play";
    public final static String DISPLAY = "display";
    public final static String ON = "on";
    public final static String OFF = "off";
    public final static String OPEN = "open";
    public final static String CLOSE = "close";
    public final static String COMPUTER = "computer";
    public final static String VIDEO = "video";
    public final static String SIGNAL = "signal";
    public final static String FOCUS_UP = "focus+";
    public final static String FOCUS_DOWN = "focus-";
    public final static String PICTURE_UP = "pic+";
    public final static String PICTURE_DOWN = "pic-";
    public final static String AUTO = "auto";
    public final static String PAUSE = "pause";

    public final static String LIGHTNESS = "lightness";
    public final static String POWER_OFF = "poweroff";
    public final static String FAN_SPEED = "fanspeed";

    public final static String FAN_SPEED_UP = "fanspeed+";
    public final static String FAN_SPEED_DOWN = "fanspeed-";
    public final static String TIMER = "timer";
    public final static String MODE = "mode";
    public final static String OSCILLATION = "oscillation";
    /**
     * Appended to a key name to find that key's reverse code: "ok" pairs with "ok_r". parseKeyList
     * skips keys with this ending so they don't appear as separate entries.
     */
    public final static String REMOTE_SUFFIX = "_r";

    public final static String LAMP = "lamp";
    public final static String ANION = "anion";


    // AC Code
    public final static String[] DIGIT_KEYS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /**
     * Index i of this array is the first index of every AC code array, so each array filled from
     * it needs four slots per row.
     */
    public final static String[] AC_PREFIXES = {"a", "1", "2", "3"};
    /**
     * Fifteen values from 16 to 30, so column j holds temperature 16 + j; for example, j = 8 is
     * "24".
     */
    public final static String[] AC_TEMPERATURES = {"16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"};
    public final static String AC_SUFFIX_A = "a";
    public final static String AC_SUFFIX_D = "d";
    public final static String AC_SUFFIX_W = "w";
    public final static String AC_SUFFIX_R = "r";
    public final static String AC_SUFFIX_H = "h";

    public final static String POWER_CODE = "power";
    public final static String POWER_OFF_CODE = "poweroff";
    public final static String MODE_CODE = "mode";
    public final static String FOUR_HOURS = "4h";
    public final static String EIGHT_HOURS = "8h";

    public final static String MULTICOLOR = "multicolor";
    public final static String SHUTTER = "shutter";

    // KeyMap
    public final static String VOLUME_UP = "vol+";
    public final static String VOLUME_DOWN = "vol-";
    public final static String CHANNEL_UP = "ch+";
    public final static String CHANNEL_DOWN = "ch-";
    public final static String LEFT = "left";
    public final static String RIGHT = "right";
    public final static String UP = "up";
    public final static String DOWN = "down";
    public final static String OK = "ok";
    public final static String MENU = "menu";
    public final static String BACK = "back";
    public final static String PAUSE_CODE = "pause";
    public final static String EXIT = "exit";
    public final static String STB_POWER = "stbpower";
    public final static String GUIDE = "guide";
    public final static String BOOT = "boot";
    public final static String POWER = "power";
    public final static String AV_TV_UPPER = "AV/TV";
    public final static String AV_TV = "av/tv";
    public final static String SIGNAL_CODE = "signal";
    public final static String MUTE = "mute";
    public final static String STOP = "stop";
    public final static String REWIND = "rew";
    public final static String CANCEL = "cancel";
    public final static String FAST_FORWARD = "ff";

    // KeyMap
    private static KeyMapProfile parseKeyMap(JSONObject jsonObject) {
        // Adds one entry per JSON key under the name parseKey gives it. Keys ending in "_r" are
        // not skipped here, so "ok_r" becomes its own entry named "ok_r". Keys that map to one
        // name, such as "power" and "stbpower", both reach addKey under "power".
        KeyMapProfile keyMapProfile = new KeyMapProfile();
        Iterator iterator = jsonObject.keys();
        IrKey irKey;
        String key;
        while (iterator.hasNext()) {
            key = iterator.next().toString();
            irKey = parseKey(jsonObject, key);
            keyMapProfile.addKey(irKey.name, irKey);
        }

        return keyMapProfile;
    }

    /**
     * Returns null when the key is absent, or when reading its value throws a JSONException, which
     * is printed first. Otherwise it returns an IrKey built from 101, the wrapped code and -1,
     * with the name set in two passes. The first switch maps the JSON key to a number, and the
     * second maps that number to the stored name. A key that matches no case keeps its own name,
     * so "ar16" stays "ar16".
     */
    private static IrKey parseKey(JSONObject jsonObject, final String key) {
        String code;
        String keyName = key;
        // Stays -1 unless the first switch matches; the IrKey below is constructed with this -1,
        // and the number chosen later only decides the name.
        int keyCode = -1;
        if (!jsonObject.has(keyName)) {
            return null;
        }

        try {
            code = jsonObject.getString(keyName);
            IrKey irKey = new IrKey(101, createRemoteValue(code), keyCode);
            // The reverse code is optional, and reverseCode is set only when a "<key>_r" entry
            // exists.
            if (jsonObject.has(appendRemoteSuffix(keyName))) {
                // has R Key
                String reverseCode = jsonObject.getString(appendRemoteSuffix(keyName));
                irKey.reverseCode = createRemoteValue(reverseCode);
            }

            // Case labels compare exact strings, so names in other case such as "OK" or "VOL+"
            // match nothing. "AV/TV" and "av/tv" each have their own case.
            switch (keyName) {
                case VOLUME_UP:
                    keyCode = 1;
                    break;
                case VOLUME_DOWN:
                    keyCode = 2;
                    break;
                case CHANNEL_UP:
                    keyCode = 3;
                    break;
                case CHANNEL_DOWN:
                    keyCode = 4;
                    break;
                case OK:
                    keyCode = 5;
                    break;
                case MENU:
                    keyCode = 11;
                    break;
                case LEFT:
                    keyCode = 9;
                    break;
                case RIGHT:
                    keyCode = 10;
                    break;
                case UP:
                    keyCode = 7;
                    break;
                case DOWN:
                    keyCode = 8;
                    break;
                case BACK:
                    keyCode = 6;
                    break;
                case EXIT:
                    keyCode = 22;
                    break;
                case POWER:
                    keyCode = 0;
                    break;
                case STB_POWER:
                    keyCode = 23;
                    break;
                // Both "on" and "open" exist: "on" maps to 29 and "open" to 40, which the second
                // switch turns into "onSpecial" and "on" respectively.
                case ON:
                    keyCode = 29;
                    break;
                case OFF:
                    keyCode = 30;
                    break;
                case GUIDE:
                    keyCode = 24;
                    break;
                case BOOT:
                    keyCode = 25;
                    break;
                case AV_TV_UPPER:
                    keyCode = 26;
                    break;
                case AV_TV:
                    keyCode = 27;
                    break;
                case MUTE:
                    keyCode = 28;
                    break;
                case STOP:
                    keyCode = 31;
                    break;
                case REWIND:
                    keyCode = 32;
                    break;
                case FAST_FORWARD:
                    keyCode = 33;
                    break;
                case CANCEL:
                    keyCode = 34;
                    break;
                case PAUSE_CODE:
                    keyCode = 35;
                    break;
                case PREVIOUS:
                    keyCode = 36;
                    break;
                case NEXT:
                    keyCode = 37;
                    break;
                case PLAY:
                    keyCode = 38;
                    break;
                case DISPLAY:
                    keyCode = 39;
                    break;
                case OPEN:
                    keyCode = 40;
                    break;
                case CLOSE:
                    keyCode = 41;
                    break;
                case COMPUTER:
                    keyCode = 42;
                    break;
                case VIDEO:
                    keyCode = 43;
                    break;
                case SIGNAL:
                    keyCode = 44;
                    break;
                case FOCUS_UP:
                    keyCode = 45;
                    break;
                case FOCUS_DOWN:
                    keyCode = 46;
                    break;
                case PICTURE_UP:
                    keyCode = 47;
                    break;
                case PICTURE_DOWN:
                    keyCode = 48;
                    break;
                case AUTO:
                    keyCode = 49;
                    break;
                case LIGHTNESS:
                    keyCode = 50;
                    break;
                case FAN_SPEED:
                    keyCode = 51;
                    break;
                case FAN_SPEED_UP:
                    keyCode = 52;
                    break;
                case FAN_SPEED_DOWN:
                    keyCode = 53;
                    break;
                case TIMER:
                    keyCode = 54;
                    break;
                case MODE:
                    keyCode = 55;
                    break;
                case OSCILLATION:
                    keyCode = 56;
                    break;
                // The lamp key gets its own number, 57, but the second switch names it LIGHTNESS,
                // the same name the "lightness" key gets.
                case LAMP:
                    keyCode = 57;
                    break;
                case ANION:
                    keyCode = 58;
                    // Adds a second mapping, for the humidity, wind and auto rows the other keys
                    // do not cover.
                    break;
                // 数字键
                case "0":
                    // Digits map to 12 to 21 in order, so digit d gives 12 + d; "7" gives 19.
                    keyCode = 12;
                    break;
                case "1":
                    keyCode = 13;
                    break;
                case "2":
                    keyCode = 14;
                    break;
                case "3":
                    keyCode = 15;
                    break;
                case "4":
                    keyCode = 16;
                    break;
                case "5":
                    keyCode = 17;
                    break;
                case "6":
                    keyCode = 18;
                    break;
                case "7":
                    keyCode = 19;
                    break;
                case "8":
                    keyCode = 20;
                    break;
                case "9":
                    keyCode = 21;
                    break;
            }

            // Several numbers share a name here: 0 and 23 both give "power", 26 and 27 both give
            // "input", and 50 and 57 both give "lightness". A keyCode of -1 matches no case and
            // keeps the JSON key unchanged.
            switch (keyCode) {
                case 12:
                    keyName = "0";
                    break;
                case 13:
                    keyName = "1";
                    break;
                case 14:
                    keyName = "2";
                    break;
                case 15:
                    keyName = "3";
                    break;
                case 16:
                    keyName = "4";
                    break;
                case 17:
                    keyName = "5";
                    break;
                case 18:
                    keyName = "6";
                    break;
                case 19:
                    keyName = "7";
                    break;
                case 20:
                    keyName = "8";
                    break;
                case 21:
                    keyName = "9";
                    break;
                case 4:
                    keyName = CHANNEL_DOWN;
                    break;
                case 3:
                    keyName = CHANNEL_UP;
                    break;
                case 11:
                    keyName = MENU;
                    break;
                case 6:
                    keyName = BACK;
                    break;
                case 22:
                    keyName = EXIT;
                    break;
                case 7:
                    keyName = UP;
                    break;
                case 8:
                    keyName = DOWN;
                    break;
                case 9:
                    keyName = LEFT;
                    break;
                case 10:
                    keyName = RIGHT;
                    break;
                case 5:
                    keyName = OK;
                    break;
                case 24:
                    keyName = GUIDE;
                    break;
                case 0:
                    keyName = POWER;
                    break;
                case 23:
                    keyName = POWER;
                    break;
                case 29:
                    keyName = "onSpecial";
                    break;
                case 30:
                    keyName = "offSpecial";
                    break;
                case 25:
                    keyName = BOOT;
                    break;
                case 26:
                    keyName = "input";
                    break;
                case 27:
                    keyName = "input";
                    break;
                case 28:
                    keyName = MUTE;
                    break;
                case 2:
                    keyName = VOLUME_DOWN;
                    break;
                case 1:
                    keyName = VOLUME_UP;
                    break;
                case 31:
                    keyName = STOP;
                    break;
                // Some names change case or spelling from the JSON key: "rew" becomes "REW", "ff"
                // becomes "FF", "previous" becomes "prev", "fanspeed+" becomes "wind_speed_up" and
                // "mode" becomes "MODE".
                case 32:
                    keyName = "REW";
                    break;
                case 33:
                    keyName = "FF";
                    break;
                case 34:
                    keyName = CANCEL;
                    break;
                case 35:
                    keyName = PAUSE;
                    break;
                case 36:
                    keyName = "prev";
                    break;
                case 37:
                    keyName = NEXT;
                    break;
                case 38:
                    keyName = PLAY;
                    break;
                case 39:
                    keyName = DISPLAY;
                    break;
                case 40:
                    keyName = ON;
                    break;
                case 41:
                    keyName = OFF;
                    break;
                case 42:
                    keyName = COMPUTER;
                    break;
                case 43:
                    keyName = VIDEO;
                    break;
                case 44:
                    keyName = SIGNAL;
                    break;
                case 45:
                    keyName = FOCUS_UP;
                    break;
                case 46:
                    keyName = FOCUS_DOWN;
                    break;
                case 47:
                    keyName = PICTURE_UP;
                    break;
                case 48:
                    keyName = PICTURE_DOWN;
                    break;
                case 49:
                    keyName = AUTO;
                    break;
                case 50:
                    keyName = LIGHTNESS;
                    break;
                case 51:
                    keyName = FAN_SPEED;
                    break;
                case 52:
                    keyName = "wind_speed_up";
                    break;
                case 53:
                    keyName = "wind_speed_down";
                    break;
                case 54:
                    keyName = TIMER;
                    break;
                case 55:
                    keyName = "MODE";
                    break;
                case 56:
                    keyName = OSCILLATION;
                    break;
                case 57:
                    keyName = LIGHTNESS;
                    break;
                case 58:
                    keyName = ANION;
                    break;
            }
            irKey.name = keyName;
            return irKey;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps a raw code string with an empty second argument. Both the main code and the reverse
     * code of each key built by parseKey come from here.
     */
    private static ExtendedCode createRemoteValue(String code) {
        return new ExtendedCode(code, "");
    }

    /**
     * Returns null, not an empty list, for a null or empty object. For controllerId 3 the entries
     * come from the AC profile's buildKeyList; for any other id, each top-level key that doesn't
     * end in "_r" adds one entry, in names() order.
     */
    public static List<IrKey> parseKeyList(int controllerId, JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) return null;

        List<IrKey> keyList = new ArrayList<>();
        if (controllerId == 3) {
            AirConditionerRemote remoteProfile = parseAcCodes(jsonObject);
            List<IrKey> irKeys = remoteProfile.buildKeyList();
            keyList.addAll(irKeys);
        } else {
            try {
                JSONArray jsonArray = jsonObject.names();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String key = jsonArray.getString(i);
                    // handle R Key
                    if (key.endsWith(REMOTE_SUFFIX) ) {
                        continue;
                    }
                    // The key comes from names(), so it is present, and null comes back only if
                    // reading its value throws.
                    IrKey irKey = parseKey(jsonObject, key);
                    // make map power to shutter
                    if (controllerId == 13 && ZipMatchParser.POWER.equals(key)) {
                        // The check looks at the JSON key, so only "power" is renamed; "stbpower"
                        // also ends up named "power" but is not turned into shutter.
                        irKey.name = ZipMatchParser.SHUTTER;
                    }
                    keyList.add(irKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return keyList;
    }

    /**
     * Switches on controllerId the same way parseKeyList does but returns the whole profile: an
     * AirConditionerRemote for id 3, a VendorRemote for any other id, or null for a null or empty
     * object.
     */
    public static RemoteProfile parseRemoteData(int controllerId, JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) return null;
        if (controllerId == 3) {
            return parseAcCodes(jsonObject);
        } else {
            return parseKeyedRemoteData(jsonObject);
        }
    }

    private static VendorRemote parseKeyedRemoteData(JSONObject jsonObject) {
        // Unlike parseKeyList, this path keeps "_r" keys as entries and does not rename power to
        // shutter for controller 13.
        VendorRemote vendorRemote = new VendorRemote(1001);
        KeyMapProfile keyMapProfile = new KeyMapProfile();
        Iterator iterator = jsonObject.keys();
        IrKey irKey;
        String key;
        while (iterator.hasNext()) {
            key = iterator.next().toString();
            irKey = parseKey(jsonObject, key);
            keyMapProfile.addKey(irKey.name, irKey);
        }

        vendorRemote.keyMap = keyMapProfile;
        return vendorRemote;
    }

    private static String appendRemoteSuffix(String key) {
        return key + REMOTE_SUFFIX;
    }

    /**
     * Looks up a fixed set of keys and does not walk the JSON: "on", "off", then for each prefix p
     * the keys p+"a", p+"d", p+"w", and p+"r" or p+"h" followed by a temperature. A missing key
     * leaves null in its slot. For example, i = 1 and j = 2 read "1r18" into coolCodes[1][2].
     */
    private static AirConditionerRemote parseAcCodes(JSONObject jsonObject) {
        AirConditionerRemote remoteProfile = new AirConditionerRemote();
        AcProfile acProfile = new AcProfile();
        // Key "on" becomes "onSpecial" inside parseKey, so onCode carries that name, and "off"
        // likewise becomes "offSpecial".
        acProfile.onCode = parseKey(jsonObject, ON);
        acProfile.offCode = parseKey(jsonObject, OFF);

        String key;
        for (int i = 0; i < AC_PREFIXES.length; i++) {
            key = AC_PREFIXES[i] + AC_SUFFIX_A;
            acProfile.autoCodes[i] = parseKey(jsonObject, key);
        }

        // The auto, humidity and wind rows each hold one code per prefix, four in all.
        for (int i = 0; i < AC_PREFIXES.length; i++) {
            key = AC_PREFIXES[i] + AC_SUFFIX_D;
            acProfile.humidityCodes[i] = parseKey(jsonObject, key);
        }

        for (int i = 0; i < AC_PREFIXES.length; i++) {
            key = AC_PREFIXES[i] + AC_SUFFIX_W;
            acProfile.windCodes[i] = parseKey(jsonObject, key);
        }

        for (int i = 0; i < AC_PREFIXES.length; i++) {
            for (int j = 0; j < AC_TEMPERATURES.length; j++) {
                key = AC_PREFIXES[i] + AC_SUFFIX_R + AC_TEMPERATURES[j];
                acProfile.coolCodes[i][j] = parseKey(jsonObject, key);
            }
        }

        for (int i = 0; i < AC_PREFIXES.length; i++) {
            for (int j = 0; j < AC_TEMPERATURES.length; j++) {
                key = AC_PREFIXES[i] + AC_SUFFIX_H + AC_TEMPERATURES[j];
                acProfile.hotCodes[i][j] = parseKey(jsonObject, key);
            }
        }

        // The profile is stored in a new AirConditionerRemote; parseKeyList turns it back into a
        // flat key list through buildKeyList.
        remoteProfile.airConditioner = acProfile;
        return remoteProfile;
    }

    /**
     * Reads the same keys into the same slots as parseAcCodes but returns only the AcProfile, with
     * no AirConditionerRemote around it.
     */
    private static AcProfile parseAcCodesFlat(JSONObject jsonObject) {
        AcProfile acProfile = new AcProfile();
        acProfile.onCode = parseKey(jsonObject, ON);
        acProfile.offCode = parseKey(jsonObject, OFF);

        String key;
        for (int i = 0; i < AC_PREFIXES.length; i++) {
            key = AC_PREFIXES[i] + AC_SUFFIX_A;
            acProfile.autoCodes[i] = parseKey(jsonObject, key);
        }

        for (int i = 0; i < AC_PREFIXES.length; i++) {
            key = AC_PREFIXES[i] + AC_SUFFIX_D;
            acProfile.humidityCodes[i] = parseKey(jsonObject, key);
        }

        for (int i = 0; i < AC_PREFIXES.length; i++) {
            key = AC_PREFIXES[i] + AC_SUFFIX_W;
            acProfile.windCodes[i] = parseKey(jsonObject, key);
        }

        for (int i = 0; i < AC_PREFIXES.length; i++) {
            for (int j = 0; j < AC_TEMPERATURES.length; j++) {
                key = AC_PREFIXES[i] + AC_SUFFIX_R + AC_TEMPERATURES[j];
                acProfile.coolCodes[i][j] = parseKey(jsonObject, key);
            }
        }

        for (int i = 0; i < AC_PREFIXES.length; i++) {
            for (int j = 0; j < AC_TEMPERATURES.length; j++) {
                key = AC_PREFIXES[i] + AC_SUFFIX_H + AC_TEMPERATURES[j];
                acProfile.hotCodes[i][j] = parseKey(jsonObject, key);
            }
        }

        return acProfile;
    }

}
