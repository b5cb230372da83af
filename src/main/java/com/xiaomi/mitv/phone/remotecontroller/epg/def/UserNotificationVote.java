/*
 * Models a like (vote) notification on top of BaseCommentData and adds a user_type value. The
 * constructor reads the base fields and user_type by key, and toJSONObject writes them back. The
 * static helpers map whole arrays and lists through these methods, keeping order.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.def;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserNotificationVote extends BaseCommentData {
    /**
     * user_type is read last, so any earlier missing key leaves it at its initial 0, as does a
     * null obj.
     */
    public UserNotificationVote(JSONObject obj) {
        try {
            if (obj != null) {
                _id = obj.getString("_id");
                owner_nickname = obj.getString("owner_nickname");
                user_portrait = obj.getString("user_portrait");
                create_time = obj.getLong("create_time");
                type = obj.getInt("type");
                ott = obj.getInt("ott");
                programid = obj.getString("programid");
                program_name = obj.getString("program_name");
                program_poster = obj.getString("program_poster");
                text_content = obj.getString("text_content");
                user_type = obj.getInt(USER_VOTE_INFO_TYPE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONArray getJSONArrayFromList(List<UserNotificationVote> list) {
        JSONArray obj = new JSONArray();
        for (UserNotificationVote entry : list)
            obj.put(entry.toJSONObject());
        return obj;
    }

    /**
     * Each element becomes an entry even if malformed, since the constructor swallows its own
     * JSONException.
     */
    public static List<UserNotificationVote> getListFromJSONArray(JSONArray obj) {
        List<UserNotificationVote> list = new ArrayList<UserNotificationVote>();

        try {
            for (int i = 0; i < obj.length(); ++i)
                list.add(new UserNotificationVote((JSONObject) obj.get(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Replaces a null owner_nickname, program_name or user_portrait in the object's own fields
     * before writing, so those keys are always present. Other null fields are dropped by put.
     */
    @Override
    public JSONObject toJSONObject(){
        JSONObject obj = new JSONObject();
        try {
            if (owner_nickname == null) owner_nickname = "未知用户";
            if (program_name == null) program_name = "未知节目";
            if (user_portrait == null) user_portrait = "";

            obj.put("_id", _id);
            obj.put("owner_nickname", owner_nickname);
            obj.put("user_portrait", user_portrait);
            obj.put("create_time", create_time);
            obj.put("type", type);
            obj.put("ott", ott);
            obj.put("programid", programid);
            obj.put("program_name", program_name);
            obj.put("program_poster", program_poster);
            obj.put("program_name", program_name);
            obj.put("text_content", text_content);
            obj.put(USER_VOTE_INFO_TYPE, user_type);
        }
        catch(Exception ee){
            ee.printStackTrace();
        }
        return obj;
    }

    public static final String USER_VOTE_INFO_TYPE = "user_type";

    public int user_type = 0;
}
