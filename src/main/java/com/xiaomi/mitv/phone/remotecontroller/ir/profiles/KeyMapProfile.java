/*
 * Maps key names to infrared codes. Each code is kept both in an ordered list and in a
 * name-to-code map, and addKey is the single place that fills both. CREATOR builds a profile from
 * a flat JSON object whose every name is a key. createDefault fills one from a fresh IrKeyCodes.
 * loadFromJson reads a grouped layout and renames some keys on the way in. toJson writes the list
 * back out keyed by each code's own name rather than the name used in the map.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.profiles;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.ControlKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.IrKeyCodes;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 按键名到红外码的映射。
 * loadFromJson 按设备类型分组读取按键：
 * chvol, numbers, dpad, tv, box, dvd, camera, settop, iptv, satellite, fan, amp, voh, light
 */
public final class KeyMapProfile implements RemoteProfile {
	/**
	 * json must not be null, since keys() is called on it directly. Every top-level name is passed
	 * to parseNamed, and when the result is null addKey drops it.
	 */
	public static final JsonParser<KeyMapProfile> CREATOR = new JsonParser<KeyMapProfile> () {
		@Override
		public KeyMapProfile parse(JSONObject json) {
			KeyMapProfile profile = new KeyMapProfile();
			Iterator<?> keys = json.keys();
			while(keys.hasNext()) {
				String key = keys.next().toString();
				IrKey code = IrKey.parseNamed(json, key);
				profile.addKey(key, code);
			}
			return profile;
		}
	};

	/**
	 * keys holds every added code in call order, duplicates included, while keyMap keeps only the
	 * last code per name. Adding POWER from "tv" and then from "box" leaves two list entries, and
	 * getKey returns the box code.
	 */
	public List<IrKey> keys = new ArrayList<IrKey>();
	private Map<String, IrKey> keyMap = new HashMap<String, IrKey>();
	
	/**
	 * Binds names to IrKeyCodes fields. The "_long" names take the primary fields, and the plain
	 * POWER name takes powerSecondary.
	 */
	public static KeyMapProfile createDefault() {
		IrKeyCodes irKeyCodes = new IrKeyCodes();
		KeyMapProfile profile = new KeyMapProfile();
		
		profile.addKey(POWER, irKeyCodes.powerSecondary);
		profile.addKey("power_long", irKeyCodes.powerPrimary);
		
		profile.addKey(HOME, irKeyCodes.homeKey);
		profile.addKey("home_long", irKeyCodes.homePrimary);
		
		profile.addKey(MENU, irKeyCodes.menuKey);
		
		profile.addKey(OK, irKeyCodes.okKey);
		profile.addKey("ok_long", irKeyCodes.okPrimary);
		
		profile.addKey(BACK, irKeyCodes.backKey);
		
		profile.addKey(VOL_UP, irKeyCodes.volAddKey);
		profile.addKey(VOL_DOWN, irKeyCodes.volSubKey);
		
		profile.addKey(UP, irKeyCodes.upKey);
		profile.addKey(DOWN, irKeyCodes.downKey);
		profile.addKey(LEFT, irKeyCodes.leftKey);
		profile.addKey(RIGHT, irKeyCodes.rightKey);
		
		return profile;
	}

	/**
	 * These strings are used both as names in the map and as the names looked up inside each group
	 * in loadFromJson. In some groups the two differ.
	 */
	public final static String POWER = "power";
	public static final String SOURCE = "source";
	public static final String TV_AV = "tv_av";
	public static final String MUTE = "mute";
	public static final String MENU = "menu";
	public static final String HOME = "home";
	public static final String STB_POWER = "stbpower";
	public static final String EXIT = "exit";
	public static final String BOOT = "boot";
	public static final String GUIDE = "guide";
	private static final String INFO = "info";
	private static final String OPEN = "open";
	private static final String CLOSE = "close";

	public static final String ALL_KEYS = "allKey";
	public static final String OK = "ok";
	public static final String LEFT = "left";
	public static final String RIGHT = "right";
	public static final String UP = "up";
	public static final String DOWN = "down";
	public static final String BACK = "back";
	private final static String DISPLAY = "display";
	
	public static final String VOL_UP = "vol+";
	public static final String VOL_DOWN = "vol-";
	public static final String CH_UP = "ch+";
	public static final String CH_DOWN = "ch-";

