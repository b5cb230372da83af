/*
 * Keeps an IrKey code for each button of a fan remote and maps the set to and from a JSONObject.
 * toJson writes one member per non-null field under a fixed name. The CREATOR parser fills a new
 * FanProfile by asking IrKey.parseNamed for each of those same eleven names. The KEY_ constants
 * are the only link between the two directions, so a name must be used in both toJson and
 * parseProfile for a button to survive a round trip.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.keymap;

import java.util.Arrays;
import java.util.List;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Fan Remote Profile.
 */
public final class FanProfile implements RemoteProfile {
    /**
     * Public tag for this profile kind; it is not among the button names and toJson never puts it
     * into the JSON.
     */
    public static final String TYPE = "fan";

    /**
     * Member names used in the JSON; power and poweroff are separate buttons with separate
     * entries.
     */
    private static final String KEY_POWER = "power";
    private static final String KEY_POWEROFF = "poweroff";
    private static final String KEY_FANSPEED = "fanspeed";
    /**
     * The plus and minus suffixes are part of the key, so "fanspeed", "fanspeed+" and "fanspeed-"
     * are three distinct JSON members for three distinct fields.
     */
    private static final String KEY_FANSPEED_UP = "fanspeed+";
    private static final String KEY_FANSPEED_DOWN = "fanspeed-";
    private static final String KEY_TIMER = "timer";
    private static final String KEY_MODE = "mode";
    private static final String KEY_OSCILLATION = "oscillation";
    private static final String KEY_LAMP = "lamp";
    private static final String KEY_ANION = "anion";
    private static final String KEY_MUTE = "mute";

    /**
     * Null means the remote has no code for that button; the parser assigns all eleven on every
     * parse.
     */
    IrKey powerCode;
    IrKey powerOffCode;
    IrKey fanSpeedCode;
    IrKey fanSpeedUpCode;
    IrKey fanSpeedDownCode;
    IrKey timerCode;
    IrKey modeCode;
    IrKey oscillationCode;
    IrKey lampCode;
    IrKey anionCode;
    IrKey muteCode;

    /**
     * Private accessors, one pair per field; the fields are package-visible too, so the parser and
     * other classes in this package can write them without going through these.
     */
    @SuppressWarnings("unused")
    private IrKey getPowerCode() {
        return powerCode;
    }

    @SuppressWarnings("unused")
    private void setPowerCode(final IrKey powerCode) {
        this.powerCode = powerCode;
    }

    @SuppressWarnings("unused")
    private IrKey getPowerOffCode() {
        return powerOffCode;
    }

    @SuppressWarnings("unused")
    private void setPowerOffCode(final IrKey powerOffCode) {
        this.powerOffCode = powerOffCode;
    }

    @SuppressWarnings("unused")
    private IrKey getFanSpeedCode() {
        return fanSpeedCode;
    }

    @SuppressWarnings("unused")
    private void setFanSpeedCode(final IrKey fanSpeedCode) {
        this.fanSpeedCode = fanSpeedCode;
    }

    @SuppressWarnings("unused")
    private IrKey getTimerCode() {
        return timerCode;
    }

    @SuppressWarnings("unused")
    private void setTimerCode(final IrKey timerCode) {
        this.timerCode = timerCode;
    }

    @SuppressWarnings("unused")
    private IrKey getModeCode() {
        return modeCode;
    }

    @SuppressWarnings("unused")
    private void setModeCode(final IrKey modeCode) {
        this.modeCode = modeCode;
    }

    @SuppressWarnings("unused")
    private IrKey getOscillationCode() {
        return oscillationCode;
    }

    @SuppressWarnings("unused")
    private void setOscillationCode(final IrKey oscillationCode) {
        this.oscillationCode = oscillationCode;
    }

    @SuppressWarnings("unused")
    private IrKey getLampCode() {
        return lampCode;
    }

    @SuppressWarnings("unused")
    private void setLampCode(final IrKey lampCode) {
        this.lampCode = lampCode;
    }

    @SuppressWarnings("unused")
    private IrKey getAnionCode() {
        return anionCode;
    }

    @SuppressWarnings("unused")
    private void setAnionCode(final IrKey anionCode) {
        this.anionCode = anionCode;
    }

    @SuppressWarnings("unused")
    private IrKey getMuteCode() {
        return muteCode;
    }

    @SuppressWarnings("unused")
    private void setMuteCode(final IrKey muteCode) {
        this.muteCode = muteCode;
    }

    @SuppressWarnings("unused")
    private IrKey getFanSpeedUpCode() {
        return fanSpeedUpCode;
    }

    @SuppressWarnings("unused")
    private void setFanSpeedUpCode(IrKey fanSpeedUpCode) {
        this.fanSpeedUpCode = fanSpeedUpCode;
    }

