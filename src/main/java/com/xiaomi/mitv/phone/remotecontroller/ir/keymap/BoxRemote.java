/*
 * Models a set-top box remote with four optional keys, power, home, menu and back, and converts it
 * to and from a flat JSON object keyed by those names. PARSER fills a new instance field by field
 * from IrKey.parseNamed. toJson writes each non-null key in the order power, home, menu, back.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.keymap;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;

public final class BoxRemote implements RemoteProfile {
	public static final RemoteProfile.JsonParser<BoxRemote> PARSER = new RemoteProfile.JsonParser() {
		// Assigns the fields directly. Each lookup is independent, so the result for one name has
		// no effect on the others.
		private static BoxRemote parseRemote(JSONObject json) {
			BoxRemote remote = new BoxRemote();
			remote.power = IrKey.parseNamed(json, POWER_KEY);
			remote.home = IrKey.parseNamed(json, HOME_KEY);
			remote.menu = IrKey.parseNamed(json, MENU_KEY);
			remote.back = IrKey.parseNamed(json, BACK_KEY);
			return remote;
		}

		@Override
		public final Object parse(JSONObject json) {
			return parseRemote(json);
		}
	};
	public static final String BOX_TYPE = "box";
	private static final String BACK_KEY = "back";
	private static final String HOME_KEY = "home";
	private static final String MENU_KEY = "menu";
	private static final String POWER_KEY = "power";
	IrKey back;
	IrKey home;
	IrKey menu;
	IrKey power;

	/**
	 * Lists the four names in the same order that toJson writes them.
	 */
	private static List<String> getKeyNames() {
		String[] str = new String[4];
		str[0] = POWER_KEY;
		str[1] = HOME_KEY;
		str[2] = MENU_KEY;
		str[3] = BACK_KEY;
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

	private void setHome(IrKey key) {
		this.home = key;
	}

	private IrKey getHome() {
		return this.home;
	}

	private void setBack(IrKey key) {
		this.back = key;
	}

	private IrKey getBack() {
		return this.back;
	}

	@Override
	public final JSONObject toJson() throws JSONException {
		// Starts empty and gains one entry for each non-null key, so an instance with no keys
		// serializes to an empty object.
		JSONObject json = new JSONObject();
		if (this.power != null) {
			json.put(POWER_KEY, this.power.toJson());
		}
		if (this.home != null) {
			json.put(HOME_KEY, this.home.toJson());
		}
		if (this.menu != null) {
			json.put(MENU_KEY, this.menu.toJson());
		}
		if (this.back != null) {
			json.put(BACK_KEY, this.back.toJson());
		}
		return json;
	}
}
