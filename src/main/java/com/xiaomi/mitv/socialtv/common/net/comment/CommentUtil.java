/*
 * Holds a static helper that extracts the app-comment score from a response: it reads data.score
 * and hands it to AppCommentScore.parse. It returns null when the response is null, when data or
 * score is missing, or when the score fails to parse.
 */
package com.xiaomi.mitv.socialtv.common.net.comment;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommentUtil {

    /**
     * Private, so the class is used only through its static members.
     */
    private CommentUtil() {

    }

    private static final String TAG = "CommentUtil";

    private static AppComment.AppCommentScore parseScore(JSONObject obj) {
        AppComment.AppCommentScore score = null;

        if (obj == null) {
            Log.w(TAG, "jsonobject is null");
        } else {
            try {
                JSONObject data = obj.getJSONObject("data");
                if (data == null) {
                    Log.w(TAG, "data is null");
                } else {
                    score = AppComment.AppCommentScore.parse(data.getJSONObject(Comment.SCORE));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG, "JSONException occurs");
            }
        }

        return score;
    }

}
