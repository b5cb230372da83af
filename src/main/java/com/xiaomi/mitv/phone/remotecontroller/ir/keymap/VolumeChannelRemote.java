/*
 * Models the volume and channel keys of a remote, vol+, vol-, ch+ and ch-, and converts them to
 * and from a flat JSON object keyed by those exact strings. PARSER creates an instance and sets
 * each field from IrKey.parseNamed. toJson writes only the non-null keys, in the order volume up,
 * volume down, channel up, channel down.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.keymap;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;

public final class VolumeChannelRemote implements RemoteProfile {
	public static final String CHVOL_TYPE = "chvol";
	public static final String VOL_UP_KEY = "vol+";
	public static final String VOL_DOWN_KEY = "vol-";
	public static final String CH_UP_KEY = "ch+";
	public static final String CH_DOWN_KEY = "ch-";
	/**
	 * PARSER comes after the name constants here, while the other remotes declare it first.
	 * Because those constants are compile-time constant strings, their position in the class does
	 * not affect initialization.
	 */
	public static final JsonParser<VolumeChannelRemote> PARSER = new RemoteProfile.JsonParser() {
		@Override
		public final Object parse(JSONObject json) {
			return parseRemote(json);
		}

		private static VolumeChannelRemote parseRemote(JSONObject json) {
			VolumeChannelRemote remote = new VolumeChannelRemote();
			remote.volUpKey = IrKey.parseNamed(json, VOL_UP_KEY);
			remote.volDownKey = IrKey.parseNamed(json, VOL_DOWN_KEY);
			remote.chUpKey = IrKey.parseNamed(json, CH_UP_KEY);
			remote.chDownKey = IrKey.parseNamed(json, CH_DOWN_KEY);
			return remote;
		}
	};
	IrKey volUpKey;
	IrKey volDownKey;
	IrKey chUpKey;
	IrKey chDownKey;

	private IrKey getVolUpKey() {
		return this.volUpKey;
	}

	private void setVolUpKey(IrKey key) {
		this.volUpKey = key;
	}

	private IrKey getVolDownKey() {
		return this.volDownKey;
	}

	private void setVolDownKey(IrKey key) {
		this.volDownKey = key;
	}

	private IrKey getChUpKey() {
		return this.chUpKey;
	}

	private void setChUpKey(IrKey key) {
		this.chUpKey = key;
	}

	private IrKey getChDownKey() {
		return this.chDownKey;
	}

	private void setChDownKey(IrKey key) {
		this.chDownKey = key;
	}

	private static List<String> getKeyNames() {
		// Returns a fixed-size list backed by a new array, in the same order in which toJson
		// writes the keys.
		return Arrays.asList(new String[]{VOL_UP_KEY, VOL_DOWN_KEY, CH_UP_KEY, CH_DOWN_KEY});
	}

	@Override
	public final JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// An instance that holds only the volume keys, for example, produces an object with just
		// vol+ and vol-.
		if (this.volUpKey != null) {
			json.put(VOL_UP_KEY, this.volUpKey.toJson());
		}
		if (this.volDownKey != null) {
			json.put(VOL_DOWN_KEY, this.volDownKey.toJson());
		}
		if (this.chUpKey != null) {
			json.put(CH_UP_KEY, this.chUpKey.toJson());
		}
		if (this.chDownKey != null) {
			json.put(CH_DOWN_KEY, this.chDownKey.toJson());
		}
		return json;
	}
}
