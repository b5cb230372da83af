/*
 * Pairs an app id with an install status code and writes both to JSON under appId and appStatus.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

public class UDTAppInfo extends ReturnDataModel {

    /**
     * Status codes for mStatus; the constructor does not check that a value is one of these three.
     */
    public static final int APP_STATUS_UNINSTALL = 0;
    public static final int APP_STATUS_INSTALLED = 1;
    public static final int APP_STATUS_UPDATE = 2;

    /**
     * Key to save the app's id
     */
    public final static String JSON_KEY_APP_ID = "appId";
    /**
     * Key to save the app's status
     */
    public final static String JSON_KEY_APP_STATUS = "appStatus";

    private String mAppId;
    private int mStatus;

    /**
     * The package name argument is stored as the app id.
     */
    public UDTAppInfo(String packagename, int status) {
        mAppId = packagename;
        mStatus = status;
    }

    public String getAppId() {
        return mAppId;
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put(JSON_KEY_APP_ID, mAppId);
            // Both keys are always written; a null app id drops only the appId key.
            jo.put(JSON_KEY_APP_STATUS, mStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
