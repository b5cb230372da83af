/*
 * Base for scored comments: it holds the shared user id, comment id, text and two timestamps, and
 * converts them to and from one JSON object. Subclasses supply only the score through
 * getScoreJson, which toJson nests under the score key. The static parse picks the subclass by the
 * number of entries in the score object: three for AppComment and one for VideoComment. It builds
 * the comment through that subclass's score parser, then fills the optional text and timestamps
 * with the private setters.
 */
package com.xiaomi.mitv.socialtv.common.net.comment;

import android.util.Log;

import com.xiaomi.mitv.socialtv.common.icon.IconInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论类
 */
public abstract class Comment {

    private static final String TAG = "Comment";

    // 基类属性
    private final long userId;
    private final long commentId;
    /**
     * Defaults kept when parse finds the field missing or JSON null: empty text and a time of 0.
     */
    private String comment = "";
    private long clientCreateTime = 0;
    private long serverUpdateTime = 0;

    private IconInfo sourceInfo;

    /**
     * JSON对象的属性名
     */
    public static final String USER_ID = "user_id";
    public static final String COMMENT_ID = "comment_id";
    public static final String COMMENT = "comment";
    public static final String CLIENT_CREATE_TIME = "client_create_time";
    public static final String SERVER_UPDATE_TIME = "server_update_time";
    public static final String SCORE = "score";

    /**
     * The second argument is stored as commentId; AppComment passes its app id here and
     * VideoComment its target id.
     */
    public Comment(long userId, long commentId) {
        this.userId = userId;
        this.commentId = commentId;
    }

    private void setClientCreateTime(long clientCreateTime) {
        this.clientCreateTime = clientCreateTime;
    }

    private void setSourceInfo(IconInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    private void setComment(String comment) {
        this.comment = comment;
    }

    private void setServerUpdateTime(long serverUpdateTime) {
        this.serverUpdateTime = serverUpdateTime;
    }

    private IconInfo getSourceInfo() {
        return this.sourceInfo;
    }

    private long getUserId() {
        return this.userId;
    }

    private long getCommentId() {
        return this.commentId;
    }

    private String getComment() {
        return this.comment;
    }

    private long getClientCreateTime() {
        return this.clientCreateTime;
    }

    private long getServerUpdateTime() {
        return this.serverUpdateTime;
    }

    public abstract JSONObject getScoreJson();

    /**
     * Every field is written, defaults included. A JSONException from any put is printed and the
     * partly filled object is returned, so later fields may be absent.
     */
    public final JSONObject toJson() {
        JSONObject root = new JSONObject();
        try {
            root.put(USER_ID, this.userId);
            root.put(COMMENT_ID, this.commentId);

            root.put(COMMENT, this.comment);
            root.put(CLIENT_CREATE_TIME, this.clientCreateTime);
            root.put(SERVER_UPDATE_TIME, this.serverUpdateTime);

            root.put(SCORE, this.getScoreJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new StringBuilder("comment: ").append(root.toString());
        return root;
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }

    public static final Comment parse(JSONObject commentObject) {
        Comment comment = null;

        if (commentObject == null) {
            Log.w(TAG, "jsonobject is null");
        } else {
            try {
                JSONObject scoreObject = commentObject.getJSONObject(Comment.SCORE);
                if (scoreObject == null) {
                    Log.w(TAG, "score is null");
                } else {
                    // Only 1 or 3 entries are accepted; for example, a score object with 2 entries
                    // is logged and parse returns null.
                    int children = scoreObject.length();
                    if (children != 3 && children != 1) {
                        Log.w(TAG, "score is invalid");
                    } else {
                        // user_id and comment_id are required. If either is absent, getLong throws
                        // and the whole parse returns null.
                        long userId = commentObject.getLong(Comment.USER_ID);
                        long appId = commentObject.getLong(Comment.COMMENT_ID);

                        // 三项评分为应用评论，否则为视频评论
                        Comment parsed;
                        if (scoreObject.length() == 3) {
                            AppComment.AppCommentScore score = AppComment.AppCommentScore.parse(scoreObject);
                            parsed = score == null ? null : new AppComment(userId, appId, score);
                        } else {
                            VideoComment.VideoScore score = VideoComment.VideoScore.parse(scoreObject);
                            parsed = score == null ? null : new VideoComment(userId, appId, score);
                        }

                        if (parsed == null) {
                            Log.w(TAG, "score is invalid");
                        } else {
                            // isNull covers both a missing key and JSON null, so the optional
                            // fields keep their defaults in either case. A timestamp that is
                            // present but not a number throws and drops the whole comment.
                            if (!commentObject.isNull(Comment.COMMENT)) {
                                parsed.setComment(commentObject.getString(Comment.COMMENT));
                            }
                            if (!commentObject.isNull(Comment.CLIENT_CREATE_TIME)) {
                                parsed.setClientCreateTime(commentObject
                                        .getLong(Comment.CLIENT_CREATE_TIME));
                            }
                            if (!commentObject.isNull(Comment.SERVER_UPDATE_TIME)) {
                                parsed.setServerUpdateTime(commentObject
                                        .getLong(Comment.SERVER_UPDATE_TIME));
                            }
                            // Assigned only after all optional fields are read, so a caller never
                            // receives a half-filled comment.
                            comment = parsed;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG, "JSONException occurs");
            }
        }

        return comment;
    }

}
