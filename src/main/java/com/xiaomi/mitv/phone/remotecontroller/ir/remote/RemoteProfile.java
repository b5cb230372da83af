/*
 * Contract for remote profiles that serialize to JSON, paired with a parser interface that builds
 * them back from JSON.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.remote;

import org.json.JSONException;
import org.json.JSONObject;

public interface RemoteProfile {
    public static final String VENDOR_KEY = "vendor";

    interface JsonParser<T> {
        T parse(JSONObject jsonObject);
    }

    JSONObject toJson() throws JSONException;
}
