/*
 * Declares conversion of an object to a JSONObject, and a nested JSONObject-to-T parser.
 */
package com.xiaomi.mitv.json;

import org.json.JSONObject;

public interface JsonSerializable {
    JSONObject toJsonObject();

    interface JsonParser<T> {
        T parse(JSONObject jsonObject);
    }
}
