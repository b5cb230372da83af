/*
 * Holds one page of comments read from a response: the total stated in the response and an array
 * of Comment objects. parse reads data.total and data.items and converts each item with
 * Comment.parse. toJson writes the total and the items back, keeping null entries for comments
 * that failed to parse.
 */
package com.xiaomi.mitv.socialtv.common.net.comment;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommentList {
    /**
     * comments starts null and is set only by parse when the items array is non-empty; getCount
     * treats null as 0.
     */
    private CommentList(int total) {
        this.total = total;
        this.comments = null;
    }

    private int getCount() {
        return (this.comments == null ? 0 : this.comments.length);
    }

    private Comment getCommentAt(int index) {
        int count = getCount();
        // Returns null for any index outside 0..count-1, including every index when the list is
        // empty.
        if (count > 0 && index >= 0 && index <= count - 1) {
            return this.comments[index];
        }

        return null;
    }

    /**
     * 将解析这个数组长度不限的JSONObject解析成一个CommentList对象。
     * 每一项是一个Comment对象
     * 
     * @param obj
     *            数组长度不限的JSONObject
     * @return comments
     */
    private static CommentList parse(JSONObject obj) {
        CommentList comments = null;

        if (obj == null) {
            Log.w(TAG, "jsonobject is null");
        } else {
            try {
                JSONObject data = obj.getJSONObject(DATA);
                if (data == null) {
                    Log.w(TAG, "data is null");
                } else {
                    // total is taken as given and is not checked against the item count; for
                    // example, a page may report total 120 while holding 20 items.
                    int total = data.getInt(TOTAL);// 获得评论总数
                    CommentList list = new CommentList(total);

                    JSONArray scores = data.getJSONArray(ITEMS);
                    // An empty items array still yields a list with its total and no comments,
                    // because the list is assigned after this branch.
                    if (scores == null || scores.length() <= 0) {
                        Log.w(TAG, "array is null or empty");
                    } else {
                        Comment[] s = new Comment[scores.length()];

                        for (int i = 0; i < scores.length(); ++i) {
                            // An item Comment.parse cannot read leaves a null slot. An entry that
                            // is not a JSON object makes getJSONObject throw, and the whole list
                            // parse then returns null.
                            s[i] = Comment.parse(scores.getJSONObject(i));
                        }

                        list.setComments(s);
                    }
                    comments = list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG, "JSONException occurs");
            }
        }

        return comments;
    }

    private void setComments(Comment[] comments) {
        this.comments = comments;
    }

    private void setTotal(int total) {
        this.total = total;
    }

    private Comment[] getComments() {
        return this.comments;
    }

    private int getTotal() {
        return this.total;
    }

    private JSONObject toJson() {
        JSONObject root = new JSONObject();
        JSONArray array = new JSONArray();
        if (this.getCount() > 0) {
            for (Comment in : this.comments) {
                // Null slots are kept so that array positions match the parsed items.
                array.put(in == null ? null : in.toJson());
            }
        }

        try {
            root.put(TOTAL, this.total);
            root.put(ITEMS, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root;
    }

    @Override
    public final String toString() {
        return this.toJson().toString();
    }

    private Comment[] comments;
    private int total;

    public static final String TOTAL = "total";
    public static final String DATA = "data";
    public static final String ITEMS = "items";

    private static final String TAG = "Comments";
}