	public static final String CHANNEL_DIGIT_CHANGE = "channel_digit_change";

	private static final String COMPUTER = "computer";
	private static final String VIDEO = "video";
	private static final String SIGNAL = "signal";
	private static final String FOCUS_UP = "focus+";
	private static final String FOCUS_DOWN = "focus-";
	private static final String PIC_UP = "pic+";
	private static final String PIC_DOWN = "pic-";
	private static final String AUTO = "auto";
	private static final String PAUSE = "pause";
	private static final String LIGHTNESS = "lightness";

	private static final String POWER_ON = "poweron";
	private static final String POWER_OFF = "poweroff";
	private static final String MODE = "mode";
	private static final String TIMER_4H = "4h";
	private static final String TIMER_8H = "8h";
	private static final String MULTICOLOR = "multicolor";
	private static final String RGB_COLOR = "rgb_color";

	private static final String SHUTTER = "shutter";
	private static final String REW = "rew";
	private static final String FF = "ff";
	private static final String PLAY = "play";
	private static final String CANCEL = "cancel";
	private static final String STOP = "stop";
	private static final String PREVIOUS = "previous";
	private static final String NEXT = "next";

	private static final String SWITCH = "switch";
	private static final String TIMER = "timer";
	private static final String FAN_SPEED = "fanspeed";
	private static final String FAN_SPEED_UP = "fanspeed+";
	private static final String FAN_SPEED_DOWN = "fanspeed-";
	private static final String OSCILLATION = "oscillation";
	private static final String LAMP = "lamp";
	private static final String ANION = "anion";

