/*
 * Models a comment with a single video score made of an int value and a long time, and converts
 * that score between JSON forms. VideoScore.parse reads both numbers from the object under
 * KEY_DUMP, taking the value from KEY_SCORE and the time from KEY_VALUE, and returns null on any
 * failure. getScoreJson supplies VideoScore.toJson to Comment.toJson, which nests it under the
 * score field.
 */
package com.xiaomi.mitv.socialtv.common.net.comment;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoComment extends Comment {

    private static final String TAG = "VideoComment";
    
    /**
     * Not final, but assigned only in the constructor; getScoreJson dereferences it without a null
     * check.
     */
    private VideoScore score;

    public VideoComment(long userId, long targetId, VideoScore score) {
        super(userId, targetId);
        this.score = score;
    }

    private VideoScore getSourceInfo() {
        return this.score;
    }

    @Override
    public final JSONObject getScoreJson() {
        return score.toJson();
    }

    @Override
    public final String toString() {
        return this.toJson().toString();
    }

    public static final class VideoScore {
        public static final String KEY_VALUE = "1";
        public static final String KEY_DUMP = "0";
        
        public static final String KEY_SCORE = "0";
        public static final String KEY_COUNT = "";
        public static final String KEY_TIME = "";
        
        /**
         * Private, so instances come only from parse.
         */
        private VideoScore(int value, long time) {
            this.value = value;
            this.time = time;
        }

        /**
         * 从评分JSON对象解析，失败时返回null
         */
        public static VideoScore parse(JSONObject root) {
            VideoScore score = null;

            if (root == null) {
                Log.w("VideoComment", "jsonobject is null");
            } else {
                try {
                    JSONObject dumpJsonObject = root.getJSONObject(KEY_DUMP);
                    if (dumpJsonObject == null) {
                        Log.w("VideoComment", "dump is null");
                    } else {
                        // Both keys are required. A missing or non-numeric entry throws, and the
                        // catch leaves score null.
                        int value = dumpJsonObject.getInt(KEY_SCORE);
                        long time = dumpJsonObject.getLong(KEY_VALUE);
                        
                        score = new VideoScore(value, time);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.w("VideoComment", "parse jsonobject error");
                }
            }

            return score;
        }

        private int getValue() {
            return this.value;
        }

        private long getTime() {
            return this.time;
        }

        /**
         * Builds a new object on each call. A JSONException from put is printed and the object is
         * returned as far as it was filled.
         */
        public final JSONObject toJson() {
            JSONObject root = new JSONObject();
            try {
                root.put(KEY_COUNT, value);
                root.put(KEY_TIME, time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return root;
        }

        @Override
        public final String toString() {
            return this.toJson().toString();
        }

        private final int value;
        private final long time;
    }

}
