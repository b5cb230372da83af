/*
 * Reads and writes a vendor remote: a vendor id plus a map from key names to IR codes. PARSER
 * hands JSON to fromJson. fromJson takes the key map from an "allKey" object when one is present,
 * and otherwise builds it from per-device sections such as "tv", "dvd" or "fan", renaming some
 * section keys to shared names. toJson always writes the map back under "allKey", so a remote
 * first read from sections is read again through the "allKey" branch. Missing or malformed parts
 * fall back to vendor id -1, or to a null or partial key map, instead of propagating the caught
 * exceptions.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.remote;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.ControlKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.profiles.KeyMapProfile;

import org.json.JSONException;
import org.json.JSONObject;

public final class VendorRemote implements RemoteProfile {
    /**
     * Assigned through the raw singleton parser, whose parse returns the result of fromJson.
     */
    public static final JsonParser<VendorRemote> PARSER = VendorRemoteParserSingleton.getInstance();
    /**
     * Null when the input was null or its "allKey" object failed to parse; otherwise it holds
     * whatever keys were collected.
     */
    public KeyMapProfile keyMap;
    /**
     * -1 marks an unknown vendor; the constructor always overwrites this initial value.
     */
    private int vendorId = -1;

    /**
     * Failures caught here are logged and replaced by defaults rather than thrown, so the caller
     * gets a remote back in those cases.
     */
    static VendorRemote fromJson(JSONObject jsonObject) {
        VendorRemote vendorRemote;
        int i;
        KeyMapProfile keyMapProfile;
        // Null input gives vendor id -1 and no key map, because setKeyMap is only reached in the
        // other branch.
        if (jsonObject == null) {
            vendorRemote = new VendorRemote(-1);
        } else {
            if (jsonObject.has(RemoteProfile.VENDOR_KEY)) {
                // A missing "vendor" key and a value getInt cannot turn into an int both end up as
                // -1.
                try {
                    i = jsonObject.getInt(RemoteProfile.VENDOR_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    i = -1;
                }
            } else {
                i = -1;
            }
            vendorRemote = new VendorRemote(i);
            KeyMapProfile resultKeyMap;
            // "allKey" takes priority. When it exists, the per-device sections below are ignored
            // completely, even if "allKey" itself fails to parse.
            if (jsonObject.has("allKey")) {
                try {
                    resultKeyMap = KeyMapProfile.CREATOR.parse(jsonObject.getJSONObject("allKey"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultKeyMap = null;
                }
            } else {
                // No "allKey" map: collect the keys from the per-device sections
                keyMapProfile = new KeyMapProfile();
                if (jsonObject != null) {
                    JSONObject section;
                    // One try covers every section. The first exception, for example a section
                    // whose value is not a JSON object, skips all later sections. Keys already
                    // added are kept, and the partial map is still stored.
                    try {
                        IrKey parseNamed;
                        // Channel and volume codes are stored under the same names they have in
                        // the section.
                        if (jsonObject.has("chvol")) {
                            section = jsonObject.getJSONObject("chvol");
                            parseNamed = IrKey.parseNamed(section, "vol+");
                            keyMapProfile.addKey("vol+", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "vol-");
                            keyMapProfile.addKey("vol-", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "ch+");
                            keyMapProfile.addKey("ch+", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "ch-");
                            keyMapProfile.addKey("ch-", parseNamed);
                        }
                        if (jsonObject.has("numbers")) {
                            section = jsonObject.getJSONObject("numbers");
                            // Reuses i after it has already gone to the constructor, so the vendor
                            // id is not affected. Only digits 0 to 9 that appear in the section
                            // are added, each under ControlKey.NUMS at the same index; for
                            // example, section key "3" is stored under NUMS[3].
                            for (i = 0; i < 10; i++) {
                                if (section.has(String.valueOf(i))) {
                                    parseNamed = IrKey.parseNamed(section, String.valueOf(i));
                                    keyMapProfile.addKey(ControlKey.NUMS[i], parseNamed);
                                }
                            }
                        }
                        // Block order matters when sections share a name. For example, "back" is
                        // written by the dpad, tv, box, settop, iptv and satellite blocks, so for
                        // a shared name the last present section makes the final addKey call.
                        if (jsonObject.has("dpad")) {
                            section = jsonObject.getJSONObject("dpad");
                            parseNamed = IrKey.parseNamed(section, "ok");
                            keyMapProfile.addKey("ok", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "back");
                            keyMapProfile.addKey("back", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "left");
                            keyMapProfile.addKey("left", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "right");
                            keyMapProfile.addKey("right", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "up");
                            keyMapProfile.addKey("up", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "down");
                            keyMapProfile.addKey("down", parseNamed);
                        }
                        // The tv section's "source" code is stored as "input"; the other tv keys
                        // keep their names.
                        if (jsonObject.has("tv")) {
                            section = jsonObject.getJSONObject("tv");
                            parseNamed = IrKey.parseNamed(section, "power");
                            keyMapProfile.addKey("power", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "source");
                            keyMapProfile.addKey("input", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "tv_av");
                            keyMapProfile.addKey("tv_av", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "mute");
                            keyMapProfile.addKey("mute", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "menu");
                            keyMapProfile.addKey("menu", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "back");
                            keyMapProfile.addKey("back", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "home");
                            keyMapProfile.addKey("home", parseNamed);
                        }
                        // Every box name is also written by the tv block, so when both sections
                        // are present the box calls come after the tv calls.
                        if (jsonObject.has("box")) {
                            section = jsonObject.getJSONObject("box");
                            parseNamed = IrKey.parseNamed(section, "power");
                            keyMapProfile.addKey("power", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "home");
                            keyMapProfile.addKey("home", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "menu");
                            keyMapProfile.addKey("menu", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "back");
                            keyMapProfile.addKey("back", parseNamed);
                        }
                        // Several dvd keys are renamed on the way in: "ff" to "FF", "rew" to "REW"
                        // and "previous" to "prev".
                        if (jsonObject.has("dvd")) {
                            section = jsonObject.getJSONObject("dvd");
                            parseNamed = IrKey.parseNamed(section, "power");
                            keyMapProfile.addKey("power", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "menu");
                            keyMapProfile.addKey("menu", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "mute");
                            keyMapProfile.addKey("mute", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "play");
                            keyMapProfile.addKey("play", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "pause");
                            keyMapProfile.addKey("pause", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "cancel");
                            keyMapProfile.addKey("cancel", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "stop");
                            keyMapProfile.addKey("stop", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "ff");
                            keyMapProfile.addKey("FF", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "rew");
                            keyMapProfile.addKey("REW", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "previous");
                            keyMapProfile.addKey("prev", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "next");
                            keyMapProfile.addKey("next", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "display");
                            keyMapProfile.addKey("display", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "switch");
                            keyMapProfile.addKey("switch", parseNamed);
                        }
                        // The camera section adds only the "shutter" key.
                        if (jsonObject.has("camera")) {
                            section = jsonObject.getJSONObject("camera");
                            parseNamed = IrKey.parseNamed(section, "shutter");
                            keyMapProfile.addKey("shutter", parseNamed);
                        }
                        // Set-top, IPTV and satellite sections all store their "stbpower" code
                        // under "power", the same name the tv, box, dvd, fan, amp and light
                        // sections use.
                        if (jsonObject.has("settop")) {
                            section = jsonObject.getJSONObject("settop");
                            parseNamed = IrKey.parseNamed(section, "stbpower");
                            keyMapProfile.addKey("power", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "menu");
                            keyMapProfile.addKey("menu", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "back");
                            keyMapProfile.addKey("back", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "exit");
                            keyMapProfile.addKey("exit", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "boot");
                            keyMapProfile.addKey("boot", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "mute");
                            keyMapProfile.addKey("mute", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "guide");
                            keyMapProfile.addKey("guide", parseNamed);
                        }
                        // Same mapping as settop, except that it reads "info" and has no "boot" or
                        // "guide".
                        if (jsonObject.has("iptv")) {
                            section = jsonObject.getJSONObject("iptv");
                            parseNamed = IrKey.parseNamed(section, "stbpower");
                            keyMapProfile.addKey("power", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "menu");
                            keyMapProfile.addKey("menu", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "back");
                            keyMapProfile.addKey("back", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "exit");
                            keyMapProfile.addKey("exit", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "mute");
                            keyMapProfile.addKey("mute", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "info");
                            keyMapProfile.addKey("info", parseNamed);
                        }
                        // Same keys as settop without "guide", plus "info" as in the iptv section.
                        if (jsonObject.has("satellite")) {
                            section = jsonObject.getJSONObject("satellite");
                            parseNamed = IrKey.parseNamed(section, "stbpower");
                            keyMapProfile.addKey("power", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "menu");
                            keyMapProfile.addKey("menu", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "back");
                            keyMapProfile.addKey("back", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "exit");
                            keyMapProfile.addKey("exit", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "mute");
                            keyMapProfile.addKey("mute", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "info");
                            keyMapProfile.addKey("info", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "boot");
                            keyMapProfile.addKey("boot", parseNamed);
                        }
                        // Fan keys are renamed to shared names: "poweroff" to "off", "mode" to
                        // "MODE", "fanspeed+" and "fanspeed-" to "wind_speed_up" and
                        // "wind_speed_down", and "lamp" to "lightness".
                        if (jsonObject.has("fan")) {
                            section = jsonObject.getJSONObject("fan");
                            parseNamed = IrKey.parseNamed(section, "power");
                            keyMapProfile.addKey("power", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "poweroff");
                            keyMapProfile.addKey("off", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "mode");
                            keyMapProfile.addKey("MODE", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "timer");
                            keyMapProfile.addKey("timer", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "mute");
                            keyMapProfile.addKey("mute", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "fanspeed");
                            keyMapProfile.addKey("fanspeed", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "fanspeed+");
                            keyMapProfile.addKey("wind_speed_up", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "fanspeed-");
                            keyMapProfile.addKey("wind_speed_down", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "oscillation");
                            keyMapProfile.addKey("oscillation", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "lamp");
                            keyMapProfile.addKey("lightness", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "anion");
                            keyMapProfile.addKey("anion", parseNamed);
                        }
                        // The amplifier section adds only power, menu and mute.
                        if (jsonObject.has("amp")) {
                            section = jsonObject.getJSONObject("amp");
                            parseNamed = IrKey.parseNamed(section, "power");
                            keyMapProfile.addKey("power", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "menu");
                            keyMapProfile.addKey("menu", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "mute");
                            keyMapProfile.addKey("mute", parseNamed);
                        }
                        // This section maps "open" and "close" to "on" and "off" and keeps its
                        // other names. Its "lightness" and "off" share names with the fan and
                        // light sections.
                        if (jsonObject.has("voh")) {
                            section = jsonObject.getJSONObject("voh");
                            parseNamed = IrKey.parseNamed(section, "menu");
                            keyMapProfile.addKey("menu", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "exit");
                            keyMapProfile.addKey("exit", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "mute");
                            keyMapProfile.addKey("mute", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "pause");
                            keyMapProfile.addKey("pause", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "lightness");
                            keyMapProfile.addKey("lightness", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "open");
                            keyMapProfile.addKey("on", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "close");
                            keyMapProfile.addKey("off", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "computer");
                            keyMapProfile.addKey("computer", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "video");
                            keyMapProfile.addKey("video", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "signal");
                            keyMapProfile.addKey("signal", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "focus+");
                            keyMapProfile.addKey("focus+", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "focus-");
                            keyMapProfile.addKey("focus-", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "pic+");
                            keyMapProfile.addKey("pic+", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "pic-");
                            keyMapProfile.addKey("pic-", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "auto");
                            keyMapProfile.addKey("auto", parseNamed);
                        }
                        // The light section maps "poweron" and "poweroff" to "on" and "off", the
                        // same names used for "open" and "close" above. It maps "mode" to the
                        // "MODE" name the fan section uses.
                        if (jsonObject.has("light")) {
                            section = jsonObject.getJSONObject("light");
                            parseNamed = IrKey.parseNamed(section, "power");
                            keyMapProfile.addKey("power", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "poweron");
                            keyMapProfile.addKey("on", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "poweroff");
                            keyMapProfile.addKey("off", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "mode");
                            keyMapProfile.addKey("MODE", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "4h");
                            keyMapProfile.addKey("4h", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "8h");
                            keyMapProfile.addKey("8h", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "multicolor");
                            keyMapProfile.addKey("multicolor", parseNamed);
                            parseNamed = IrKey.parseNamed(section, "rgb_color");
                            keyMapProfile.addKey("rgb_color", parseNamed);
                        }
                    } catch (Exception e) {
                        // Catching Exception rather than only JSONException also stops on runtime
                        // failures from parseNamed or addKey, keeping the map built so far.
                        e.printStackTrace();
                    }
                }
                // Used for both a full and a partly filled map. Input with none of the known
                // sections gives a map with no keys added, not null.
                resultKeyMap = keyMapProfile;
            }
            // The key map is set only here, through the private setter.
            vendorRemote.setKeyMap(resultKeyMap);
        }
        return vendorRemote;
    }

    /**
     * keyMap starts null; only fromJson sets it.
     */
    public VendorRemote(int vendorId) {
        this.vendorId = vendorId;
    }

    private KeyMapProfile getKeyMap() {
        return this.keyMap;
    }

    private void setKeyMap(KeyMapProfile keyMap) {
        this.keyMap = keyMap;
    }

    /**
     * Writes "vendor" even when it is -1, and writes the key map only as "allKey", never as
     * per-device sections. For example, a remote read from {"vendor":5,"tv":{...}} comes back as
     * {"vendor":5,"allKey":{...}}.
     */
    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(VENDOR_KEY, this.vendorId);
        if (this.keyMap != null) {
            json.put("allKey", this.keyMap.toJson());
        }
        return json;
    }
}