	/**
	 * Groups are read in a fixed order, and a name shared across groups, such as POWER or MENU,
	 * ends up mapped to the code from the last group that has it. One outer try covers everything,
	 * so any exception stops the remaining groups while keys already added stay.
	 */
	private void loadFromJson(JSONObject json) {
		if (json == null) return;
		try {
			if (json.has("chvol")) {
				JSONObject chvol = json.getJSONObject("chvol");
				addKey(VOL_UP, IrKey.parseNamed(chvol, VOL_UP));
				addKey(VOL_DOWN, IrKey.parseNamed(chvol, VOL_DOWN));
				addKey(CH_UP, IrKey.parseNamed(chvol, CH_UP));
				addKey(CH_DOWN, IrKey.parseNamed(chvol, CH_DOWN));
			}
			if (json.has("numbers")) {
				JSONObject numbers = json.getJSONObject("numbers");
				// Digits are looked up under the strings "0" to "9" and stored under
				// ControlKey.NUMS[i]. Missing digits are skipped by the has() check.
				for (int i = 0; i < 10; i++) {
					String numKey = String.valueOf(i);
					if (numbers.has(numKey)) {
						addKey(ControlKey.NUMS[i], IrKey.parseNamed(numbers, numKey));
					}
				}
			}
			if (json.has("dpad")) {
				JSONObject dpad = json.getJSONObject("dpad");
				addKey(OK, IrKey.parseNamed(dpad, OK));
				addKey(BACK, IrKey.parseNamed(dpad, BACK));
				addKey(LEFT, IrKey.parseNamed(dpad, LEFT));
				addKey(RIGHT, IrKey.parseNamed(dpad, RIGHT));
				addKey(UP, IrKey.parseNamed(dpad, UP));
				addKey(DOWN, IrKey.parseNamed(dpad, DOWN));
			}
			if (json.has("tv")) {
				JSONObject tv = json.getJSONObject("tv");
				addKey(POWER, IrKey.parseNamed(tv, POWER));
				// The stored name differs from the JSON name here: the code under SOURCE is kept
				// as "input".
				addKey("input", IrKey.parseNamed(tv, SOURCE));
				addKey(TV_AV, IrKey.parseNamed(tv, TV_AV));
				addKey(MUTE, IrKey.parseNamed(tv, MUTE));
				addKey(MENU, IrKey.parseNamed(tv, MENU));
				addKey(BACK, IrKey.parseNamed(tv, BACK));
				addKey(HOME, IrKey.parseNamed(tv, HOME));
			}
			if (json.has("box")) {
				JSONObject box = json.getJSONObject("box");
				addKey(POWER, IrKey.parseNamed(box, POWER));
				addKey(HOME, IrKey.parseNamed(box, HOME));
				addKey(MENU, IrKey.parseNamed(box, MENU));
				addKey(BACK, IrKey.parseNamed(box, BACK));
			}
			if (json.has("dvd")) {
				JSONObject dvd = json.getJSONObject("dvd");
				addKey(POWER, IrKey.parseNamed(dvd, POWER));
				addKey(MENU, IrKey.parseNamed(dvd, MENU));
				addKey(MUTE, IrKey.parseNamed(dvd, MUTE));
				addKey(PLAY, IrKey.parseNamed(dvd, PLAY));
				addKey(PAUSE, IrKey.parseNamed(dvd, PAUSE));
				addKey(CANCEL, IrKey.parseNamed(dvd, CANCEL));
				addKey(STOP, IrKey.parseNamed(dvd, STOP));
				// The DVD transport keys are renamed on the way in: "ff" becomes "FF", "rew"
				// becomes "REW" and "previous" becomes "prev".
				addKey("FF", IrKey.parseNamed(dvd, FF));
				addKey("REW", IrKey.parseNamed(dvd, REW));
				addKey("prev", IrKey.parseNamed(dvd, PREVIOUS));
				addKey("next", IrKey.parseNamed(dvd, NEXT));
				addKey(DISPLAY, IrKey.parseNamed(dvd, DISPLAY));
				addKey(SWITCH, IrKey.parseNamed(dvd, SWITCH));
			}
			if (json.has("camera")) {
				JSONObject camera = json.getJSONObject("camera");
				addKey(SHUTTER, IrKey.parseNamed(camera, SHUTTER));
			}
			if (json.has("settop")) {
				JSONObject settop = json.getJSONObject("settop");
				// Set-top, IPTV and satellite boxes read "stbpower" but store it under POWER, so
				// they overwrite any earlier TV or box power code in the map.
				addKey(POWER, IrKey.parseNamed(settop, STB_POWER));
				addKey(MENU, IrKey.parseNamed(settop, MENU));
				addKey(BACK, IrKey.parseNamed(settop, BACK));
				addKey(EXIT, IrKey.parseNamed(settop, EXIT));
				addKey(BOOT, IrKey.parseNamed(settop, BOOT));
				addKey(MUTE, IrKey.parseNamed(settop, MUTE));
				addKey(GUIDE, IrKey.parseNamed(settop, GUIDE));
			}
			if (json.has("iptv")) {
				JSONObject iptv = json.getJSONObject("iptv");
				addKey(POWER, IrKey.parseNamed(iptv, STB_POWER));
				addKey(MENU, IrKey.parseNamed(iptv, MENU));
				addKey(BACK, IrKey.parseNamed(iptv, BACK));
				addKey(EXIT, IrKey.parseNamed(iptv, EXIT));
				addKey(MUTE, IrKey.parseNamed(iptv, MUTE));
				addKey(INFO, IrKey.parseNamed(iptv, INFO));
			}
			if (json.has("satellite")) {
				JSONObject satellite = json.getJSONObject("satellite");
				addKey(POWER, IrKey.parseNamed(satellite, STB_POWER));
				addKey(MENU, IrKey.parseNamed(satellite, MENU));
				addKey(BACK, IrKey.parseNamed(satellite, BACK));
				addKey(EXIT, IrKey.parseNamed(satellite, EXIT));
				addKey(MUTE, IrKey.parseNamed(satellite, MUTE));
				addKey(INFO, IrKey.parseNamed(satellite, INFO));
				addKey(BOOT, IrKey.parseNamed(satellite, BOOT));
			}
			if (json.has("fan")) {
				JSONObject fan = json.getJSONObject("fan");
				addKey(POWER, IrKey.parseNamed(fan, POWER));
				// Fan keys are renamed on the way in: "poweroff" is stored as "off", "mode" as
				// "MODE", "fanspeed+" and "fanspeed-" as "wind_speed_up" and "wind_speed_down",
				// and "lamp" as LIGHTNESS.
				addKey("off", IrKey.parseNamed(fan, POWER_OFF));
				addKey("MODE", IrKey.parseNamed(fan, MODE));
				addKey(TIMER, IrKey.parseNamed(fan, TIMER));
				addKey(MUTE, IrKey.parseNamed(fan, MUTE));
				addKey(FAN_SPEED, IrKey.parseNamed(fan, FAN_SPEED));
				addKey("wind_speed_up", IrKey.parseNamed(fan, FAN_SPEED_UP));
				addKey("wind_speed_down", IrKey.parseNamed(fan, FAN_SPEED_DOWN));
				addKey(OSCILLATION, IrKey.parseNamed(fan, OSCILLATION));
				addKey(LIGHTNESS, IrKey.parseNamed(fan, LAMP));
				addKey(ANION, IrKey.parseNamed(fan, ANION));
			}
			if (json.has("amp")) {// 调音台
				JSONObject amp = json.getJSONObject("amp");
				addKey(POWER, IrKey.parseNamed(amp, POWER));
				addKey(MENU, IrKey.parseNamed(amp, MENU));
				addKey(MUTE, IrKey.parseNamed(amp, MUTE));
			}
			if (json.has("voh")) {// 投影仪
				JSONObject voh = json.getJSONObject("voh");
				addKey(MENU, IrKey.parseNamed(voh, MENU));
				addKey(EXIT, IrKey.parseNamed(voh, EXIT));
				addKey(MUTE, IrKey.parseNamed(voh, MUTE));
				addKey(PAUSE, IrKey.parseNamed(voh, PAUSE));
				addKey(LIGHTNESS, IrKey.parseNamed(voh, LIGHTNESS));
				// Projector "open" and "close" are stored as "on" and "off".
				addKey("on", IrKey.parseNamed(voh, OPEN));
				addKey("off", IrKey.parseNamed(voh, CLOSE));
				addKey(COMPUTER, IrKey.parseNamed(voh, COMPUTER));
				addKey(VIDEO, IrKey.parseNamed(voh, VIDEO));
				addKey(SIGNAL, IrKey.parseNamed(voh, SIGNAL));
				addKey(FOCUS_UP, IrKey.parseNamed(voh, FOCUS_UP));
				addKey(FOCUS_DOWN, IrKey.parseNamed(voh, FOCUS_DOWN));
				addKey(PIC_UP, IrKey.parseNamed(voh, PIC_UP));
				addKey(PIC_DOWN, IrKey.parseNamed(voh, PIC_DOWN));
				addKey(AUTO, IrKey.parseNamed(voh, AUTO));
			}
			if (json.has("light")) {
				JSONObject light = json.getJSONObject("light");
			    addKey(POWER, IrKey.parseNamed(light, POWER));
			    addKey("on", IrKey.parseNamed(light, POWER_ON));
			    addKey("off", IrKey.parseNamed(light, POWER_OFF));
			    addKey("MODE", IrKey.parseNamed(light, MODE));
			    addKey(TIMER_4H, IrKey.parseNamed(light, TIMER_4H));
			    addKey(TIMER_8H, IrKey.parseNamed(light, TIMER_8H));
			    addKey(MULTICOLOR, IrKey.parseNamed(light, MULTICOLOR));
			    addKey(RGB_COLOR, IrKey.parseNamed(light, RGB_COLOR));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// Keys are written under IrKey.name, not under the map name given to addKey. Codes
			// with a null name are skipped, and when two codes share a name the later put replaces
			// the earlier one.
			for (IrKey key : keys) {
				if (key.name == null) continue;
				json.put(key.name, key.toJson());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Returns null when no code was added under this name.
	 */
	public IrKey getKey(String key) {
		return keyMap.get(key);
	}
	
	/**
	 * A null name or a null code is ignored. Neither the list nor the map is checked for
	 * duplicates.
	 */
	public void addKey(String key, IrKey code) {
		if (code == null || key == null) return;
		keys.add(code);
		keyMap.put(key, code);
	}
	
	/**
	 * Names come from the codes themselves in list order and may include null or repeated entries.
	 */
	public List<String> getKeyNames() {
		List<String> names = new ArrayList<String>();
		for (IrKey code : keys) {
			names.add(code.name);
		}
		return names;
	}
	
	
	/**
	 * Skips null names and names ending in "_r". For example, "power_r" is left out and "power" is
	 * kept.
	 */
	public List<String> getPrimaryKeyNames() {
		List<String> names = new ArrayList<String>();
		for (IrKey code : keys) {
			if (code.name != null && !code.name.endsWith("_r")) {
				names.add(code.name);
			}
		}
		return names;
	}
}
