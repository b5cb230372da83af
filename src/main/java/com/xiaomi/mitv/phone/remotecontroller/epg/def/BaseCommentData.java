/*
 * Holds the fields shared by comment records and moves them between a Parcel and a JSONObject.
 * writeToParcel and CREATOR must keep the same order. Only eight fields travel through a Parcel,
 * so eventid, program_name, program_poster, ott and data_type come back at their defaults.
 * toJSONObject writes twelve keys named by the COMMENT_ constants, but never data_type.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.def;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class BaseCommentData implements Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every later value into the wrong field.
     */
    public static final Creator<BaseCommentData> CREATOR = new Creator<BaseCommentData>() {
        public final BaseCommentData createFromParcel(Parcel in) {
            BaseCommentData comment = new BaseCommentData();
            comment._id = in.readString();
            comment.programid = in.readString();
            comment.owner_id = in.readString();
            comment.text_content = in.readString();
            comment.create_time = in.readLong();
            comment.owner_nickname = in.readString();
            comment.user_portrait = in.readString();
            comment.type = in.readInt();
            return comment;
        }

        public final BaseCommentData[] newArray(int size) {
            return new BaseCommentData[size];
        }
    };
    public static final String COMMENT_CHANNEL_NAME = "channel_name";
    public static final String COMMENT_CONTENT = "text_content";
    public static final String COMMENT_CREATE_TIME = "create_time";
    public static final String COMMENT_EVENT_ID = "eventid";
    public static final String COMMENT_ID = "_id";
    public static final String COMMENT_PROGRAM_ID = "programid";
    public static final String COMMENT_PROGRAM_NAME = "program_name";
    public static final String COMMENT_PROGRAM_OTT = "ott";
    public static final String COMMENT_PROGRAM_POSTER = "program_poster";
    public static final String COMMENT_PROGRAM_TYPE = "type";
    public static final String COMMENT_USER_ID = "owner_id";
    public static final String COMMENT_USER_NICKNAME = "owner_nickname";
    public static final String COMMENT_USER_PORTRAIT = "user_portrait";
    public static int NOTIFICATION_TYPE_COMMENT = 0;
    public static int NOTIFICATION_TYPE_SYS_MESSAGE = 2;
    public static int NOTIFICATION_TYPE_VOTE = 1;
    /**
     * String fields start empty rather than null, so toJSONObject writes every key. The exception
     * is a field later set to null, whose key JSONObject.put removes instead.
     */
    public String _id = "";
    public long create_time = 0;
    /**
     * Starts as the comment type and is neither parceled nor written to JSON, so it survives only
     * in memory.
     */
    public int data_type = NOTIFICATION_TYPE_COMMENT;
    public String owner_id = "";
    public String owner_nickname = "";
    public String program_name = "";
    public String program_poster = "";
    public String programid = "";
    public String text_content = "";
    public String eventid = "";
    public String user_portrait = "";
    public int type = 0;
    public int ott = 0;

    public int describeContents() {
        return 0;
    }

    /**
     * An exception while filling stops the remaining puts, and the object is returned with only
     * the keys written so far.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(COMMENT_ID, _id);
            jsonObject.put(COMMENT_PROGRAM_ID, programid);
            jsonObject.put(COMMENT_EVENT_ID, eventid);
            jsonObject.put(COMMENT_USER_ID, owner_id);
            jsonObject.put(COMMENT_CONTENT, text_content);
            jsonObject.put(COMMENT_CREATE_TIME, create_time);
            jsonObject.put(COMMENT_USER_NICKNAME, owner_nickname);
            jsonObject.put(COMMENT_USER_PORTRAIT, user_portrait);
            jsonObject.put(COMMENT_PROGRAM_TYPE, type);
            jsonObject.put(COMMENT_PROGRAM_OTT, ott);
            jsonObject.put(COMMENT_PROGRAM_NAME, program_name);
            jsonObject.put(COMMENT_PROGRAM_POSTER, program_poster);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A subclass that adds fields must override both this method and CREATOR in matching order, as
     * ProgramComment does.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(programid);
        dest.writeString(owner_id);
        dest.writeString(text_content);
        dest.writeLong(create_time);
        dest.writeString(owner_nickname);
        dest.writeString(user_portrait);
        dest.writeInt(type);
    }
}
