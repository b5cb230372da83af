/*
 * Adds agree and disagree counts, a reply link and view flags to the base comment fields, and
 * converts lists of comments to and from a JSONArray. Its own CREATOR and writeToParcel replace
 * the base pair with an eleven-field order that adds agree_count, the reply id and the replied
 * comment as a nested Parcelable. The JSON constructor does not read the nested i_reply_comment
 * object that toJSONObject writes. A list sent out and back through the two static helpers
 * therefore keeps the reply id but loses the reply.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.def;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramComment extends BaseCommentData implements Parcelable {
    public static final Creator<ProgramComment> CREATOR = new Creator<ProgramComment>() {
        public final ProgramComment createFromParcel(Parcel in) {
            ProgramComment comment = new ProgramComment();
            comment._id = in.readString();
            comment.programid = in.readString();
            comment.owner_id = in.readString();
            comment.text_content = in.readString();
            comment.create_time = in.readLong();
            comment.agree_count = in.readInt();
            comment.i_reply_comment_id = in.readString();
            // writeParcelable records the nested object's class name, so the reply returns through
            // that class's own CREATOR. A null reply comes back as null.
            comment.i_reply_comment = (BaseCommentData) in.readParcelable(ProgramComment.class.getClassLoader());
            comment.owner_nickname = in.readString();
            comment.user_portrait = in.readString();
            comment.type = in.readInt();
            return comment;
        }

        public final ProgramComment[] newArray(int size) {
            return new ProgramComment[size];
        }
    };
    public static final String COMMENT_AGREE_COUNT = "agree_count";
    public static final String COMMENT_CURRENT_USER_AGREED = "user_agreed";
    public static final String COMMENT_DISAGREE_COUNT = "disagree_count";
    public static final String COMMENT_RE_COMMENT = "i_reply_comment";
    public static final String COMMENT_RE_COMMENT_ID = "i_reply_comment_id";
    public int agree_count = 0;
    /**
     * current_user_agreed, count, disagree_count and show are not parceled, so they return at
     * their defaults after a parcel round trip. Of these, only disagree_count goes into JSON.
     */
    public boolean current_user_agreed = false;
    public int count = 0;
    public int disagree_count = 0;
    public BaseCommentData i_reply_comment;
    public String i_reply_comment_id = "";
    public boolean show = false;

    /**
     * aComments must not be null. Each comment is written with its own toJSONObject, so a nested
     * reply is included where present.
     */
    public static JSONArray getJSONArrayFromList(List<ProgramComment> aComments) {
        JSONArray array = new JSONArray();
        for (ProgramComment comment : aComments) {
            array.put(comment.toJSONObject());
        }
        return array;
    }

    /**
     * Every element must be a JSONObject, or the cast throws an uncaught ClassCastException. A
     * malformed element still yields a partly filled comment, because the constructor catches its
     * own JSONException.
     */
    public static List<ProgramComment> getListFromJSONArray(JSONArray aArray) {
        List<ProgramComment> list = new ArrayList<>();
        int i = 0;
        try {
            while (i < aArray.length()) {
                list.add(new ProgramComment((JSONObject) aArray.get(i)));
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public ProgramComment() {
    }

    /**
     * Reads keys in this order and stops at the first missing or mistyped one, leaving later
     * fields at their defaults. For example, a payload without program_name keeps everything read
     * before it but gets no poster. A null object leaves every field at its default.
     */
    public ProgramComment(JSONObject aObject) {
        if (aObject != null) {
            try {
                this._id = aObject.getString(COMMENT_ID);
                this.programid = aObject.getString(COMMENT_PROGRAM_ID);
                this.eventid = aObject.getString(COMMENT_EVENT_ID);
                this.owner_id = aObject.getString(COMMENT_USER_ID);
                this.owner_nickname = aObject.getString(COMMENT_USER_NICKNAME);
                this.text_content = aObject.getString(COMMENT_CONTENT);
                this.i_reply_comment_id = aObject.getString(COMMENT_RE_COMMENT_ID);
                this.create_time = aObject.getLong(COMMENT_CREATE_TIME);
                this.agree_count = aObject.getInt(COMMENT_AGREE_COUNT);
                this.disagree_count = aObject.getInt(COMMENT_DISAGREE_COUNT);
                this.user_portrait = aObject.getString(COMMENT_USER_PORTRAIT);
                this.type = aObject.getInt(COMMENT_PROGRAM_TYPE);
                this.ott = aObject.getInt(COMMENT_PROGRAM_OTT);
                this.program_name = aObject.getString(COMMENT_PROGRAM_NAME);
                this.program_poster = aObject.getString(COMMENT_PROGRAM_POSTER);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Must match CREATOR's read order field for field. flags is passed on to the nested reply.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.programid);
        dest.writeString(this.owner_id);
        dest.writeString(this.text_content);
        dest.writeLong(this.create_time);
        dest.writeInt(this.agree_count);
        dest.writeString(this.i_reply_comment_id);
        dest.writeParcelable(this.i_reply_comment, flags);
        dest.writeString(this.owner_nickname);
        dest.writeString(this.user_portrait);
        dest.writeInt(this.type);
    }

    /**
     * Adds the agree, disagree and reply keys to the base set. The reply is nested through its own
     * toJSONObject and left out when null. An exception stops the remaining puts and returns what
     * was written so far.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(COMMENT_ID, this._id);
            jsonObject.put(COMMENT_PROGRAM_ID, this.programid);
            jsonObject.put(COMMENT_EVENT_ID, this.eventid);
            jsonObject.put(COMMENT_USER_ID, this.owner_id);
            jsonObject.put(COMMENT_CONTENT, this.text_content);
            jsonObject.put(COMMENT_CREATE_TIME, this.create_time);
            jsonObject.put(COMMENT_AGREE_COUNT, this.agree_count);
            jsonObject.put(COMMENT_DISAGREE_COUNT, this.disagree_count);
            jsonObject.put(COMMENT_RE_COMMENT_ID, this.i_reply_comment_id);
            if (this.i_reply_comment != null) {
                jsonObject.put(COMMENT_RE_COMMENT, this.i_reply_comment.toJSONObject());
            }
            jsonObject.put(COMMENT_USER_NICKNAME, this.owner_nickname);
            jsonObject.put(COMMENT_USER_PORTRAIT, this.user_portrait);
            jsonObject.put(COMMENT_PROGRAM_TYPE, this.type);
            jsonObject.put(COMMENT_PROGRAM_OTT, this.ott);
            jsonObject.put(COMMENT_PROGRAM_NAME, this.program_name);
            jsonObject.put(COMMENT_PROGRAM_POSTER, this.program_poster);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
