/*
 * Aggregates a user's notification summary: reply and like counts, last query times, and lists of
 * reply comments, votes and system notifications, each list parsed and written by its element
 * class's static helpers. The JSON constructor reads the scalar values first and the three arrays
 * after, all under one broad catch, so the first failure leaves every later field at its default.
 * toJSONObject writes the same keys back, nesting the lists through getJSONArrayFromList.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.def;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户提醒
 */
public class UserNotification {

    /**
     * Key names are per-instance, non-final fields used by both the constructor and toJSONObject,
     * so editing one changes reading and writing together.
     */
    public String USER_COMMENT_ID = "_id";

    public String USER_COMMENT_REPLY_COMMENTS = "comments";//回复评论
    public String USER_COMMENT_TOTAL_REPLY_COMMENT_COUNT = "total_reply_comment_count";//评论总数
    public String USER_COMMENT_NEW_REPLY_COMMENT_COUNT = "new_reply_comment_count";//最新的评论

    public String USER_COMMENT_USER_VOTE_INFO = "user_vote_info";
    public String USER_COMMENT_TOTAL_AGREE_COUNT = "total_agree_count";//赞总数
    public String USER_COMMENT_NEW_AGREE_COUNT = "new_agree_count";//最新的被赞

    /**
     * Leaves every field at its initializer: an empty id and empty lists, zero counts and zero
     * times.
     */
    public UserNotification()
    {

    }

    /**
     * These initializers double as fallbacks, since the JSON constructor only overwrites them key
     * by key, so unread keys keep these values.
     */
    public String _id="";
    public List<UserNotificationComment> new_reply_comments = new ArrayList<UserNotificationComment>();
    public int total_reply_comment_count=0;//评论总数
    public int new_reply_comment_count=0;//最新的评论
    public List<UserNotificationVote> new_agree_users = new ArrayList<UserNotificationVote>();
    public int total_agree_count=0;//赞总数
    public int new_agree_count=0;//最新的被赞



    public String SYSTEM_NOTIFICATIONS = "sys_notifications";//系统提醒
    public int total_sys_notification_count=0;//系统提醒总数
    public int new_sys_notification_count=0;//最新的系统提醒

    public String NEW_SYSTEM_NOTIFICATION_COUNT = "new_sys_notification_count";

    public String TOTAL_SYSTEM_NOTIFICATION_COUNT = "total_sys_notification_count";

    public String USER_COMMENT_LAST_QUERY_TIME = "last_query_time";
    public String USER_COMMENT_LAST_QUERY_SYS_NOTIFICATION_TIME = "last_query_sys_notification_time";

    public List<SysNotificationData> new_sys_notifications = new ArrayList<SysNotificationData>();

    public long last_query_time = 0;

    public long last_query_sys_notification_time = 0;//上次查询系统提醒的时间

    /**
     * With a null obj every field keeps its initializer.
     */
    public UserNotification(JSONObject obj)
    {
        try
        {
            if (obj != null)
            {
                // A missing key throws and skips all later assignments. For example, without
                // new_sys_notification_count the two query times and all three lists stay at 0 and
                // empty, while _id and the four comment and like counts are kept.
                _id = obj.getString(USER_COMMENT_ID);

                //评论
                total_reply_comment_count = obj.getInt(USER_COMMENT_TOTAL_REPLY_COMMENT_COUNT);
                new_reply_comment_count = obj.getInt(USER_COMMENT_NEW_REPLY_COMMENT_COUNT);

                //赞
                total_agree_count = obj.getInt(USER_COMMENT_TOTAL_AGREE_COUNT);
                new_agree_count = obj.getInt(USER_COMMENT_NEW_AGREE_COUNT);

                //系统通知
                new_sys_notification_count = obj.getInt(NEW_SYSTEM_NOTIFICATION_COUNT);

                //查询时间
                last_query_time=obj.getLong(USER_COMMENT_LAST_QUERY_TIME);
                last_query_sys_notification_time=obj.getLong(USER_COMMENT_LAST_QUERY_SYS_NOTIFICATION_TIME);

                // The arrays are read after the scalars, and each one replaces the initial empty
                // list with a new list built by the element class.
                JSONArray jarray = obj.getJSONArray(USER_COMMENT_REPLY_COMMENTS);

                if (jarray!=null)
                    new_reply_comments=UserNotificationComment.getListFromJSONArray(jarray);

                jarray = obj.getJSONArray(USER_COMMENT_USER_VOTE_INFO);

                if(jarray!=null)
                    new_agree_users=UserNotificationVote.getListFromJSONArray(jarray);

                jarray = obj.getJSONArray(SYSTEM_NOTIFICATIONS);

                if (jarray!=null)
                    new_sys_notifications=SysNotificationData.getListFromJSONArray(jarray);
            }
        }
        catch(Exception ee){
            // Catching Exception rather than only JSONException also absorbs runtime errors from
            // the nested list parsers, such as an array element that is not an object.
            ee.printStackTrace();
        }
    }

    /**
     * Writes under the same keys the JSON constructor reads, so its output can be passed back to
     * it. A null _id is dropped by put.
     */
    public JSONObject toJSONObject()
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put(USER_COMMENT_ID, _id);
            obj.put(USER_COMMENT_TOTAL_REPLY_COMMENT_COUNT,total_reply_comment_count);
            obj.put(USER_COMMENT_NEW_REPLY_COMMENT_COUNT,new_reply_comment_count);
            obj.put(USER_COMMENT_TOTAL_AGREE_COUNT,total_agree_count);
            obj.put(USER_COMMENT_NEW_AGREE_COUNT, new_agree_count);
            obj.put(NEW_SYSTEM_NOTIFICATION_COUNT,new_sys_notification_count);

            obj.put(USER_COMMENT_LAST_QUERY_TIME,last_query_time);
            obj.put(USER_COMMENT_LAST_QUERY_SYS_NOTIFICATION_TIME,last_query_sys_notification_time);

            // Each list is serialized element by element, in list order.
            obj.put(USER_COMMENT_REPLY_COMMENTS, UserNotificationComment.getJSONArrayFromList(new_reply_comments));
            obj.put(USER_COMMENT_USER_VOTE_INFO, UserNotificationVote.getJSONArrayFromList(new_agree_users));
            obj.put(SYSTEM_NOTIFICATIONS, SysNotificationData.getJSONArrayFromList(new_sys_notifications));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

}
