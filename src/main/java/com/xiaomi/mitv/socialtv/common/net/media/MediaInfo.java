/*
 * Holds one media entry's metadata, decoded from a JSON object and encodable back to one. fromJson
 * starts from the constructor defaults and overwrites only the fields whose keys are present and
 * not null. toJson writes every key, passing strings through MediaUtils.nullToEmpty and storing
 * the score truncated to one decimal. toString and getDisplayName build on the same fields, and
 * mediaId is the one field open to direct access.
 */
package com.xiaomi.mitv.socialtv.common.net.media;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaInfo {
    /**
     * These wire keys are shared by fromJson and toJson. UserPlayHistory items also read their
     * media fields through these keys, directly from the item's own object.
     */
    public static final String KEY_MEDIA_ID = "mediaid";
    public static final String KEY_SET_COUNT = "setcount";
    public static final String KEY_SET_NOW = "setnow";
    public static final String KEY_POSTER_URL = "posterurl";
    public static final String KEY_MD5 = "md5";
    public static final String KEY_MEDIA_NAME = "medianame";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_ISSUE_DATE = "issuedate";
    public static final String KEY_LAST_ISSUE_DATE = "lastissuedate";
    public static final String KEY_SCORE = "score";
    public static final String KEY_SCORE_COUNT = "scorecount";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_AREA = "area";
    public static final String KEY_DIRECTOR = "director";
    public static final String KEY_ACTORS = "actors";
    public static final String KEY_WATCH_COUNT = "watchcount";
    public static final String KEY_PLAY_COUNT = "playcount";
    public static final String KEY_PLAY_LENGTH = "playlength";
    public static final String KEY_IS_MULT_SET = "ismultset";

    private static final String TAG = "MediaInfo";
    private int setCount;
    private int setNow;
    private String posterUrl;
    private String md5;
    private String mediaName;
    private String category;
    private String issueDate;
    private String lastIssueDate;
    private double score;
    private long scoreCount;
    private String language;
    private String area;
    private String director;
    private String actors;
    private int watchCount;
    private int playCount;
    private int playLength;
    private int isMultSet;

    /**
     * This is the only field readable and writable from outside the class. The others are reached
     * only through fromJson, toJson, toString and getDisplayName.
     */
    public long mediaId;

    /**
     * These values remain for every key that fromJson finds missing or null: set count and current
     * set of 1, empty strings and zero numbers. The constructor is private, so outside this class
     * fromJson is the only way to get an instance.
     */
    private MediaInfo() {
        mediaId = 0;
        setCount = 1;
        setNow = 1;
        posterUrl = "";
        md5 = "";
        mediaName = "";
        category = "";
        issueDate = "";
        lastIssueDate = "";
        score = 0;
        scoreCount = 0;
        language = "";
        area = "";
        director = "";
        actors = "";
        watchCount = 0;
        playCount = 0;
        playLength = 0;
        isMultSet = 0;
    }

    /**
     * Returns null only for a null argument. isNull is true both for an absent key and for a JSON
     * null, so either case leaves the default. Fields are read in the order below, and a value of
     * the wrong type makes its getter throw. The catch then returns the partly filled object: a
     * bad setcount keeps the parsed mediaid but leaves setnow and every later field at its
     * default.
     */
    public static MediaInfo fromJson(JSONObject json) {
        MediaInfo mediaInfo = null;

        if (json == null) {
            Log.w(TAG, "jsonobject is null");
        } else {
            mediaInfo = new MediaInfo();

            try {
                if (!json.isNull(KEY_MEDIA_ID)) {
                    mediaInfo.mediaId = json.getLong(KEY_MEDIA_ID);
                }

                if (!json.isNull(KEY_SET_COUNT)) {
                    mediaInfo.setCount = json.getInt(KEY_SET_COUNT);
                }

                if (!json.isNull(KEY_SET_NOW)) {
                    mediaInfo.setNow = json.getInt(KEY_SET_NOW);
                }

                if (!json.isNull(KEY_POSTER_URL)) {
                    mediaInfo.posterUrl = json.getString(KEY_POSTER_URL);
                }

                if (!json.isNull(KEY_MD5)) {
                    mediaInfo.md5 = json.getString(KEY_MD5);
                }

                if (!json.isNull(KEY_MEDIA_NAME)) {
                    mediaInfo.mediaName = json.getString(KEY_MEDIA_NAME);
                }

                if (!json.isNull(KEY_CATEGORY)) {
                    mediaInfo.category = json.getString(KEY_CATEGORY);
                }

                if (!json.isNull(KEY_ISSUE_DATE)) {
                    mediaInfo.issueDate = json.getString(KEY_ISSUE_DATE);
                }

                if (!json.isNull(KEY_LAST_ISSUE_DATE)) {
                    mediaInfo.lastIssueDate = json.getString(KEY_LAST_ISSUE_DATE);
                }

                if (!json.isNull(KEY_SCORE)) {
                    mediaInfo.score = json.getDouble(KEY_SCORE);
                }

                if (!json.isNull(KEY_SCORE_COUNT)) {
                    mediaInfo.scoreCount = json.getLong(KEY_SCORE_COUNT);
                }

                if (!json.isNull(KEY_LANGUAGE)) {
                    mediaInfo.language = json.getString(KEY_LANGUAGE);
                }

                if (!json.isNull(KEY_AREA)) {
                    mediaInfo.area = json.getString(KEY_AREA);
                }

                if (!json.isNull(KEY_DIRECTOR)) {
                    mediaInfo.director = json.getString(KEY_DIRECTOR);
                }

                if (!json.isNull(KEY_ACTORS)) {
                    mediaInfo.actors = json.getString(KEY_ACTORS);
                }

                if (!json.isNull(KEY_WATCH_COUNT)) {
                    mediaInfo.watchCount = json.getInt(KEY_WATCH_COUNT);
                }

                if (!json.isNull(KEY_PLAY_COUNT)) {
                    mediaInfo.playCount = json.getInt(KEY_PLAY_COUNT);
                }

                if (!json.isNull(KEY_PLAY_LENGTH)) {
                    mediaInfo.playLength = json.getInt(KEY_PLAY_LENGTH);
                }

                if (!json.isNull(KEY_IS_MULT_SET)) {
                    mediaInfo.isMultSet = json.getInt(KEY_IS_MULT_SET);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG, "amazing happens");
            }
        }
        return mediaInfo;
    }

    /**
     * The setters store values as given, including null. The string getters below apply
     * MediaUtils.nullToEmpty when reading instead.
     */
    private void setScore(double score) {
        this.score = score;
    }

    private void setSetCount(int setCount) {
        this.setCount = setCount;
    }

    private void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    private void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    private void setSetNow(int setNow) {
        this.setNow = setNow;
    }

    private void setScoreCount(long scoreCount) {
        this.scoreCount = scoreCount;
    }

    private void setMd5(String md5) {
        this.md5 = md5;
    }

    private long getMediaId() {
        return mediaId;
    }

    private void setPlayLength(int playLength) {
        this.playLength = playLength;
    }

    private void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    private int getSetCount() {
        return setCount;
    }

    private void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    private void setCategory(String category) {
        this.category = category;
    }

    private int getSetNow() {
        return setNow;
    }

    private void setIsMultSet(int isMultSet) {
        this.isMultSet = isMultSet;
    }

    private void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    private String getPosterUrl() {
        return MediaUtils.nullToEmpty(posterUrl);
    }

    private void setWatchCount(int watchCount) {
        this.watchCount = watchCount;
    }

    private void setLastIssueDate(String lastIssueDate) {
        this.lastIssueDate = lastIssueDate;
    }

    private String getMd5() {
        return MediaUtils.nullToEmpty(md5);
    }

    private void setArea(String area) {
        this.area = area;
    }

    private String getCategory() {
        return MediaUtils.nullToEmpty(category);
    }

    private void setLanguage(String language) {
        this.language = language;
    }

    private String getIssueDate() {
        return MediaUtils.nullToEmpty(issueDate);
    }

    private void setDirector(String director) {
        this.director = director;
    }

    private String getLastIssueDate() {
        return MediaUtils.nullToEmpty(lastIssueDate);
    }

    private void setActors(String actors) {
        this.actors = actors;
    }

    /**
     * Keeps one decimal by truncating toward zero, not by rounding: 8.76 becomes 87.6, intValue
     * gives 87, and the result is 8.7. A score whose tenfold truncates below zero returns 0, so
     * -1.5 gives -15 and then 0. -0.05 truncates to 0 and also yields 0.0.
     */
    private double getScore() {
        Double d= this.score * 10;
        if (d.intValue() < 0) {
            return 0;
        } else {
            return d.intValue() / 10.0;
        }
    }

    private long getScoreCount() {
        return scoreCount;
    }

    private String getLanguage() {
        return MediaUtils.nullToEmpty(language);
    }

    private String getArea() {
        return MediaUtils.nullToEmpty(area);
    }

    private String getDirector() {
        return MediaUtils.nullToEmpty(director);
    }

    /**
     * Passes the raw field, which may be null, straight to MediaUtils.splitTrim with a
     * single-space separator, without nullToEmpty first.
     */
    private List<String> getDirectorList() {
        return MediaUtils.splitTrim(director, " ");
    }

    private String getActors() {
        return MediaUtils.nullToEmpty(actors);
    }

    private List<String> getActorList() {
        return MediaUtils.splitTrim(actors, " ");
    }

    private int getPlayLength() {
        return playLength;
    }

    private int getPlayCount() {
        return playCount;
    }

    private int getIsMultSet() {
        return isMultSet;
    }

    private int getWatchCount() {
        return watchCount;
    }

    /**
     * Writes all nineteen keys on every call, including those still at their defaults. If a put
     * throws, the catch returns the object with only the keys written so far.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_MEDIA_ID, mediaId);
            json.put(KEY_SET_COUNT, setCount);
            json.put(KEY_SET_NOW, setNow);
            json.put(KEY_POSTER_URL, MediaUtils.nullToEmpty(posterUrl));
            json.put(KEY_MD5, MediaUtils.nullToEmpty(md5));
            // Writes the raw name, so fromJson reads back the same name without a language suffix.
            json.put(KEY_MEDIA_NAME, MediaUtils.nullToEmpty(mediaName));
            json.put(KEY_CATEGORY, MediaUtils.nullToEmpty(category));
            json.put(KEY_ISSUE_DATE, MediaUtils.nullToEmpty(issueDate));
            json.put(KEY_LAST_ISSUE_DATE, MediaUtils.nullToEmpty(lastIssueDate));
            // Uses the same truncation as getScore, so 7.25 is stored as 7.2. A NaN score becomes
            // 0.0 because Double.intValue maps NaN to 0. Scores beyond Integer.MAX_VALUE / 10
            // saturate at 214748364.7.
            Double d= this.score * 10;
            if (d.intValue() < 0) {
                json.put(KEY_SCORE, 0.0);
            } else {
                json.put(KEY_SCORE, d.intValue() / 10.0);
            }
            json.put(KEY_SCORE_COUNT, scoreCount);
            json.put(KEY_LANGUAGE, MediaUtils.nullToEmpty(language));
            json.put(KEY_AREA, MediaUtils.nullToEmpty(area));
            json.put(KEY_DIRECTOR, MediaUtils.nullToEmpty(director));
            json.put(KEY_ACTORS, MediaUtils.nullToEmpty(actors));
            json.put(KEY_PLAY_LENGTH, playLength);
            json.put(KEY_PLAY_COUNT, playCount);
            json.put(KEY_IS_MULT_SET, isMultSet);
            json.put(KEY_WATCH_COUNT, watchCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Appends the language in full-width parentheses when it is non-empty, so name X with language
     * Y reads X（Y）. A null language counts as empty. A null name yields an empty string even when
     * a language is set.
     */
    public final String getDisplayName() {
        if (mediaName == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder(mediaName);
        if (!TextUtils.isEmpty(language)) {
            sb.append("（").append(language).append("）");
        }
        return sb.toString();
    }

    /**
     * Serializes through toJson, so it shares the score truncation.
     */
    @Override
    public final String toString() {
        return toJson().toString();
    }
}
