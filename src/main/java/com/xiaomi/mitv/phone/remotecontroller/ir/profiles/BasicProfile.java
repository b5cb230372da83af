/*
 * Keeps on and off codes in public fields but does not carry them through JSON. toJson always
 * returns an empty object, and CREATOR.parse ignores its input and returns a new profile whose
 * codes are both null.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.profiles;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BasicProfile implements RemoteProfile {

    private static List<String> getModeNames() {
        return null;
    }

	public IrKey onCode;
	public IrKey offCode;

    private void setOnCode(IrKey onCode) {
        this.onCode = onCode;
    }

    private IrKey getOnCode() {
        return onCode;
    }

    private void setOffCode(IrKey offCode) {
        this.offCode = offCode;
    }

    private IrKey getOffCode() {
        return offCode;
    }

	@Override
	public JSONObject toJson() throws JSONException {
		final JSONObject json = new JSONObject();

		return json;
	}

    public static final String AC_TYPE = "ac";

	public static final JsonParser<BasicProfile> CREATOR = new JsonParser<BasicProfile>() {
		@Override
		public BasicProfile parse(JSONObject json) {
			BasicProfile profile = new BasicProfile();

			return profile;
		}
	};
	
}