    @SuppressWarnings("unused")
    private IrKey getFanSpeedDownCode() {
        return fanSpeedDownCode;
    }

    @SuppressWarnings("unused")
    private void setFanSpeedDownCode(IrKey fanSpeedDownCode) {
        this.fanSpeedDownCode = fanSpeedDownCode;
    }

    /**
     * Returns a list of key names.
     *
     * @return the key names
     */
    @SuppressWarnings("unused")
    private static List<String> getKeyNames() {
        // Fixed-size list from Arrays.asList: entries can be replaced but not added or removed; it
        // names all eleven buttons, including the separate speed up and speed down keys.
        return Arrays.asList(new String[] {
                KEY_POWER,
                KEY_POWEROFF,
                KEY_FANSPEED,
                KEY_FANSPEED_UP,
                KEY_FANSPEED_DOWN,
                KEY_TIMER,
                KEY_MODE,
                KEY_OSCILLATION,
                KEY_LAMP,
                KEY_ANION,
                KEY_MUTE
        });
    }

    /**
     * Serializes only the buttons that are set; a JSONException raised by put or by any
     * IrKey.toJson ends the call with no object returned.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        // New on each call, so an all-null profile yields an empty object, never null.
        final JSONObject profileJson = new JSONObject();
        // Each set button is stored as its IrKey.toJson() result under its name; a fan with only
        // power and oscillation codes gives exactly the "power" and "oscillation" members.
        if (powerCode != null) {
            profileJson.put(KEY_POWER, powerCode.toJson());
        }
        if (powerOffCode != null) {
            profileJson.put(KEY_POWEROFF, powerOffCode.toJson());
        }
        if (fanSpeedCode != null) {
            profileJson.put(KEY_FANSPEED, fanSpeedCode.toJson());
        }

        // Speed up and speed down are checked independently of fanSpeedCode, so a profile may
        // carry any mix of the three speed keys.
        if (fanSpeedUpCode != null) {
            profileJson.put(KEY_FANSPEED_UP, fanSpeedUpCode.toJson());
        }

        if (fanSpeedDownCode != null) {
            profileJson.put(KEY_FANSPEED_DOWN, fanSpeedDownCode.toJson());
        }

        if (timerCode != null) {
            profileJson.put(KEY_TIMER, timerCode.toJson());
        }
        if (modeCode != null) {
            profileJson.put(KEY_MODE, modeCode.toJson());
        }
        if (oscillationCode != null) {
            profileJson.put(KEY_OSCILLATION, oscillationCode.toJson());
        }
        if (lampCode != null) {
            profileJson.put(KEY_LAMP, lampCode.toJson());
        }
        if (anionCode != null) {
            profileJson.put(KEY_ANION, anionCode.toJson());
        }
        if (muteCode != null) {
            profileJson.put(KEY_MUTE, muteCode.toJson());
        }
        return profileJson;
    }

    /**
     * Shared parser with no state of its own that turns the JSON written by toJson back into a
     * FanProfile.
     */
    public static final RemoteProfile.JsonParser<FanProfile> CREATOR =
            new RemoteProfile.JsonParser() {

                private FanProfile parseProfile(final JSONObject profileJson) {
                    // A fresh profile each time, so separate parse calls return separate objects.
                    final FanProfile profile = new FanProfile();
                    // All eleven fields are assigned from IrKey.parseNamed under the same names
                    // toJson writes, so nothing carries over from any earlier profile.
                    profile.powerCode = IrKey.parseNamed(profileJson, KEY_POWER);
                    profile.powerOffCode = IrKey.parseNamed(profileJson, KEY_POWEROFF);
                    profile.fanSpeedCode = IrKey.parseNamed(profileJson, KEY_FANSPEED);
                    profile.fanSpeedUpCode = IrKey.parseNamed(profileJson, KEY_FANSPEED_UP);
                    profile.fanSpeedDownCode = IrKey.parseNamed(profileJson, KEY_FANSPEED_DOWN);
                    profile.timerCode = IrKey.parseNamed(profileJson, KEY_TIMER);
                    profile.modeCode = IrKey.parseNamed(profileJson, KEY_MODE);
                    profile.oscillationCode = IrKey.parseNamed(profileJson, KEY_OSCILLATION);
                    profile.lampCode = IrKey.parseNamed(profileJson, KEY_LAMP);
                    profile.anionCode = IrKey.parseNamed(profileJson, KEY_ANION);
                    profile.muteCode = IrKey.parseNamed(profileJson, KEY_MUTE);
                    return profile;
                }

                @Override
                public Object parse(JSONObject object) {
                    // Passes the JSON straight to parseProfile and returns the new profile as an
                    // Object.
                    return parseProfile(object);
                }
            };
}
