/*
 * Describes a light remote's infrared keys: power, power-off, mode, 4- and 8-hour timers, a
 * multicolor key and a set of named RGB color keys. PARSER reads each fixed key by its JSON name
 * and copies every entry of the nested "rgb_color" object into a map keyed by color name. toJson
 * writes the same names back, leaving out null keys and an empty color map. powerOn is kept as an
 * alias of power: the parser and both power setters assign the two fields together.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.keymap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 灯光遥控器的描述文件
 *
 */
public final class LightKeys implements RemoteProfile {
    public static final String TYPE = "light";
    private static final String KEY_POWER = "power";
    private static final String KEY_POWER_ON = "poweron";
    private static final String KEY_POWER_OFF = "poweroff";
    private static final String KEY_MODE = "mode";
    private static final String KEY_4H = "4h";
    private static final String KEY_8H = "8h";
    private static final String KEY_MULTICOLOR = "multicolor";
    private static final String KEY_RGB_COLOR = "rgb_color";

    /**
     * After parsing or either power setter, power and powerOn hold the same key. toJson writes
     * only power.
     */
    IrKey power, powerOn, powerOff;
    IrKey mode;
    IrKey timer4h, timer8h;
    IrKey multicolor;
    /**
     * Maps a color name from the "rgb_color" object to its key. It starts as an empty map so that
     * toJson's isEmpty check works on an instance that has not been parsed.
     */
    Map<String, IrKey> rgbColor = new HashMap<String, IrKey>();

    public static final RemoteProfile.JsonParser<LightKeys> PARSER = new RemoteProfile.JsonParser<LightKeys>() {

        @Override
        public LightKeys parse(JSONObject keys) {
            LightKeys p = new LightKeys();
            p.power = IrKey.parseNamed(keys, KEY_POWER);
            // powerOn is not read from "poweron". It is an alias of the power key just parsed.
            p.powerOn = p.power;
            p.powerOff = IrKey.parseNamed(keys, KEY_POWER_OFF);
            p.mode = IrKey.parseNamed(keys, KEY_MODE);
            p.timer4h = IrKey.parseNamed(keys, KEY_4H);
            p.timer8h = IrKey.parseNamed(keys, KEY_8H);
            p.multicolor = IrKey.parseNamed(keys, KEY_MULTICOLOR);
            // parseRgbColor returns an empty map rather than null when "rgb_color" is absent.
            p.rgbColor = parseRgbColor(keys);
            return p;
        }
    };


    private static List<String> keyNames() {
        return Arrays.asList(KEY_POWER, KEY_POWER_OFF, KEY_MODE, KEY_4H, KEY_8H, KEY_MULTICOLOR, KEY_RGB_COLOR);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (power != null) json.put(KEY_POWER, power.toJson());
        if (powerOff != null) json.put(KEY_POWER_OFF, powerOff.toJson());
        if (mode != null) json.put(KEY_MODE, mode.toJson());
        if (timer4h != null) json.put(KEY_4H, timer4h.toJson());
        if (timer8h != null) json.put(KEY_8H, timer8h.toJson());
        if (multicolor != null) json.put(KEY_MULTICOLOR, multicolor.toJson());
        // The null check covers a null map passed to setRgbColor. An empty map produces no
        // "rgb_color" entry at all.
        if ((rgbColor != null) && !rgbColor.isEmpty()) {
            Iterator<Map.Entry<String, IrKey>> rgbColorItr = rgbColor.entrySet().iterator();
            JSONObject colorJson = new JSONObject();
            // colorJson is added to json before it is filled. Because put stores the object
            // reference, the entries added in the loop still appear in the output.
            json.put(KEY_RGB_COLOR, colorJson);
            while (rgbColorItr.hasNext()) {
                Map.Entry<String, IrKey> entry = rgbColorItr.next();
                colorJson.put(entry.getKey(), entry.getValue().toJson());
            }
        }
        return json;
    }

    /**
     * Builds the color map from every name in the nested object. For example,
     * {"rgb_color":{"red":…,"blue":…}} gives a map with keys "red" and "blue". If reading
     * "rgb_color" as an object throws, the exception is printed and the map built so far is
     * returned.
     */
    private static Map<String, IrKey> parseRgbColor(JSONObject profile) {
        Map<String, IrKey> rgb = new HashMap<String, IrKey>();
        if (profile != null && profile.has(KEY_RGB_COLOR)) {
            try {
                JSONObject rgbJson = profile.getJSONObject(KEY_RGB_COLOR);
                Iterator<String> rgbItr = rgbJson.keys();
                while (rgbItr.hasNext()) {
                    String rgbName = rgbItr.next();
                    rgb.put(rgbName, IrKey.parseNamed(rgbJson, rgbName));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rgb;
    }

    /**
     * Setting power also sets powerOn, so the two aliases stay equal.
     */
    private void setPower(IrKey power) {
        this.power = power;
        powerOn = power;
    }

    private IrKey getPower() {
        return power;
    }

    /**
     * Mirror of setPower: assigning powerOn also replaces power, which is the field toJson writes.
     */
    private void setPowerOn(IrKey powerOn) {
        this.powerOn = powerOn;
        power = powerOn;
    }

    private IrKey getPowerOn() {
        return powerOn;
    }

    private void setPowerOff(IrKey powerOff) {
        this.powerOff = powerOff;
    }

    private IrKey getPowerOff() {
        return powerOff;
    }

    private void setMode(IrKey mode) {
        this.mode = mode;
    }

    private IrKey getMode() {
        return mode;
    }

    private void set4h(IrKey timer4h) {
        this.timer4h = timer4h;
    }

    private IrKey get4h() {
        return timer4h;
    }

    private void set8h(IrKey timer8h) {
        this.timer8h = timer8h;
    }

    private IrKey get8h() {
        return timer8h;
    }

    private void setMulticolor(IrKey multicolor) {
        this.multicolor = multicolor;
    }

    private IrKey getMulticolor() {
        return multicolor;
    }

    private void setRgbColor(Map<String, IrKey> rgbColor) {
        this.rgbColor = rgbColor;
    }

    private Map<String, IrKey> getRgbColor() {
        return rgbColor;
    }
}
