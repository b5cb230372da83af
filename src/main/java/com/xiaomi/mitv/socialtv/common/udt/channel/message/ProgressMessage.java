/*
 * Reports progress, type 2, as two integers nested under a "progress" object. parse reads them
 * with 0 as the default for either, and toJSONObject writes both back beside the base "type".
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.message;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProgressMessage extends BaseMessage {
    private static final String TAG = "UDTProgressController";

    public static final int TYPE_ID = 2;

    public static final String KEY_PROGRESS = "progress"; // 进度型消息 值是ProgressMessage
    /**
     * Same text as KEY_PROGRESS, so the inner count shares its name with the outer object:
     * progress 30 of total 100 is written as {"type":2,"progress":{"progress":30,"total":100}}.
     */
    private static final String KEY_PROGRESS_INFO = "progress";
    public static final String KEY_TOTAL = "total";

    private int progress;
    private int total;

    public ProgressMessage() {
        super(TYPE_ID);
    }

    private ProgressMessage(int progress, int total) {
        this();
        this.progress = progress;
        this.total = total;
    }

    /**
     * Always returns a message, typed as BaseMessage; a failure reading total after progress keeps
     * the progress already read and leaves total at 0.
     */
    public static BaseMessage parse(JSONObject jsonObject) {
        int progress = 0;
        int total = 0;
        if (jsonObject.has(KEY_PROGRESS)) {
            try {
                JSONObject progressObj = jsonObject.getJSONObject(KEY_PROGRESS);
                if (progressObj.has(KEY_PROGRESS_INFO)) {
                    progress = progressObj.getInt(KEY_PROGRESS_INFO);
                }
                if(progressObj.has(KEY_TOTAL)) {
                    total = progressObj.getInt(KEY_TOTAL);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ProgressMessage progressMessage = new ProgressMessage(progress, total);
        return progressMessage;
    }

    private int getProgress() {
        return progress;
    }

    private int getTotal() {
        return total;
    }

    @Override
    public final JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();
        JSONObject progressObj = new JSONObject();
        try {
            progressObj.put(KEY_PROGRESS_INFO, progress);
            progressObj.put(KEY_TOTAL, total);
            json.put(KEY_PROGRESS, progressObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
