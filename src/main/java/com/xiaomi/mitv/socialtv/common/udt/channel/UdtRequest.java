/*
 * Represents the control header of a UDT packet (an action code, a request-or-reply flag, a
 * request id and a typed BaseMessage) and converts it to and from JSON. fromJson picks the
 * BaseMessage parser from the "type" field of the nested control object, and UdtMessage calls both
 * directions when it builds and parses packets.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel;

import com.xiaomi.mitv.socialtv.common.udt.channel.message.BaseMessage;
import com.xiaomi.mitv.socialtv.common.udt.channel.message.FileMessage;
import com.xiaomi.mitv.socialtv.common.udt.channel.message.JsonSerializable;
import com.xiaomi.mitv.socialtv.common.udt.channel.message.MethodMessage;
import com.xiaomi.mitv.socialtv.common.udt.channel.message.OperationMessage;
import com.xiaomi.mitv.socialtv.common.udt.channel.message.ProgressMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Control json object for udt message
 */
public final class UdtRequest implements JsonSerializable {
    public static final String KEY_ACTION = "action";
    public static final String KEY_REQUEST = "request";
    public static final String KEY_REQUEST_ID = "requestId";
    public static final String KEY_CONTROL = "control";

    // action field values
    public static final int ACTION_FIRST = 0;
    public static final int ACTION_SECOND = 1;
    public static final int ACTION_THIRD = 2;

    // 唯一的id，对于调用请求和返回来说，id一样的时候，方便调用者知道这是谁的返回
    public String requestId;
    /**
     * The default is ACTION_FIRST, but the one constructor always overwrites it.
     */
    private int action = ACTION_FIRST;
    private boolean request; // 是否是方法调用的请求，true是请求，false是返回
    BaseMessage control;    // 具体内容

    public UdtRequest(int action, boolean request, BaseMessage control) {
        this.action = action;
        this.request = request;
        this.control = control;
    }

    private void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    private boolean getRequest() {
        return this.request;
    }

    private int getAction() {
        return this.action;
    }

    private String getRequestId() {
        return this.requestId;
    }

    private BaseMessage getControl() {
        return this.control;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_ACTION, this.action);
            object.put(KEY_REQUEST, this.request);
            // Android's JSONObject.put removes a key whose value is null, so requestId and control
            // must both be set before serializing, or fromJson will miss the key and return null.
            object.put(KEY_REQUEST_ID, this.requestId);
            object.put(KEY_CONTROL, this.control == null ? null : this.control.toJSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static UdtRequest fromJson(JSONObject object) {
        UdtRequest message = null;
        try {
            // Any missing or mistyped key throws, which is caught and makes the method return
            // null.
            int action = object.getInt(KEY_ACTION);
            boolean request = object.getBoolean(KEY_REQUEST);
            String requestId = object.getString(KEY_REQUEST_ID);
            JSONObject jsonObject = object.getJSONObject(KEY_CONTROL);
            int type = jsonObject.getInt("type");
            BaseMessage control = null;
            // Types 0 to 3 select the method, file, progress and operation parsers; any other type
            // leaves control null but still returns a UdtRequest.
            if(type == 0){
                control = MethodMessage.parse(jsonObject);
            }else if(type == 1){
                control = FileMessage.parse(jsonObject);
            }else if(type == 2){
                control = ProgressMessage.parse(jsonObject);
            }else if(type == 3){
                control = OperationMessage.parse(jsonObject);
            }
            message = new UdtRequest(action,request,control);
            message.setRequestId(requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    private static String generateRequestId() {
        // Returns a random UUID in its 36-character text form, so ids need no shared counter.
        return java.util.UUID.randomUUID().toString();
    }
}
