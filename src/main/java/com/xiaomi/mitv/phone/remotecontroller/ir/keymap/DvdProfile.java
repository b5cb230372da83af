/*
 * Holds one IrKey code per button of a DVD remote and converts the set to and from a JSONObject
 * keyed by fixed button names. toJson walks the thirteen fields and writes an entry only for those
 * that are set. The CREATOR parser builds a new profile by looking up the same thirteen names
 * through IrKey.parseNamed. Both directions use the KEY_ constants, so the names written are
 * exactly the names looked up, and a null field produces no JSON entry.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.keymap;

import java.util.Arrays;
import java.util.List;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DVD Remote Profile.
 */
public final class DvdProfile implements RemoteProfile {
    /**
     * Public tag for this profile kind; toJson does not write it, so the JSON carries only button
     * entries.
     */
    public static final String TYPE = "dvd";

    /**
     * JSON member names, one per button; toJson and parseProfile both use these constants, so
     * changing one renames the key on write and on lookup together.
     */
    private static final String KEY_STOP = "stop";
    private static final String KEY_REW = "rew";
    private static final String KEY_CANCEL = "cancel";
    private static final String KEY_PAUSE = "pause";
    private static final String KEY_FF = "ff";
    private static final String KEY_POWER = "power";
    private static final String KEY_PREVIOUS = "previous";
    private static final String KEY_NEXT = "next";
    private static final String KEY_MENU = "menu";
    private static final String KEY_PLAY = "play";
    private static final String KEY_DISPLAY = "display";
    private static final String KEY_SWITCH = "switch";
    private static final String KEY_MUTE = "mute";

    /**
     * One code per button, null when the profile has none for it; package-private, so classes in
     * this package, as well as the parser below, can assign them directly.
     */
    IrKey stopCode;
    IrKey rewCode;
    IrKey cancelCode;
    IrKey pauseCode;
    IrKey fastForwardCode;
    IrKey powerCode;
    IrKey previousCode;
    IrKey nextCode;
    IrKey menuCode;
    IrKey playCode;
    IrKey displayCode;
    IrKey switchCode;
    IrKey muteCode;

    /**
     * Private accessors, one pair per field; the fields themselves are package-visible, so these
     * are not the only way to read or change them.
     */
    @SuppressWarnings("unused")
    private IrKey getSwitchCode() {
        return switchCode;
    }

