/*
 * Models a reply-comment notification on top of BaseCommentData and adds a history of reply pairs
 * (replier, replied-to user, text). The constructor reads the base fields by literal keys, then
 * the history_comment array, parsing each element with UserCommentPair, then text_content.
 * toJSONObject writes the same keys back after first substituting defaults for three nullable
 * fields. The static helpers map whole arrays and lists through these two methods, in order.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.def;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserNotificationComment extends BaseCommentData {

    /**
     * Inner class whose keys are the static constants at the end of the outer class, which carry a
     * user_comment_pair_ prefix.
     */
    public class UserCommentPair
    {
        //回复人
        public String reply_user_nickname = "";

        //被回复人
        public String user_nickname = "";

        //回复内容
        public String content="";

        /**
         * Fields start as empty strings, so a null obj or a missing key leaves the unread ones
         * empty. For example, without the user nickname key, content also stays empty.
         */
        public UserCommentPair(JSONObject obj){
            try {
                if (obj != null) {
                    reply_user_nickname = obj.getString(USER_COMMENT_PAIR_REPLY_USER_NICKNAME);

                    user_nickname = obj.getString(USER_COMMENT_PAIR_USER_NICKNAME);
                    content = obj.getString(USER_COMMENT_PAIR_CONTENT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Keys match the constructor's, so the result can be parsed back into an equal pair.
         */
        public JSONObject toJSONObject(){
            JSONObject obj = new JSONObject();
            try {
                obj.put(USER_COMMENT_PAIR_REPLY_USER_NICKNAME, reply_user_nickname);
                obj.put(USER_COMMENT_PAIR_USER_NICKNAME, user_nickname);
                obj.put(USER_COMMENT_PAIR_CONTENT, content);
            }
            catch(Exception ee){
                ee.printStackTrace();
            }
            return obj;
        }
    }

    public UserNotificationComment(JSONObject obj) {
        // Set before parsing so history_comment is never null after construction and toJSONObject
        // can iterate it.
        history_comment = new ArrayList<UserCommentPair>();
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

                // A missing history_comment key throws here, so text_content is also left unread.
                JSONArray array = obj.getJSONArray(USER_NOTIFICATION_HISTORY_COMMENT);

                if (array != null)
                {
                    for (int i = 0; i < array.length(); i++)
                    {
                        UserCommentPair p = new UserCommentPair((JSONObject)array.get(i));
                        history_comment.add(p);
                    }
                }
                text_content = obj.getString("text_content");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONArray getJSONArrayFromList(List<UserNotificationComment> list) {
        JSONArray obj = new JSONArray();
        for (UserNotificationComment entry : list)
            obj.put(entry.toJSONObject());
        return obj;
    }

    /**
     * Malformed elements still produce an entry, because the constructor catches its own
     * JSONException.
     */
    public static List<UserNotificationComment> getListFromJSONArray(JSONArray obj) {
        List<UserNotificationComment> list = new ArrayList<UserNotificationComment>();

        try {
            for (int i = 0; i < obj.length(); ++i)
                list.add(new UserNotificationComment((JSONObject) obj.get(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    @Override
    public JSONObject toJSONObject(){
        JSONObject obj = new JSONObject();
        try {
            // These null defaults are written into this object's own fields, so calling
            // toJSONObject also changes the object. Without them, put would drop these keys from
            // the output.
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

            JSONArray array = new JSONArray();

            // Pairs are written in list order under history_comment, mirroring how the constructor
            // reads them.
            for(UserCommentPair p : this.history_comment) array.put(p.toJSONObject());

            obj.put(USER_NOTIFICATION_HISTORY_COMMENT, array);
            obj.put("text_content", text_content);
        }
        catch(Exception ee){
            ee.printStackTrace();
        }
        return obj;
    }

    public static final String USER_COMMENT_PAIR_REPLY_USER_NICKNAME = "user_comment_pair_reply_user_nickname";
    public static final String USER_COMMENT_PAIR_USER_NICKNAME = "user_comment_pair_user_nickname";
    public static final String USER_COMMENT_PAIR_CONTENT = "user_comment_pair_content";
    public static final String USER_NOTIFICATION_HISTORY_COMMENT = "history_comment";

    public List<UserCommentPair> history_comment;
}
