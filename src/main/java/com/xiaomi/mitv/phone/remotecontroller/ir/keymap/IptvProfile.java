/*
 * Stores the IrKey codes of an IPTV remote's six buttons and converts them to and from a
 * JSONObject. toJson adds a member for each field that is set. The CREATOR parser builds a new
 * IptvProfile by looking up the KEY_ names through IrKey.parseNamed, the same names toJson writes.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.keymap;

import java.util.Arrays;
import java.util.List;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IPTV Remote Profile.
 */
public final class IptvProfile implements RemoteProfile {
    /**
     * Public tag for this profile kind; toJson does not include it in the JSON.
     */
    public static final String TYPE = "iptv";
    /**
     * JSON member names shared by toJson and parseProfile.
     */
    private static final String KEY_STBPOWER = "stbpower";
    private static final String KEY_MENU = "menu";
    private static final String KEY_BACK = "back";
    private static final String KEY_EXIT = "exit";
    private static final String KEY_MUTE = "mute";
    private static final String KEY_INFO = "info";

    /**
     * Null when the remote has no code for the button; package-visible, so the nested parser and
     * other classes in this package can assign them.
     */
    IrKey menuCode;
    IrKey backCode;
    IrKey exitCode;
    IrKey stbPowerCode;
    IrKey muteCode;
    IrKey infoCode;

    @SuppressWarnings("unused")
    private IrKey getInfoCode() {
        return infoCode;
    }

    @SuppressWarnings("unused")
    private void setInfoCode(final IrKey infoCode) {
        this.infoCode = infoCode;
    }

    @SuppressWarnings("unused")
    private IrKey getMuteCode() {
        return muteCode;
    }

    @SuppressWarnings("unused")
    private void setMuteCode(final IrKey muteCode) {
        this.muteCode = muteCode;
    }

    /**
     * Returns a list of key names.
     *
     * @return the key names
     */
    @SuppressWarnings("unused")
    private static List<String> getKeyNames() {
        // Arrays.asList yields a fixed-size list, so add and remove throw
        // UnsupportedOperationException; it holds six names in all.
        return Arrays.asList(new String[] {
                "power", KEY_MENU, KEY_BACK, KEY_EXIT, KEY_MUTE, KEY_INFO
        });
    }

    @SuppressWarnings("unused")
    private void setMenuCode(final IrKey menuCode) {
        this.menuCode = menuCode;
    }

    @SuppressWarnings("unused")
    private IrKey getMenuCode() {
        return menuCode;
    }

    @SuppressWarnings("unused")
    private void setBackCode(final IrKey backCode) {
        this.backCode = backCode;
    }

    @SuppressWarnings("unused")
    private IrKey getBackCode() {
        return backCode;
    }

    @SuppressWarnings("unused")
    private void setExitCode(final IrKey exitCode) {
        this.exitCode = exitCode;
    }

    @SuppressWarnings("unused")
    private IrKey getExitCode() {
        return exitCode;
    }

    @SuppressWarnings("unused")
    private void setStbPowerCode(final IrKey stbPowerCode) {
        this.stbPowerCode = stbPowerCode;
    }

    @SuppressWarnings("unused")
    private IrKey getStbPowerCode() {
        return stbPowerCode;
    }

    /**
     * Writes the set buttons into a new object; a JSONException from put or IrKey.toJson
     * propagates to the caller.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        // With every field null the result is an empty object rather than null.
        final JSONObject profileJson = new JSONObject();
        // The power code goes out under "stbpower", the same name parseProfile reads it back from.
        if (stbPowerCode != null) {
            profileJson.put(KEY_STBPOWER, stbPowerCode.toJson());
        }
        if (menuCode != null) {
            profileJson.put(KEY_MENU, menuCode.toJson());
        }
        if (backCode != null) {
            profileJson.put(KEY_BACK, backCode.toJson());
        }
        if (exitCode != null) {
            profileJson.put(KEY_EXIT, exitCode.toJson());
        }
        if (muteCode != null) {
            profileJson.put(KEY_MUTE, muteCode.toJson());
        }
        if (infoCode != null) {
            profileJson.put(KEY_INFO, infoCode.toJson());
        }
        return profileJson;
    }

    /**
     * Shared parser with no state of its own, turning toJson output back into an IptvProfile.
     */
    public static final RemoteProfile.JsonParser<IptvProfile> CREATOR =
            new RemoteProfile.JsonParser() {

                private IptvProfile parseProfile(final JSONObject profileJson) {
                    // Each call creates its own profile and assigns all six fields from the given
                    // JSON.
                    final IptvProfile profile = new IptvProfile();
                    profile.stbPowerCode = IrKey.parseNamed(profileJson, KEY_STBPOWER);
                    profile.menuCode = IrKey.parseNamed(profileJson, KEY_MENU);
                    profile.backCode = IrKey.parseNamed(profileJson, KEY_BACK);
                    profile.exitCode = IrKey.parseNamed(profileJson, KEY_EXIT);
                    profile.muteCode = IrKey.parseNamed(profileJson, KEY_MUTE);
                    profile.infoCode = IrKey.parseNamed(profileJson, KEY_INFO);
                    return profile;
                }

                @Override
                public Object parse(JSONObject object) {
                    // Hands the JSON to parseProfile and returns the new profile as an Object.
                    return parseProfile(object);
                }
            };
}
