/*
 * Stores the infrared codes of an air-conditioner remote and converts them to and from a nested
 * JSON object. On and off each hold one code. The auto, humidity and wind modes hold one code per
 * fan speed. Cool and hot hold one code per fan speed and temperature. Array indexes follow
 * FAN_SPEEDS and TEMPERATURES. toJson writes each non-null code under its speed and temperature
 * names, and CREATOR.parse reads that same shape back into a fresh profile, so both rely on the
 * same name arrays.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.profiles;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空调遥控器profile :
 * on / off: 开关按键
 * auto, humidity, wind: 按风速
 * cool, hot: 按风速和温度(16-30)
 */
public final class AcProfile implements RemoteProfile {
    private static final String ON_KEY = "on";
    private static final String OFF_KEY = "off";
    private static final String AUTO_MODE = "auto";
    private static final String HUMIDITY_MODE = "humidity";
    private static final String WIND_MODE = "wind";
    private static final String COOL_MODE = "cool";
    private static final String HOT_MODE = "hot";

    /**
     * Position in this array is the index used in every per-mode array and the JSON key written
     * for it, e.g. index 2 is stored and read under "medium".
     */
    public static final String[] FAN_SPEEDS = {"auto", "low", "medium", "high"};
    /**
     * MIN_TEMP and MAX_TEMP equal the first and last entries of TEMPERATURES, so temperature t
     * sits at column t - MIN_TEMP, e.g. 24 at column 8.
     */
    public static final int MIN_TEMP = 16;
    public static final int MAX_TEMP = 30;
    public IrKey onCode;
    public IrKey offCode;

    /**
     * Each mode array has FAN_SPEEDS.length slots, and slot i holds the code for FAN_SPEEDS[i]. A
     * null slot means no code and is left out of the JSON.
     */
    public IrKey[] autoCodes = new IrKey[FAN_SPEEDS.length];
    public IrKey[] humidityCodes = new IrKey[FAN_SPEEDS.length];
    public IrKey[] windCodes = new IrKey[FAN_SPEEDS.length];
    // 风速-温度
    public IrKey[][] coolCodes;
    /**
     * Same [fan speed][temperature] layout as coolCodes, allocated in the constructor.
     */
    public IrKey[][] hotCodes;

    /**
     * These strings are the JSON keys for the inner temperature objects: 15 entries, 16 through
     * 30.
     */
    public static final String[] TEMPERATURES = {"16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"};

    /**
     * Allocates both 4 x 15 grids up front so parse can assign cells directly without null checks
     * on the rows.
     */
    public AcProfile () {
        coolCodes = new IrKey[FAN_SPEEDS.length][TEMPERATURES.length];
        hotCodes = new IrKey[FAN_SPEEDS.length][TEMPERATURES.length];
    }

    private void setOnCode(IrKey onCode) {
        this.onCode = onCode;
    }

    private IrKey[] getAutoCodes() {
        return autoCodes;
    }

    private void setOffCode(IrKey offCode) {
        this.offCode = offCode;
    }

    private IrKey[] getHumidityCodes() {
        return humidityCodes;
    }

    private IrKey[] getWindCodes() {
        return windCodes;
    }

    private IrKey[][] getCoolCodes() {
        return coolCodes;
    }

    private IrKey[][] getHotCodes() {
        return hotCodes;
    }

    private IrKey getOnCode() {
        return onCode;
    }

    private IrKey getOffCode() {
        return offCode;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (onCode != null) {
            json.put(ON_KEY, onCode.toJson());
        }
        if (offCode != null) {
            json.put(OFF_KEY, offCode.toJson());
        }
        // These null checks only matter if a caller replaces a public array with null, since the
        // constructor and field initialisers always allocate them.
        if (autoCodes != null) {
            JSONObject auto = new JSONObject();
            for (int i = 0; i < FAN_SPEEDS.length; i++) {
                if (autoCodes[i] != null) {
                    auto.put(FAN_SPEEDS[i], autoCodes[i].toJson());
                }
            }
            json.put(AUTO_MODE, auto);
        }
        if (humidityCodes != null) {
            JSONObject humidity = new JSONObject();
            for (int i = 0; i < FAN_SPEEDS.length; i++) {
                if (humidityCodes[i] != null) {
                    humidity.put(FAN_SPEEDS[i], humidityCodes[i].toJson());
                }
            }
            json.put(HUMIDITY_MODE, humidity);
        }
        if (windCodes != null) {
            JSONObject wind = new JSONObject();
            for (int i = 0; i < FAN_SPEEDS.length; i++) {
                if (windCodes[i] != null) {
                    wind.put(FAN_SPEEDS[i], windCodes[i].toJson());
                }
            }
            json.put(WIND_MODE, wind);
        }
        if (coolCodes != null) {
            JSONObject coolJson = new JSONObject();
            for (int i = 0; i < FAN_SPEEDS.length; i++) {
                JSONObject temperatureJson = new JSONObject();
                for (int j = 0; j < TEMPERATURES.length; j++) {
                    if (coolCodes[i][j] != null) {
                        temperatureJson.put( TEMPERATURES[j], coolCodes[i][j].toJson());
                    }
                }
                coolJson.put(FAN_SPEEDS[i], temperatureJson);
            }
            json.put(COOL_MODE, coolJson);
        }

        if (hotCodes != null) {
            JSONObject hotJson = new JSONObject();
            for (int i = 0; i < FAN_SPEEDS.length; i++) {
                JSONObject temperatureJson = new JSONObject();
                for (int j = 0; j < TEMPERATURES.length; j++) {
                    if (hotCodes[i][j] != null) {
                        temperatureJson.put(TEMPERATURES[j], hotCodes[i][j].toJson());
                    }
                }
                hotJson.put(FAN_SPEEDS[i], temperatureJson);
            }
            json.put(HOT_MODE, hotJson);
        }
        return json;
    }

