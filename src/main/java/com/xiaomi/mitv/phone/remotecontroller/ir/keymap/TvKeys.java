/*
 * Holds the infrared codes of a TV remote: six optional IrKey fields for power, mute, source,
 * menu, back and home, written to a JSONObject by toJson and rebuilt by PARSER. Both directions
 * use the same public name constants, so each name is the contract between writing and reading.
 * toJson skips any null field, so only set buttons appear in the output.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.keymap;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;

public final class TvKeys implements RemoteProfile {

	/**
	 * TV and TV_AV have no matching field, so toJson and PARSER never use them; TV_AV appears only
	 * in getKeys.
	 */
	public static final String TV = "tv";

	public static final String POWER = "power";
	
	public static final String MUTE = "mute";
	
	public static final String SOURCE = "source";
	
	public static final String TV_AV = "tv_av";
	
	public static final String MENU = "menu";
	
	public static final String BACK = "back";
	
	public static final String HOME = "home";

	/**
	 * Package-private and null when unset; a null field is omitted by toJson.
	 */
	IrKey power;

	IrKey mute;

	IrKey source;

	IrKey menu;

	IrKey back;

	IrKey home;
	
	/**
	 * Private accessors; PARSER reaches the setters because it is an anonymous class nested in
	 * TvKeys.
	 */
	private IrKey getPower() {
		return power;
	}

	private void setPower(IrKey power) {
		this.power = power;
	}

	private IrKey getMute() {
		return mute;
	}

	private void setMute(IrKey mute) {
		this.mute = mute;
	}

	private IrKey getSource() {
		return source;
	}

	private void setSource(IrKey source) {
		this.source = source;
	}

	private IrKey getMenu() {
		return menu;
	}

	private void setMenu(IrKey menu) {
		this.menu = menu;
	}

	private IrKey getBack() {
		return back;
	}

	private void setBack(IrKey back) {
		this.back = back;
	}

	private IrKey getHome() {
		return home;
	}

	private void setHome(IrKey home) {
		this.home = home;
	}
	
	/**
	 * Fixed-size list of seven names backed by the array, starting with SOURCE and TV_AV rather
	 * than following field order.
	 */
	private static List<String> getKeys(){
		String[] arr={SOURCE,TV_AV,POWER,MUTE,MENU,BACK,HOME};
		return Arrays.asList(arr);
	}

	@Override
	public JSONObject toJson() throws JSONException {
		// With nothing set the result is an empty JSONObject; any JSONException raised while
		// filling it passes to the caller.
		JSONObject json = new JSONObject();
		if (power != null) {
			json.put(POWER, power.toJson());
		}
		if (mute != null) {
			json.put(MUTE, mute.toJson());
		}
		if (source != null) {
			json.put(SOURCE, source.toJson());
		}
		if (menu != null) {
			json.put(MENU, menu.toJson());
		}
		if (back != null) {
			json.put(BACK, back.toJson());
		}
		if (home != null) {
			json.put(HOME, home.toJson());
		}
		return json;
	}
	
	public final static JsonParser<TvKeys> PARSER = new JsonParser<TvKeys>() {

		@Override
		public TvKeys parse(JSONObject parser) {
			// Each parseNamed result is stored unchecked, so a missing property leaves whatever
			// parseNamed returns for it.
			TvKeys result = new TvKeys();
			result.setPower(IrKey.parseNamed(parser, POWER));
			result.setMute(IrKey.parseNamed(parser, MUTE));
			result.setSource(IrKey.parseNamed(parser, SOURCE));
			result.setMenu(IrKey.parseNamed(parser, MENU));
			result.setBack(IrKey.parseNamed(parser, BACK));
			result.setHome(IrKey.parseNamed(parser, HOME));
			return result;
		}
	};

}
