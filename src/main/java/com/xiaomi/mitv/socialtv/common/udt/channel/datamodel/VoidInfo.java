/*
 * Serializes to an empty JSON object, carrying no fields at all.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.datamodel;

import org.json.JSONObject;

public class VoidInfo extends ReturnDataModel{

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        return jsonObject;
    }

}