    private static List<String> getModeNames() {
        return null;
    }

    public static final String AC_TYPE = "ac";

    /**
     * A null input gives an empty profile with all arrays allocated and every code null.
     */
    public static final JsonParser<AcProfile> CREATOR = new JsonParser<AcProfile>() {
        @Override
        public AcProfile parse(JSONObject json) {
            AcProfile profile = new AcProfile();
            if (json == null) return profile;
            // On and off are read without a has() check, so whatever parseNamed returns for an
            // absent name is stored as is.
            profile.onCode = IrKey.parseNamed(json, ON_KEY);
            profile.offCode = IrKey.parseNamed(json, OFF_KEY);


            // Each mode has its own try, so a JSONException such as "auto" not being an object is
            // printed and only that mode is skipped. Codes assigned before the failure stay set.
            if (json.has(AUTO_MODE)) {
                try {
                    JSONObject auto = json.getJSONObject(AUTO_MODE);
                    for (int i = 0; i < FAN_SPEEDS.length; i++) {
                        if (auto.has(FAN_SPEEDS[i])) {
                            profile.autoCodes[i] = IrKey.parseNamed(auto, FAN_SPEEDS[i]);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (json.has(HUMIDITY_MODE)) {
                try {
                    JSONObject humidity = json.getJSONObject(HUMIDITY_MODE);
                    for (int i = 0; i < FAN_SPEEDS.length; i++) {
                        if (humidity.has(FAN_SPEEDS[i])) {
                            profile.humidityCodes[i] = IrKey.parseNamed(humidity, FAN_SPEEDS[i]);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (json.has(WIND_MODE)) {
                try {
                    JSONObject wind = json.getJSONObject(WIND_MODE);
                    for (int i = 0; i < FAN_SPEEDS.length; i++) {
                        if (wind.has(FAN_SPEEDS[i])) {
                            profile.windCodes[i] = IrKey.parseNamed(wind, FAN_SPEEDS[i]);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (json.has(COOL_MODE)) {
                try {
                    JSONObject cool = json.getJSONObject(COOL_MODE);
                    // Only the names listed in FAN_SPEEDS and TEMPERATURES are looked up, so other
                    // keys in the JSON are ignored. Cells are written into the grid allocated by
                    // the constructor.
                    IrKey[][] codes = profile.coolCodes;
                    for (int i = 0; i < FAN_SPEEDS.length; i++) {
                        if (cool.has(FAN_SPEEDS[i])) {
                            // If one speed's value is not an object, the exception ends the whole
                            // cool block, and speeds read earlier in the loop keep their codes.
                            JSONObject speed = cool.getJSONObject(FAN_SPEEDS[i]);
                            for (int j = 0; j < TEMPERATURES.length; j++) {
                                if (speed.has(TEMPERATURES[j])) {
                                    codes[i][j] = IrKey.parseNamed(speed, TEMPERATURES[j]);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (json.has(HOT_MODE)) {
                try {
                    JSONObject hot = json.getJSONObject(HOT_MODE);
                    IrKey[][] codes = profile.hotCodes;
                    for (int i = 0; i < FAN_SPEEDS.length; i++) {
                        if (hot.has(FAN_SPEEDS[i])) {
                            JSONObject speed = hot.getJSONObject(FAN_SPEEDS[i]);
                            for (int j = 0; j < TEMPERATURES.length; j++) {
                                if (speed.has(TEMPERATURES[j])) {
                                    codes[i][j] = IrKey.parseNamed(speed, TEMPERATURES[j]);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return profile;
        }
    };
}
