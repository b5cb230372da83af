/*
 * Holds the infrared keys for a channel keypad: ten digit keys indexed 0 to 9, plus a digit-change
 * key. PARSER builds an instance from a JSON object whose names are the digit strings and
 * "channel_digit_change". toJson writes back under those same names, skipping any key that is not
 * set.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.keymap;

import java.util.Arrays;
import java.util.List;

import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道相关按键的描述文件
 *
 */
public final class ChannelKeys implements RemoteProfile {

    public static final String KEY_CHANNEL_DIGIT_CHANGE = "channel_digit_change";
    public static final String KEY_NUMBERS = "numbers";

    /**
     * Slot i holds the key for digit i. A slot stays null when the profile has no such digit, and
     * toJson skips null slots.
     */
    IrKey[] digits = new IrKey[10];
    IrKey channelDigitChange;

    public static final RemoteProfile.JsonParser<ChannelKeys> PARSER = new RemoteProfile.JsonParser<ChannelKeys>() {

        @Override
        public ChannelKeys parse(JSONObject keys) {
            ChannelKeys p = new ChannelKeys();
            // Digits are collected in a local array and given to the instance only once the loop
            // ends. A digit missing from the JSON, such as "7", leaves digits[7] null and
            // parseNamed is not called for it.
            IrKey[] digits = new IrKey[10];
            for (int i = 0; i < 10; i++) {
                if (keys.has(String.valueOf(i))) {
                    digits[i] = IrKey.parseNamed(keys, String.valueOf(i));
                }
            }
            p.channelDigitChange = IrKey.parseNamed(keys, KEY_CHANNEL_DIGIT_CHANGE);
            p.digits = digits;
            return p;
        }
    };


    /**
     * Returns the eleven JSON names this profile uses: the digits in order, then the digit-change
     * key.
     */
    private static List<String> keyNames() {
        return Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", KEY_CHANNEL_DIGIT_CHANGE);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The loop is bounded by digits.length, so it follows whatever array parse or setDigits
        // installed.
        for (int i = 0; i < digits.length; i++) {
            if (digits[i] != null) {
                json.put(String.valueOf(i), digits[i].toJson());
            }
        }
        if (channelDigitChange != null) {
            json.put(KEY_CHANNEL_DIGIT_CHANGE, channelDigitChange.toJson());
        }
        return json;
    }

    private void setDigits(IrKey[] digits) {
        this.digits = digits;
    }

    private IrKey[] getDigits() {
        return digits;
    }

    private void setChannelDigitChange(IrKey channelDigitChange) {
        this.channelDigitChange = channelDigitChange;
    }

    private IrKey getChannelDigitChange() {
        return channelDigitChange;
    }
}
