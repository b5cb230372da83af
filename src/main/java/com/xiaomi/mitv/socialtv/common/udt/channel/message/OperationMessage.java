/*
 * Carries an operation message, type 3: an optional topic string, a control-command flag and an
 * optional binary payload, nested under an "operation" object. The payload travels as Base64 text,
 * encoded with the platform Base64 DEFAULT flags in toJSONObject and decoded with the same flags
 * in parse.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.message;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public final class OperationMessage extends BaseMessage {
    private static final String TAG = "UDTOperationController";

    public static final int TYPE_ID = 3;

    public static final String KEY_OPERATION = "operation";  // 数据型消息 值是OperationMessage
    public static final String KEY_TOPIC = "topic";
    public static final String KEY_IS_CONTROL_CMD = "isControlCmd";
    public static final String KEY_RAW_DATA = "rawData";

    private String topic;
    private boolean isControlCmd;
    private byte[] rawData;

    private OperationMessage(String topic, boolean isControlCmd, byte[] data) {
        super(TYPE_ID);
        this.topic = topic;
        this.isControlCmd = isControlCmd;
        this.rawData = data;
    }

    /**
     * Never returns null: when the "operation" object is missing, the caught exception leaves
     * topic null, the flag true and data null. Each key is checked on its own, so any of them may
     * be omitted.
     */
    public static OperationMessage parse(JSONObject jsonObject) {
        String topic = null;
        byte[] data = null;
        // Defaults to true, so a message without isControlCmd is treated as a control command.
        boolean isControlCmd = true;
        try {
            JSONObject operation = jsonObject.getJSONObject(KEY_OPERATION);
            if (operation.has(KEY_TOPIC)) {
                topic = operation.getString(KEY_TOPIC);
            }
            if (operation.has(KEY_IS_CONTROL_CMD)) {
                isControlCmd = operation.getBoolean(KEY_IS_CONTROL_CMD);
            }
            if (operation.has(KEY_RAW_DATA)) {
                // Example: the bytes 1, 2, 3 travel as "AQID", which decodes back to the same
                // three bytes.
                data = Base64.decode(operation.getString(KEY_RAW_DATA), Base64.DEFAULT);
                new StringBuilder("rawData length is : ").append(data.length);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new OperationMessage(topic, isControlCmd, data);
    }

    private String getTopic() {
        return topic;
    }

    private boolean isControlCmd() {
        return isControlCmd;
    }

    private byte[] getRawData() {
        return rawData;
    }

    @Override
    public final JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();
        JSONObject operationObj = new JSONObject();
        try {
            operationObj.put(KEY_TOPIC, topic);
            operationObj.put(KEY_IS_CONTROL_CMD, isControlCmd);
            // The rawData key is left out entirely when there is no payload, which parse reads
            // back as null data.
            String encodedData = rawData != null ? Base64.encodeToString(rawData, Base64.DEFAULT) : null;
            if (encodedData != null)
                operationObj.put(KEY_RAW_DATA, encodedData);
            json.put(KEY_OPERATION, operationObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
