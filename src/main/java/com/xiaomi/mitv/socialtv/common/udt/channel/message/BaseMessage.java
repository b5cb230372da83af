/*
 * Base of the channel message types: it stores an integer type tag and writes it under "type" into
 * a fresh JSON object, which each subclass extends with its own payload.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.message;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMessage implements JsonSerializable {
    public static final String KEY_TYPE = "type";
    private int type;

    public BaseMessage(int type) {
        this.type = type;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_TYPE, this.type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
