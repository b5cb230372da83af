/*
 * Models a directional-pad remote with six optional keys: ok, left, right, up, down and back.
 * PARSER creates an instance and fills each key from the JSON object by name through
 * IrKey.parseNamed, and toJson writes the keys that are set back under the same public name
 * constants. Unlike the other remotes here, toJson declares no checked exception. Each put has its
 * own try block, so a failure on one key prints a stack trace and the remaining keys are still
 * written.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.keymap;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;

public final class DpadRemote implements RemoteProfile {
	public static final JsonParser<DpadRemote> PARSER = new RemoteProfile.JsonParser() {
		@Override
		public final Object parse(JSONObject json) {
			return parseRemote(json);
		}

		private static DpadRemote parseRemote(JSONObject json) {
			DpadRemote remote = new DpadRemote();
			remote.okKey = IrKey.parseNamed(json, OK_KEY);
			remote.leftKey = IrKey.parseNamed(json, LEFT_KEY);
			remote.rightKey = IrKey.parseNamed(json, RIGHT_KEY);
			remote.upKey = IrKey.parseNamed(json, UP_KEY);
			remote.downKey = IrKey.parseNamed(json, DOWN_KEY);
			remote.backKey = IrKey.parseNamed(json, BACK_KEY);
			return remote;
		}
	};
	public static final String DPAD_TYPE = "dpad";
	/**
	 * These names are public, so other code can use the same strings to read entries from this
	 * class's JSON or to build input for PARSER.
	 */
	public static final String OK_KEY = "ok";
	public static final String LEFT_KEY = "left";
	public static final String RIGHT_KEY = "right";
	public static final String UP_KEY = "up";
	public static final String DOWN_KEY = "down";
	public static final String BACK_KEY = "back";
	IrKey okKey;
	IrKey leftKey;
	IrKey rightKey;
	IrKey upKey;
	IrKey downKey;
	IrKey backKey;

	/**
	 * Same order as both the parser and toJson: ok, left, right, up, down, back.
	 */
	private static List<String> getKeyNames() {
		String[] str = new String[6];
		str[0] = OK_KEY;
		str[1] = LEFT_KEY;
		str[2] = RIGHT_KEY;
		str[3] = UP_KEY;
		str[4] = DOWN_KEY;
		str[5] = BACK_KEY;
		return Arrays.asList(str);
	}

	private void setOkKey(IrKey key) {
		this.okKey = key;
	}

	private IrKey getOkKey() {
		return this.okKey;
	}

	private void setLeftKey(IrKey key) {
		this.leftKey = key;
	}

	private IrKey getLeftKey() {
		return this.leftKey;
	}

	private void setBackKey(IrKey key) {
		this.backKey = key;
	}

	private IrKey getBackKey() {
		return this.backKey;
	}

	private void setRightKey(IrKey key) {
		this.rightKey = key;
	}

	private IrKey getRightKey() {
		return this.rightKey;
	}

	private void setUpKey(IrKey key) {
		this.upKey = key;
	}

	private IrKey getUpKey() {
		return this.upKey;
	}

	private void setDownKey(IrKey key) {
		this.downKey = key;
	}

	private IrKey getDownKey() {
		return this.downKey;
	}

	@Override
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		// Each key is null-checked first, so an unset key leaves no entry. Each catch covers only
		// the put for that one key.
		if (this.okKey != null) {
			try {
				json.put(OK_KEY, this.okKey.toJson());
			} catch (JSONException e) {
				// The exception is printed and not rethrown, so the method still returns the
				// object built so far together with any later keys.
				e.printStackTrace();
			}
		}
		if (this.leftKey != null) {
			try {
				json.put(LEFT_KEY, this.leftKey.toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (this.rightKey != null) {
			try {
				json.put(RIGHT_KEY, this.rightKey.toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (this.upKey != null) {
			try {
				json.put(UP_KEY, this.upKey.toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (this.downKey != null) {
			try {
				json.put(DOWN_KEY, this.downKey.toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (this.backKey != null) {
			try {
				json.put(BACK_KEY, this.backKey.toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
}
