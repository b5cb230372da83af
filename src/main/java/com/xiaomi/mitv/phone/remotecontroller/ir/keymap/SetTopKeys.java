/*
 * Describes a generic set-top box remote's infrared keys: set-top power, menu, back, exit, boot,
 * mute and guide. PARSER reads each key by a public KEY_ constant, so other code can refer to the
 * same JSON names. toJson writes back only the non-null keys under those names. Adding a key means
 * adding a field, a parse line and a toJson line that share one constant.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.keymap;

import java.util.Arrays;
import java.util.List;

import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机顶盒遥控器的描述文件。
 *
 */
public final class SetTopKeys implements RemoteProfile {
    public static final String TYPE = "settop";
    public static final String KEY_STB_POWER = "stbpower";
    public static final String KEY_MENU = "menu";
    public static final String KEY_BACK = "back";
    public static final String KEY_EXIT = "exit";
    public static final String KEY_BOOT = "boot";
    public static final String KEY_MUTE = "mute";
    public static final String KEY_GUIDE = "guide";


    /**
     * A field is null when the parsed profile has no such key, and toJson leaves that field out.
     */
    IrKey stbPower, menu, back, exit, boot, mute, guide;

    public static final RemoteProfile.JsonParser<SetTopKeys> PARSER = new RemoteProfile.JsonParser<SetTopKeys>() {

        @Override
        public SetTopKeys parse(JSONObject keys) {
            SetTopKeys p = new SetTopKeys();
            // The set-top power key is read from "stbpower", not "power".
            p.stbPower = IrKey.parseNamed(keys, KEY_STB_POWER);
            p.menu = IrKey.parseNamed(keys, KEY_MENU);
            p.back = IrKey.parseNamed(keys, KEY_BACK);
            p.exit = IrKey.parseNamed(keys, KEY_EXIT);
            p.boot = IrKey.parseNamed(keys, KEY_BOOT);
            p.mute = IrKey.parseNamed(keys, KEY_MUTE);
            p.guide = IrKey.parseNamed(keys, KEY_GUIDE);
            return p;
        }
    };


    /**
     * Power is listed here as "power", while parse and toJson use KEY_STB_POWER.
     */
    private static List<String> keyNames() {
        return Arrays.asList("power", KEY_MENU, KEY_BACK, KEY_EXIT, KEY_BOOT, KEY_MUTE, KEY_GUIDE);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (stbPower != null) json.put(KEY_STB_POWER, stbPower.toJson());
        if (menu != null) json.put(KEY_MENU, menu.toJson());
        if (back != null) json.put(KEY_BACK, back.toJson());
        if (exit != null) json.put(KEY_EXIT, exit.toJson());
        if (boot != null) json.put(KEY_BOOT, boot.toJson());
        if (mute != null) json.put(KEY_MUTE, mute.toJson());
        // Each line reuses the constant from the matching parse line, so a field read under one
        // name is written under the same name.
        if (guide != null) json.put(KEY_GUIDE, guide.toJson());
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

    private void setGuide(IrKey guide) {
        this.guide = guide;
    }

    private IrKey getGuide() {
        return guide;
    }
}
