/*
 * Contracts for turning messages into JSON objects and back, from either a JSON object or a JSON
 * string.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.message;

import org.json.JSONObject;

public interface JsonSerializable {

    JSONObject toJSONObject();

    public interface JsonDeserializer<T> {
        public T fromJSONObject(JSONObject json);
    }

    public interface StringDeserializer<T> extends JsonDeserializer<T> {
        public T fromJSONString(String json);
    }
}
