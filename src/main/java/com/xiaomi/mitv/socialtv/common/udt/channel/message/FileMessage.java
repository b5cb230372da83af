/*
 * Builds and reads the file message, type 1, which wraps an optional target string and an optional
 * data-channel descriptor in a nested "file" object. parse reads both from incoming JSON and
 * passes them to the private constructor, and toJSONObject adds the nested object beside the
 * "type" entry written by the base class.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.message;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileMessage extends BaseMessage {
    private static final String TAG = "UDTFileTransferController";

    public static final int FILE_TYPE = 1;

    public static final String KEY_TARGET = "target";
    public static final String KEY_FILE = "file";
    public static final String KEY_DATA_CHANNEL = "dataChannel";

    private String target;
    private MethodMessage.DataChannel dataChannel;

    /**
     * Leaves target and dataChannel null; only parse can fill them, through the private
     * constructor.
     */
    public FileMessage() {
        super(FILE_TYPE);
    }

    private FileMessage(String target, MethodMessage.DataChannel dataChannel) {
        super(FILE_TYPE);
        this.dataChannel = dataChannel;
        this.target = target;
    }

    /**
     * Never returns null: a missing "file" object throws JSONException, which is caught, and a
     * message with null target and data channel is still built. The data channel is read first, so
     * if its entry is not an object the exception also skips the target read.
     */
    public static FileMessage parse(JSONObject jsonObject) {
        String target = null;
        MethodMessage.DataChannel dataChannel = null;
        try {
            JSONObject file = jsonObject.getJSONObject(KEY_FILE);
            if (file.has(KEY_DATA_CHANNEL)) {
                JSONObject dataChannelObj = file.getJSONObject(KEY_DATA_CHANNEL);
                new StringBuilder("method data channel json: ").append(dataChannelObj);
                dataChannel = new MethodMessage.DataChannel(dataChannelObj);
            }
            if (file.has(KEY_TARGET)) {
                target = file.getString(KEY_TARGET);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FileMessage fileMessage = new FileMessage(target, dataChannel);
        return fileMessage;
    }

    private String getTarget() {
        return target;
    }

    private MethodMessage.DataChannel getDataChannel() {
        return dataChannel;
    }

    @Override
    public final JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();
        JSONObject fileObject = new JSONObject();
        try {
            fileObject.put(KEY_TARGET, this.target);
            // The data channel entry is written only when present, matching parse, which reads it
            // only when the key exists.
            if(this.dataChannel != null)
                fileObject.put(KEY_DATA_CHANNEL, this.dataChannel.toJSONObject());
            json.put(KEY_FILE, fileObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
