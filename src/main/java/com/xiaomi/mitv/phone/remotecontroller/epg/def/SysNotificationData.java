/*
 * Holds one system notification parsed from a JSON object and can turn it back into one with the
 * same keys. The constructor fills the fields in key order and stops at the first missing or
 * mistyped key, which leaves the rest at their defaults. toJSONObject writes each field back, with
 * target parameters as an array of name/value objects. The two static helpers apply these methods
 * per element to convert whole arrays and lists, keeping element order.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.def;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysNotificationData {
    /**
     * Key names are per-instance, non-final fields, so changing one on an object changes the key
     * that object both reads and writes.
     */
    public String SYS_NOTIFICATION_ID = "_id";
    public String SYS_NOTIFICATION_CONTENT = "content";
    public String SYS_NOTIFICATION_TARGET_ACTIVITY = "target_activity";
    public String SYS_NOTIFICATION_TARGET_PARAMS = "target_params";
    public String SYS_NOTIFICATION_TARGET_PARAMS_FIELDNAME = "target_params_fieldname";
    public String SYS_NOTIFICATION_TARGET_PARAMS_FIELDVALUE = "target_params_fieldvalue";
    public String SYS_NOTIFICATION_CREATE_TIME = "create_time";
    public String SYS_NOTIFICATION_TYPE = "type";

    /**
     * Inner (non-static) class, so each pair is created from a SysNotificationData instance, as
     * the constructor does.
     */
    public class TargetParam
    {
        public String field_name;
        public String field_value;
    }

    public String _id;
    public String content;
    public String target_activity;
    public List<TargetParam> target_params;

    public long create_time;
    public int type;

    public SysNotificationData(JSONObject obj)
    {
        // Created before parsing so the list is empty rather than null when obj is null or parsing
        // fails early.
        target_params = new ArrayList<TargetParam>();
        try {
            if (obj != null) {
                // The getters throw JSONException when a key is absent, which jumps to the catch.
                // For example, a missing content key leaves content, target_activity,
                // target_params, create_time and type at null, empty or 0, while _id stays set.
                _id = obj.getString(SYS_NOTIFICATION_ID);
                content = obj.getString(SYS_NOTIFICATION_CONTENT);
                target_activity = obj.getString(SYS_NOTIFICATION_TARGET_ACTIVITY);
                JSONArray array = obj.getJSONArray(SYS_NOTIFICATION_TARGET_PARAMS);
                if (array != null)
                {
                    for (int i = 0; i < array.length(); i++) {
                        TargetParam param = new TargetParam();
                        JSONObject obj0 = (JSONObject)array.get(i);
                        param.field_name = obj0.getString(SYS_NOTIFICATION_TARGET_PARAMS_FIELDNAME);
                        param.field_value = obj0.getString(SYS_NOTIFICATION_TARGET_PARAMS_FIELDVALUE);
                        target_params.add(param);
                    }
                }
                create_time = obj.getLong(SYS_NOTIFICATION_CREATE_TIME);
                type = obj.getInt(SYS_NOTIFICATION_TYPE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null string fields are left out of the result, because JSONObject.put with a null value
     * removes the key.
     */
    public JSONObject toJSONObject(){
        JSONObject return_obj = new JSONObject();
        try {
            return_obj.put(SYS_NOTIFICATION_ID, _id);
            return_obj.put(SYS_NOTIFICATION_CONTENT, content);
            return_obj.put(SYS_NOTIFICATION_TARGET_ACTIVITY, target_activity);

            JSONArray array = new JSONArray();
            if (target_params.size() > 0)
            {
                JSONObject obj = new JSONObject();

                for (int i = 0; i < target_params.size(); i++)
                {
                    obj = new JSONObject();
                    obj.put(SYS_NOTIFICATION_TARGET_PARAMS_FIELDNAME, target_params.get(i).field_name);
                    obj.put(SYS_NOTIFICATION_TARGET_PARAMS_FIELDVALUE, target_params.get(i).field_value);
                    array.put(obj);
                }
            }
            // An empty parameter list is still written as an empty array, so reading the result
            // back yields zero parameters.
            return_obj.put(SYS_NOTIFICATION_TARGET_PARAMS, array);
            return_obj.put(SYS_NOTIFICATION_CREATE_TIME, create_time);
            return_obj.put(SYS_NOTIFICATION_TYPE, type);
        }
        catch(Exception ee){
            ee.printStackTrace();
        }
        return return_obj;
    }

    /**
     * Each element goes through the constructor, which absorbs its own missing-key errors, so a
     * malformed element still appears in the list, partly filled.
     */
    public static List<SysNotificationData> getListFromJSONArray(JSONArray obj) {
        List<SysNotificationData> list = new ArrayList<SysNotificationData>();
        try {
            for (int i = 0; i < obj.length(); ++i)
                list.add(new SysNotificationData((JSONObject) obj.get(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Output order matches list order, and each element is converted by its own toJSONObject.
     */
    public static JSONArray getJSONArrayFromList(List<SysNotificationData> list){
        JSONArray obj = new JSONArray();
        for (SysNotificationData data : list)
            obj.put(data.toJSONObject());
        return obj;
    }
}