    @SuppressWarnings("unused")
    private void setSwitchCode(final IrKey switchCode) {
        this.switchCode = switchCode;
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
    private IrKey getStopCode() {
        return stopCode;
    }

    @SuppressWarnings("unused")
    private void setStopCode(final IrKey stopCode) {
        this.stopCode = stopCode;
    }

    @SuppressWarnings("unused")
    private IrKey getRewCode() {
        return rewCode;
    }

    @SuppressWarnings("unused")
    private void setRewCode(final IrKey rewCode) {
        this.rewCode = rewCode;
    }

    @SuppressWarnings("unused")
    private IrKey getCancelCode() {
        return cancelCode;
    }

    @SuppressWarnings("unused")
    private void setCancelCode(final IrKey cancelCode) {
        this.cancelCode = cancelCode;
    }

    @SuppressWarnings("unused")
    private IrKey getPauseCode() {
        return pauseCode;
    }

    @SuppressWarnings("unused")
    private void setPauseCode(final IrKey pauseCode) {
        this.pauseCode = pauseCode;
    }

    @SuppressWarnings("unused")
    private IrKey getFastForwardCode() {
        return fastForwardCode;
    }

    @SuppressWarnings("unused")
    private void setFastForwardCode(final IrKey fastForwardCode) {
        this.fastForwardCode = fastForwardCode;
    }

    @SuppressWarnings("unused")
    private IrKey getPowerCode() {
        return powerCode;
    }

    @SuppressWarnings("unused")
    private void setPowerCode(final IrKey powerCode) {
        this.powerCode = powerCode;
    }

    @SuppressWarnings("unused")
    private IrKey getPreviousCode() {
        return previousCode;
    }

    @SuppressWarnings("unused")
    private void setPreviousCode(final IrKey previousCode) {
        this.previousCode = previousCode;
    }

    @SuppressWarnings("unused")
    private IrKey getMenuCode() {
        return menuCode;
    }

    @SuppressWarnings("unused")
    private void setMenuCode(final IrKey menuCode) {
        this.menuCode = menuCode;
    }

    @SuppressWarnings("unused")
    private IrKey getPlayCode() {
        return playCode;
    }

    @SuppressWarnings("unused")
    private void setPlayCode(final IrKey playCode) {
        this.playCode = playCode;
    }

    @SuppressWarnings("unused")
    private IrKey getDisplayCode() {
        return displayCode;
    }

    @SuppressWarnings("unused")
    private void setDisplayCode(final IrKey displayCode) {
        this.displayCode = displayCode;
    }

    @SuppressWarnings("unused")
    private IrKey getNextCode() {
        return nextCode;
    }

    @SuppressWarnings("unused")
    private void setNextCode(final IrKey nextCode) {
        this.nextCode = nextCode;
    }

    /**
     * Returns a list of key names.
     *
     * @return the key names
     */
    @SuppressWarnings("unused")
    private static List<String> getKeyNames() {
        // Arrays.asList gives a fixed-size list backed by the array, so entries can be replaced
        // but add and remove throw UnsupportedOperationException; the thirteen names follow the
        // same order as the fields and toJson.
        return Arrays.asList(new String[] {
                KEY_STOP, KEY_REW, KEY_CANCEL, KEY_PAUSE, KEY_FF, KEY_POWER, KEY_PREVIOUS, KEY_NEXT,
                KEY_MENU, KEY_PLAY, KEY_DISPLAY, KEY_SWITCH, KEY_MUTE
        });
    }

    /**
     * Serializes the set buttons into a new JSONObject; a JSONException from any put or
     * IrKey.toJson call propagates, and no partial object is returned.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        // A fresh object on each call; with every field null the result is an empty JSON object
        // rather than null.
        final JSONObject profileJson = new JSONObject();
        // Each button is written only when set, as its IrKey.toJson() result under its name, so a
        // profile with only power and play yields an object with just the "power" and "play"
        // members.
        if (stopCode != null) {
            profileJson.put(KEY_STOP, stopCode.toJson());
        }
        if (rewCode != null) {
            profileJson.put(KEY_REW, rewCode.toJson());
        }
        if (cancelCode != null) {
            profileJson.put(KEY_CANCEL, cancelCode.toJson());
        }
        if (pauseCode != null) {
            profileJson.put(KEY_PAUSE, pauseCode.toJson());
        }
        if (fastForwardCode != null) {
            profileJson.put(KEY_FF, fastForwardCode.toJson());
        }
        if (powerCode != null) {
            profileJson.put(KEY_POWER, powerCode.toJson());
        }
        if (previousCode != null) {
            profileJson.put(KEY_PREVIOUS, previousCode.toJson());
        }
        if (nextCode != null) {
            profileJson.put(KEY_NEXT, nextCode.toJson());
        }
        if (menuCode != null) {
            profileJson.put(KEY_MENU, menuCode.toJson());
        }
        if (playCode != null) {
            profileJson.put(KEY_PLAY, playCode.toJson());
        }
        if (displayCode != null) {
            profileJson.put(KEY_DISPLAY, displayCode.toJson());
        }
        if (switchCode != null) {
            profileJson.put(KEY_SWITCH, switchCode.toJson());
        }
        if (muteCode != null) {
            profileJson.put(KEY_MUTE, muteCode.toJson());
        }
        return profileJson;
    }

    /**
     * Shared parser that reads a DvdProfile back from the JSON that toJson produces; it keeps no
     * state of its own between calls.
     */
    public static final RemoteProfile.JsonParser<DvdProfile> CREATOR =
            new RemoteProfile.JsonParser() {

                private DvdProfile parseProfile(final JSONObject profileJson) {
                    // A new profile per call, so no two parse calls return the same profile
                    // object.
                    final DvdProfile profile = new DvdProfile();
                    // All thirteen fields are assigned from whatever IrKey.parseNamed returns for
                    // their names, so the result reflects only the given JSON and nothing from an
                    // earlier parse.
                    profile.stopCode = IrKey.parseNamed(profileJson, KEY_STOP);
                    profile.rewCode = IrKey.parseNamed(profileJson, KEY_REW);
                    profile.cancelCode = IrKey.parseNamed(profileJson, KEY_CANCEL);
                    profile.pauseCode = IrKey.parseNamed(profileJson, KEY_PAUSE);
                    profile.fastForwardCode = IrKey.parseNamed(profileJson, KEY_FF);
                    profile.powerCode = IrKey.parseNamed(profileJson, KEY_POWER);
                    profile.previousCode = IrKey.parseNamed(profileJson, KEY_PREVIOUS);
                    profile.nextCode = IrKey.parseNamed(profileJson, KEY_NEXT);
                    profile.menuCode = IrKey.parseNamed(profileJson, KEY_MENU);
                    profile.playCode = IrKey.parseNamed(profileJson, KEY_PLAY);
                    profile.displayCode = IrKey.parseNamed(profileJson, KEY_DISPLAY);
                    profile.switchCode = IrKey.parseNamed(profileJson, KEY_SWITCH);
                    profile.muteCode = IrKey.parseNamed(profileJson, KEY_MUTE);
                    return profile;
                }

                @Override
                public Object parse(JSONObject object) {
                    // Entry point of the parser; it hands the object straight to parseProfile and
                    // returns the new profile as an Object.
                    return parseProfile(object);
                }
            };
}
