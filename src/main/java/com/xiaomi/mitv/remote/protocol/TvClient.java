package com.xiaomi.mitv.remote.protocol;

import org.json.JSONObject;

public final class TvClient extends Protocol {
    public static final String CMD = "cmd";
    public static final String INFO = "info";
    public static final String NAME = "name";
    public static final String DEVICE_ID = "device_id";
    public static final String VERSION = "version";
    public static final String DEVICE_TYPE = "device_type";
    public static final String PLATFORM = "platform";
    public static final String KEY = "key";
    public static final String KEYCODE = "keycode";

    @Override
    public final int getType() {
        return 1;
    }

    /**
     * Sends without waiting for a reply. Errors are printed, not thrown, so the caller cannot tell
     * whether the key was sent.
     */
    public final void sendKey(int keycode) {
        try {
            JSONObject object = new JSONObject();
            object.put(CMD, KEY);
            object.put(KEYCODE, keycode);
            // getBytes() uses the platform default charset.
            byte[] buffer = object.toString().getBytes();
            this.send(buffer, buffer.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends an info request and blocks for one reply. Returns null on any exception, or when the
     * reply is not a JSONObject.
     */
    public final JSONObject getClient() {
        try {
            JSONObject object = new JSONObject();
            object.put(CMD, INFO);
            byte[] buffer = object.toString().getBytes();
            Object client = this.sendAndReceive(buffer, buffer.length);
            if (client != null && client instanceof JSONObject) {
                return (JSONObject) client;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
