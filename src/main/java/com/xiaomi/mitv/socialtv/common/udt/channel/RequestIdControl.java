/*
 * Holds one request id and converts it to and from a JSON object with a single "requestId" key,
 * which UdtMessage writes as the last section of each packet.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel;

import com.xiaomi.mitv.socialtv.common.udt.channel.message.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * requestId container
 */
public final class RequestIdControl implements JsonSerializable{

    public static final String KEY_REQUEST_ID = "requestId";

    private String requestId;

    public RequestIdControl(){

    }

    public RequestIdControl(String requestId){
        this.requestId = requestId;
    }

    private String getRequestId(){
        return this.requestId;
    }

    private void setRequestId(String requestId){
        this.requestId = requestId;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            // Android's JSONObject.put drops the key when the value is null, so an instance with a
            // null id serializes to {} and fromJson cannot read it back.
            object.put(KEY_REQUEST_ID,this.requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * A missing or non-string key is only printed and makes this return null, so callers must
     * handle a null result.
     */
    public static RequestIdControl fromJson(JSONObject object){
        String requestId = null;
        try {
            requestId = object.getString(KEY_REQUEST_ID);
            return new RequestIdControl(requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
