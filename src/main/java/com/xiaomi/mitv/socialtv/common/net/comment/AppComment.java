/*
 * Models an app comment whose score has three sub-scores, each a pair of long values, and converts
 * it to and from JSON. AppCommentScore.parse reads the nested score object under BEAUTY_KEY,
 * CONVENIENCE_KEY and UTILITY_KEY in that order. It builds one ScoreItem subclass per key and
 * returns null unless all three groups are read. Serialisation runs the other way: getScoreJson
 * delegates to AppCommentScore.toJson, which nests each item's own toJson under the same three
 * keys. Comment.toJson then places that result under its score field.
 */
package com.xiaomi.mitv.socialtv.common.net.comment;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppComment extends Comment {

    private static final String TAG = "AppComment";

    /**
     * Holds the three sub-scores. Comment.parse builds an AppComment only from a non-null score,
     * but the public constructor stores whatever it is given, and getScoreJson dereferences it
     * without a check.
     */
    private final AppCommentScore score;
    
    public AppComment(long userId, long appId, AppCommentScore score) {
        super(userId, appId);
        this.score = score;
    }
 
    private AppCommentScore getSourceInfo() {
        return this.score;
    }

    /**
     * Called from Comment.toJson to fill the score field of the comment's JSON.
     */
    @Override
    public final JSONObject getScoreJson() {
        return this.score.toJson();
    }

    /**
     * utility
     */
    public static final class UtilityScore extends ScoreItem {

        public UtilityScore(long first, long second) {
            super(first, second);
        }

        @Override
        public final String getKey() {
            return "";
        }
    }
    /**
     * convenience
     */
    public static final class ConvenienceScore extends ScoreItem {

        public ConvenienceScore(long first, long second) {
            super(first, second);
        }

        @Override
        public final String getKey() {
            return "";
        }
    }
    /**
     * beauty
     */
    public static final class BeautyScore extends ScoreItem {

        public BeautyScore(long first, long second) {
            super(first, second);
        }

        @Override
        public final String getKey() {
            return "";
        }

    }

    /**
     * 评分子项
     */
    public static abstract class ScoreItem {

        /**
         * Package-visible, unlike secondValue, so AppCommentScore can add up the first values of
         * its items directly.
         */
        final long firstValue;
        private final long secondValue;
        
        public ScoreItem(long first, long second) {
            this.firstValue = first;
            this.secondValue = second;
        }

        private long getFirstValue() {
            return this.firstValue;
        }

        private long getSecondValue() {
            return this.secondValue;
        }

        /**
         * Builds a fresh JSONObject on each call. A JSONException from put is printed and the
         * object is returned as far as it was filled, so the result is never null.
         */
        public final JSONObject toJson() {
            JSONObject root = new JSONObject();
            try {
                root.put(getKey() + "", this.firstValue);
                root.put(getKey() + "", this.secondValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return root;
        }

        /**
         * Each subclass supplies the key under which toJson writes its values.
         */
        public abstract String getKey();

        @Override
        public String toString() {
            return this.toJson().toString();
        }

    }

    public static final class AppCommentScore {
        private final BeautyScore beauty;
        private final ConvenienceScore convenience;
        private final UtilityScore utility;

        /**
         * Private, so instances come only from parse, which passes three non-null items.
         */
        private AppCommentScore(BeautyScore beauty, ConvenienceScore convenience,
                UtilityScore utility) {
            this.beauty = beauty;
            this.convenience = convenience;
            this.utility = utility;
        }

        /**
         * 读取long值，键为null时返回0
         */
        private static long readLong(JSONObject root, String key) {
            long value = 0;
            // isNull is true both for a missing key and for JSON null, so either case yields 0. A
            // value that is present but cannot be read as a long is caught and printed, and it
            // also leaves 0.
            if (!root.isNull(key)) {
                try {
                    value = root.getLong(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return value;
        }

        /**
         * 从评分JSON对象解析出三项评分，失败时返回null
         */
        public static AppCommentScore parse(JSONObject root) {
            AppCommentScore score = null;

            if (root == null) {
                Log.w(TAG, "jsonobject is null");
            } else {
                try {
                    // A missing or non-object group makes getJSONObject throw JSONException, which
                    // the outer catch turns into a null result.
                    JSONObject beautyJsonObject = root.getJSONObject(BEAUTY_KEY);
                    if (beautyJsonObject == null) {
                        Log.w(TAG, "beauty is null");
                    } else {
                        // Both arguments come from the same read of the beauty object, so the
                        // first and second values are equal; for example, a read of 4 gives
                        // BeautyScore(4, 4).
                        BeautyScore beautyScore = new BeautyScore(
                                readBeautyValue(beautyJsonObject), readBeautyValue(beautyJsonObject));

                        JSONObject convenienceJsonObject = root.getJSONObject(CONVENIENCE_KEY);
                        if (convenienceJsonObject == null) {
                            Log.w(TAG, "convenience is null");
                        } else {
                            ConvenienceScore convenienceScore = new ConvenienceScore(
                                    readConvenienceValue(convenienceJsonObject),
                                    readConvenienceValue(convenienceJsonObject));

                            JSONObject utilityJsonObject = root.getJSONObject(UTILITY_KEY);
                            if (utilityJsonObject == null) {
                                Log.w(TAG, "utility is null");
                            } else {
                                UtilityScore utilityScore = new UtilityScore(readLong(
                                        utilityJsonObject, ""), readLong(utilityJsonObject, ""));
                                // Reached only when all three groups were read, so score stays
                                // null after any earlier failure.
                                score = new AppCommentScore(beautyScore, convenienceScore, utilityScore);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.w(TAG, "parse jsonobject error");
                }
            }

            return score;
        }

        private static long readBeautyValue(JSONObject root) {
            return readLong(root, "");
        }

        private BeautyScore getBeauty() {
            return this.beauty;
        }

        private static long readConvenienceValue(JSONObject root) {
            return readLong(root, "");
        }

        private ConvenienceScore getConvenience() {
            return this.convenience;
        }

        private UtilityScore getUtility() {
            return this.utility;
        }

        /**
         * Adds only the first value of each item; for example, first values 3, 4 and 5 give 12.
         * getTotalScore computes the same sum.
         */
        private long sumValues() {
            return this.beauty.firstValue + this.convenience.firstValue
                    + this.utility.firstValue;
        }

        private long getTotalScore() {
            return this.beauty.firstValue + this.convenience.firstValue
                    + this.utility.firstValue;
        }

        /**
         * Writes each item's toJson under the same group keys that parse reads from.
         */
        public final JSONObject toJson() {
            JSONObject root = new JSONObject();
            try {
                root.put(BEAUTY_KEY, this.beauty.toJson());
                root.put(CONVENIENCE_KEY, this.convenience.toJson());
                root.put(UTILITY_KEY, this.utility.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return root;
        }

        @Override
        public final String toString() {
            return this.toJson().toString();
        }

        /**
         * 在scorejson中的key值
         */
        public static final String UTILITY_KEY = "2"; // 有用度
        public static final String CONVENIENCE_KEY = "1"; // 便捷性
        public static final String BEAUTY_KEY = "0"; // 美观度

        public final static String BEAUTY_VALUE_KEY = "0";
        public final static String CONVENIENCE_VALUE_KEY = "1";
    }
}
