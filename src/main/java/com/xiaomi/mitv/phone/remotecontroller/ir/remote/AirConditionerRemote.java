/*
 * Holds one air-conditioner IR profile and converts it to and from JSON under the "ac" key. PARSER
 * builds an instance from JSON, toJson writes it back, and buildKeyList exposes two of the
 * profile's codes as named keys.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.remote;

import java.util.ArrayList;
import java.util.List;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.profiles.AcProfile;

import org.json.JSONException;
import org.json.JSONObject;

public final class AirConditionerRemote implements RemoteProfile {
    /**
     * Returns a new instance for every input; for null input, or input without an "ac" key,
     * airConditioner stays null.
     */
    public static final JsonParser<AirConditionerRemote> PARSER = new JsonParser<AirConditionerRemote>() {
        @Override
        public final AirConditionerRemote parse(JSONObject jsonObject) {
            return parseAirConditioner(jsonObject);
        }

        private static AirConditionerRemote parseAirConditioner(JSONObject jsonObject) {
            AcProfile acProfile;
            AirConditionerRemote airConditionerRemote = new AirConditionerRemote();
            if (jsonObject != null && jsonObject.has("ac")) {
                try {
                    // A malformed "ac" value is logged and stored as a null profile, so the parse
                    // still returns a remote.
                    acProfile = AcProfile.CREATOR.parse(jsonObject.getJSONObject("ac"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    acProfile = null;
                }
                airConditionerRemote.setAirConditioner(acProfile);
            }
            return airConditionerRemote;
        }
    };
    public AcProfile airConditioner;

    private void setAirConditioner(AcProfile ac) {
        this.airConditioner = ac;
    }

    private AcProfile getAirConditioner() {
        return this.airConditioner;
    }

    private static List<String> getDefaultNames() {
        return null;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Leaving out the key when there is no profile means parsing this output gives a null
        // profile again.
        if (this.airConditioner != null) {
            json.put("ac", this.airConditioner.toJson());
        }
        return json;
    }

    /**
     * Needs a non-null profile with a cooling code at [0][0]. It renames that code and offCode in
     * place to "MC" and "off", so the profile itself changes, then returns the two codes in that
     * order.
     */
    public final List<IrKey> buildKeyList() {
        List<IrKey> keys = new ArrayList<>();
        this.airConditioner.coolCodes[0][0].name = "MC";
        keys.add(this.airConditioner.coolCodes[0][0]);
        this.airConditioner.offCode.name = "off";
        keys.add(this.airConditioner.offCode);
        return keys;
    }
}
