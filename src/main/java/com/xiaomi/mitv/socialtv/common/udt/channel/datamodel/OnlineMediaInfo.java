/*
 * Holds one media item's id, a "ci" integer, an optional name, a position and a duration, and
 * converts it to and from a JSONObject. parse reads id and ci as required keys and reads the other
 * three only when they are present and non-null, so absent ones keep their defaults (null name,
 * zero position and duration). toJSONObject writes all five keys back under the same names, so its
 * output can be read again by parse, and toString returns that JSON as text.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.datamodel;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineMediaInfo extends ReturnDataModel {

    private final static String TAG = OnlineMediaInfo.class.getSimpleName();

    public final static String JSON_KEY_MEDIA_ID = "mediaId";
    public final static String JSON_KEY_MEDIA_NAME = "mediaName";
    public final static String JSON_KEY_MEDIA_CI = "mediaCi";
    public final static String JSON_KEY_MEDIA_POS = "mediaPos";
    public final static String JSON_KEY_MEDIA_DURATION = "mediaDuration";

    /**
     * Fixed at construction; only the name, position and duration can change afterwards.
     */
    private final long mMediaId;
    private final int mMediaCi;
    private String mMediaName;

    /**
     * Zero until set, both for objects built directly and when parse finds no value for the key.
     */
    private long mMediaPos = 0;
    private long mMediaDuration = 0;

    public OnlineMediaInfo(long mediaId, int ci){
        this.mMediaId = mediaId;
        this.mMediaCi = ci;
    }

    public long getMediaId() {
        return mMediaId;
    }

    public int getMediaCi() {
        return mMediaCi;
    }

    public long getMediaPos() {
        return mMediaPos;
    }

    public void setMediaPos(long position) {
        this.mMediaPos = position;
    }

    public long getMediaDuration() {
        return mMediaDuration;
    }

    public void setMediaDuration(long duration) {
        this.mMediaDuration = duration;
    }

    public String getMediaName() {
        return mMediaName;
    }

    public void setMediaName(String mediaName) {
        this.mMediaName = mediaName;
    }

    public static OnlineMediaInfo parse(JSONObject jo) {
        if (jo == null) {
            Log.w(TAG, "jsonobject is null");
            return null;
        }

        OnlineMediaInfo info = null;
        try {
            // getLong and getInt throw JSONException if the key is missing or not numeric, and the
            // catch below then makes the whole result null.
            long mediaId = jo.getLong(JSON_KEY_MEDIA_ID);
            int mediaCi = jo.getInt(JSON_KEY_MEDIA_CI);
            info = new OnlineMediaInfo(mediaId, mediaCi);

            // isNull is true both for an absent key and for an explicit JSON null, so either case
            // leaves the field at its default.
            if (!jo.isNull(JSON_KEY_MEDIA_NAME)) {
                info.setMediaName(jo.getString(JSON_KEY_MEDIA_NAME));
            }
            if (!jo.isNull(JSON_KEY_MEDIA_POS)) {
                info.setMediaPos(jo.getLong(JSON_KEY_MEDIA_POS));
            }
            if (!jo.isNull(JSON_KEY_MEDIA_DURATION)) {
                info.setMediaDuration(jo.getLong(JSON_KEY_MEDIA_DURATION));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any partly filled object built before the failure is dropped, so callers get either
            // a full parse or null.
            info = null;
            Log.w(TAG, "parse jsonobject error");
        }
        return info;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            // In org.json, putting a null value removes the key, so a null name is simply left out
            // of the output.
            jo.put(JSON_KEY_MEDIA_NAME, mMediaName);
            jo.put(JSON_KEY_MEDIA_ID, mMediaId);
            jo.put(JSON_KEY_MEDIA_CI, mMediaCi);
            jo.put(JSON_KEY_MEDIA_POS, mMediaPos);
            jo.put(JSON_KEY_MEDIA_DURATION, mMediaDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public String getReturnResultJSONKey() {
        return "";
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
