package com.xiaomi.mitv.socialtv.common.udt.channel.datamodel;

import org.json.JSONObject;

/**
 * A result a UDT channel call returns: the model as JSON, and the key under which the result
 * carries it.
 */
public abstract class ReturnDataModel {
    public abstract JSONObject toJSONObject();

    public String getReturnResultJSONKey() {
        return "result";
    }
}
