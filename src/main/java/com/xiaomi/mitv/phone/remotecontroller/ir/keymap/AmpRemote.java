/*
 * Models an amplifier remote with three optional keys, power, menu and mute, and converts between
 * that model and a flat JSON object whose field names are the key constants. PARSER builds an
 * instance by looking up each name through IrKey.parseNamed. toJson writes back only the keys that
 * are set.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.keymap;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;

public final class AmpRemote implements RemoteProfile {
	/**
	 * Each of the three names is parsed on its own, and whatever IrKey.parseNamed returns is
	 * stored as is, so this parser adds no check that any key is present.
	 */
	public static final RemoteProfile.JsonParser<AmpRemote> PARSER = new RemoteProfile.JsonParser() {
		private static AmpRemote parseRemote(JSONObject json) {
			AmpRemote remote = new AmpRemote();
			remote.power = IrKey.parseNamed(json, POWER_KEY);
			remote.menu = IrKey.parseNamed(json, MENU_KEY);
			remote.mute = IrKey.parseNamed(json, MUTE_KEY);
			return remote;
		}

		@Override
		public final Object parse(JSONObject json) {
			return parseRemote(json);
		}
	};
	public static final String AMP_TYPE = "amp";
	private static final String MENU_KEY = "menu";
	private static final String MUTE_KEY = "mute";
	private static final String POWER_KEY = "power";
	IrKey menu;
	IrKey mute;
	IrKey power;

	private static List<String> getKeyNames() {
		String[] str = new String[4];
		str[0] = "amp";
		str[1] = POWER_KEY;
		str[2] = MENU_KEY;
		str[3] = MUTE_KEY;
		return Arrays.asList(str);
	}

	private void setPower(IrKey key) {
		this.power = key;
	}

	private IrKey getPower() {
		return this.power;
	}

	private void setMenu(IrKey key) {
		this.menu = key;
	}

	private IrKey getMenu() {
		return this.menu;
	}

	private void setMute(IrKey key) {
		this.mute = key;
	}

	private IrKey getMute() {
		return this.mute;
	}

	@Override
	public final JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// Null keys are skipped, so an instance with no keys serializes to an empty object.
		if (this.power != null) {
			json.put(POWER_KEY, this.power.toJson());
		}
		if (this.menu != null) {
			json.put(MENU_KEY, this.menu.toJson());
		}
		if (this.mute != null) {
			json.put(MUTE_KEY, this.mute.toJson());
		}
		return json;
	}
}
