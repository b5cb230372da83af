/*
 * Carries a running app's package name, label and system-app flag, plus optional icon and logo
 * bytes, and converts the first three to and from JSON. parse requires all three keys and returns
 * null on any JSONException, and toJSONObject writes the same three keys. The icon and logo bytes
 * never go into the JSON, so after a round trip they are null and have to be set separately.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.datamodel;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RunningAppInfo extends ReturnDataModel {

    /**
     * Public here, unlike the TAG of the other models in this package.
     */
    public final static String TAG = RunningAppInfo.class.getSimpleName();

    public final static String JSON_KEY_APP_PACKAGE_NAME = "appPackageName";
    public final static String JSON_KEY_APP_LABEL = "appLabel";
    public final static String JSON_KEY_IS_SYSTEM_APP = "isSystemApp";

    private final String mPackageName;
    private String mAppLabel;
    private boolean mIsSystemApp;
    /**
     * Held by reference; the setters and getters neither copy nor check the arrays.
     */
    private byte[] mAppIconData;
    private byte[] mAppLogoData;

    public RunningAppInfo(String packageName) {
        this.mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getLabel() {
        return mAppLabel;
    }

    public void setLabel(String label) {
        mAppLabel = label;
    }

    public byte[] getIconData() {
        return mAppIconData;
    }

    public byte[] getLogoData() {
        return mAppLogoData;
    }

    public void setIconData(byte[] appIconData) {
        this.mAppIconData = appIconData;
    }

    public void setLogoData(byte[] logoData) {
        this.mAppLogoData = logoData;
    }

    public boolean isSystemApp() {
        return mIsSystemApp;
    }

    public void setIsSystemApp(boolean isSystemApp) {
        this.mIsSystemApp = isSystemApp;
    }

    public static RunningAppInfo parse(JSONObject jo) {
        if (jo == null) {
            Log.w(TAG, "jsonobject is null");
            return null;
        }

        RunningAppInfo info = null;
        try {
            String packageName = jo.getString(JSON_KEY_APP_PACKAGE_NAME);
            String appLabel = jo.getString(JSON_KEY_APP_LABEL);
            // getBoolean throws when the key is absent, so there is no default for this flag and
            // parse returns null.
            boolean isSystemApp = jo.getBoolean(JSON_KEY_IS_SYSTEM_APP);
            info = new RunningAppInfo(packageName);
            info.setLabel(appLabel);
            info.setIsSystemApp(isSystemApp);
        } catch (JSONException e) {
            e.printStackTrace();
            // Discards the partly built object, so callers see either a complete result or null.
            info = null;
            Log.w(TAG, "parse jsonobject error");
        }
        return info;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put(JSON_KEY_APP_PACKAGE_NAME, mPackageName);
            // A null label is left out of the output, since org.json removes a key that is put
            // with a null value.
            jo.put(JSON_KEY_APP_LABEL, mAppLabel);
            jo.put(JSON_KEY_IS_SYSTEM_APP, mIsSystemApp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
