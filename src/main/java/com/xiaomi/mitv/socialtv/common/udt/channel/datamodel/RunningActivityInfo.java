/*
 * Describes an activity by package name, class name, short class name and a system-app flag, with
 * JSON conversion in both directions. parse needs the three name keys and uses true for the
 * system-app flag when its key is absent; any JSONException makes it return null. toJSONObject
 * always writes the flag, and writes the two class names only when they are set.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.datamodel;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RunningActivityInfo extends ReturnDataModel {

    private final static String TAG = RunningActivityInfo.class.getSimpleName();

    public final static String JSON_KEY_RUNNING_ACTIVITY_PACKAGENAME = "packageName";
    public final static String JSON_KEY_RUNNING_ACTIVITY_CLASSNAME = "className";
    public final static String JSON_KEY_RUNNING_ACTIVITY_SHORTCLASSNAME = "shortClassName";
    public final static String JSON_KEY_RUNNING_ACTIVITY_IS_SYSTEM_APP = "isSystemApp";

    private String mPackageName;
    private String mClassName;
    private String mShortClassName;
    /**
     * Defaults to false for objects built with the constructor, while parse defaults it to true
     * when the key is absent.
     */
    private boolean mIsSystemApp;

    public RunningActivityInfo(String packageName) {
        this.mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String className) {
        this.mClassName = className;
    }

    public String getShortClassName() {
        return mShortClassName;
    }

    public void setShortClassName(String shortClassName) {
        this.mShortClassName = shortClassName;
    }

    public boolean isSystemApp() {
        return mIsSystemApp;
    }

    public void setIsSystemApp(boolean isSystemApp) {
        this.mIsSystemApp = isSystemApp;
    }

    public static RunningActivityInfo parse(JSONObject jo) {
        if (jo == null) {
            Log.w(TAG, "jsonobject is null");
            return null;
        }

        RunningActivityInfo info = null;
        try {

            // Each of these three keys is required; if one is missing, getString throws and parse
            // returns null.
            String packageName = jo.getString(JSON_KEY_RUNNING_ACTIVITY_PACKAGENAME);
            String className = jo.getString(JSON_KEY_RUNNING_ACTIVITY_CLASSNAME);
            String shortClassName = jo.getString(JSON_KEY_RUNNING_ACTIVITY_SHORTCLASSNAME);
            boolean isSystemApp = true;
            // has is used rather than isNull, so an explicit JSON null under this key reaches
            // getBoolean, which throws, and parse then returns null.
            if (jo.has(JSON_KEY_RUNNING_ACTIVITY_IS_SYSTEM_APP)) {
                isSystemApp = jo.getBoolean(JSON_KEY_RUNNING_ACTIVITY_IS_SYSTEM_APP);
            } else {
                isSystemApp = true;
            }
            info = new RunningActivityInfo(packageName);
            info.setClassName(className);
            info.setShortClassName(shortClassName);
            info.setIsSystemApp(isSystemApp);
        } catch (JSONException e) {
            e.printStackTrace();
            // Any partial object is dropped, so a failed parse always yields null.
            info = null;
            Log.w(TAG, "parse jsonobject error");
        }
        return info;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            // Put without a check; org.json removes the key when the value is null, so a null
            // package name is left out.
            jo.put(JSON_KEY_RUNNING_ACTIVITY_PACKAGENAME, mPackageName);
            // Null class names are skipped, so only the fields that are set appear in the output.
            if (mClassName != null) {
                jo.put(JSON_KEY_RUNNING_ACTIVITY_CLASSNAME, mClassName);
            }
            if (mShortClassName != null) {
                jo.put(JSON_KEY_RUNNING_ACTIVITY_SHORTCLASSNAME, mShortClassName);
            }
            jo.put(JSON_KEY_RUNNING_ACTIVITY_IS_SYSTEM_APP, mIsSystemApp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
