/*
 * Describes a satellite set-top box remote's infrared keys: set-top power, menu, back, exit, mute,
 * info and boot. PARSER reads each key from the JSON object by its fixed KEY_ name. toJson writes
 * back only the non-null keys, under those same names, so a parsed profile is written out with the
 * names it was read from. Adding a key means adding a field, a parse line and a matching toJson
 * line that share one constant.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.keymap;

import java.util.Arrays;
import java.util.List;

import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卫星机顶盒遥控器的描述文件
 *
 */
public final class SatelliteKeys implements RemoteProfile {
    public static final String TYPE = "satellite";
    private static final String KEY_STB_POWER = "stbpower";
    private static final String KEY_MENU = "menu";
    private static final String KEY_BACK = "back";
    private static final String KEY_EXIT = "exit";
    private static final String KEY_MUTE = "mute";
    private static final String KEY_INFO = "info";
    private static final String KEY_BOOT = "boot";

    /**
     * A field is null when the parsed profile has no such key, and toJson leaves that field out.
     */
    IrKey stbPower, menu, back, exit, boot, mute, info;

    public static final RemoteProfile.JsonParser<SatelliteKeys> PARSER = new RemoteProfile.JsonParser<SatelliteKeys>() {

        @Override
        public SatelliteKeys parse(JSONObject keys) {
            SatelliteKeys p = new SatelliteKeys();
            // The set-top power key is read from "stbpower", not "power".
            p.stbPower = IrKey.parseNamed(keys, KEY_STB_POWER);
            p.menu = IrKey.parseNamed(keys, KEY_MENU);
            p.back = IrKey.parseNamed(keys, KEY_BACK);
            p.exit = IrKey.parseNamed(keys, KEY_EXIT);
            p.mute = IrKey.parseNamed(keys, KEY_MUTE);
            p.info = IrKey.parseNamed(keys, KEY_INFO);
            p.boot = IrKey.parseNamed(keys, KEY_BOOT);
            return p;
        }
    };


    /**
     * Power is listed here as "power", while parse and toJson use the "stbpower" name.
     */
    private static List<String> keyNames() {
        return Arrays.asList("power", KEY_MENU, KEY_BACK, KEY_EXIT, KEY_MUTE, KEY_INFO, KEY_BOOT);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (stbPower != null) json.put(KEY_STB_POWER, stbPower.toJson());
        if (menu != null) json.put(KEY_MENU, menu.toJson());
        if (back != null) json.put(KEY_BACK, back.toJson());
        if (exit != null) json.put(KEY_EXIT, exit.toJson());
        if (mute != null) json.put(KEY_MUTE, mute.toJson());
        if (info != null) json.put(KEY_INFO, info.toJson());
        // Each line reuses the constant from the matching parse line, so a field read under one
        // name is written under the same name.
        if (boot != null) json.put(KEY_BOOT, boot.toJson());
        return json;
    }

    private void setStbPower(IrKey stbPower) {
        this.stbPower = stbPower;
    }

    private IrKey getStbPower() {
        return stbPower;
    }

    private void setMenu(IrKey menu) {
        this.menu = menu;
    }

    private IrKey getMenu() {
        return menu;
    }

    private void setBack(IrKey back) {
        this.back = back;
    }

    private IrKey getBack() {
        return back;
    }

    private void setExit(IrKey exit) {
        this.exit = exit;
    }

    private IrKey getExit() {
        return exit;
    }

    private void setBoot(IrKey boot) {
        this.boot = boot;
    }

    private IrKey getBoot() {
        return boot;
    }

    private void setMute(IrKey mute) {
        this.mute = mute;
    }

    private IrKey getMute() {
        return mute;
    }

    private void setInfo(IrKey info) {
        this.info = info;
    }

    private IrKey getInfo() {
        return info;
    }
}
