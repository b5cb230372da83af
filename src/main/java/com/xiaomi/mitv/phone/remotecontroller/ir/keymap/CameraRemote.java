/*
 * Models a camera remote with a single shutter key and maps it to and from a JSON object that
 * holds at most one field, named "shutter". PARSER reads that field through IrKey.parseNamed, and
 * toJson writes it back only when the key is set.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.keymap;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;

public final class CameraRemote implements RemoteProfile {
	public static final RemoteProfile.JsonParser<CameraRemote> PARSER = new RemoteProfile.JsonParser() {
		private static CameraRemote parseRemote(JSONObject json) {
			CameraRemote remote = new CameraRemote();
			remote.shutter = IrKey.parseNamed(json, SHUTTER_KEY);
			return remote;
		}

		@Override
		public final Object parse(JSONObject json) {
			return parseRemote(json);
		}
	};
	public static final String CAMERA_TYPE = "camera";
	private static final String SHUTTER_KEY = "shutter";
	IrKey shutter;

	private static List<String> getKeyNames() {
		return Arrays.asList(new String[]{SHUTTER_KEY});
	}

	private void setShutter(IrKey key) {
		this.shutter = key;
	}

	private IrKey getShutter() {
		return this.shutter;
	}

	@Override
	public final JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// With no shutter key the result is an empty object, not an error.
		if (this.shutter != null) {
			json.put(SHUTTER_KEY, this.shutter.toJson());
		}
		return json;
	}
}
