/*
 * Parses a device status report from JSON into a RemoteDeviceStatus. fromJson requires eight keys
 * covering the state, the top app and the screen. It reads the optional extraInfo string by
 * status: a file path for file playback, JSON with media details for media playback, and a nested
 * channel description for the TV player package. The derived name becomes mediaTitle. Any missing
 * key or malformed JSON makes fromJson return null.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.remote;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteDeviceStatus {
    private static final String TAG = "RemoteDeviceStatus";
    private String mediaName;
    /**
     * These four fields are package-private while every accessor below is private, so other
     * classes in the package can read only these fields.
     */
    String mediaTitle;
    String topPackageTitle;
    String topPackageName;
    int deviceStatus;
    private String className;
    private int mediaId;
    private int mediaChannelIndex;
    private String shortClassName;
    private int operator;
    private boolean isSystemApp;
    private boolean isScreenOn;

    /**
     * Codes read from deviceStatus; fromJson stores whatever integer the report holds, including
     * values outside 0 to 6.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PLAYING_MEDIA = 1;
    public static final int STATUS_PLAYING_FILE = 2;
    public static final int STATUS_TV = 3;
    public static final int STATUS_SCREENSAVER = 4;
    public static final int STATUS_SLEEPING = 5;
    public static final int STATUS_RUNNING_APP = 6;

    /*
    These are key names to parse JSONObject
     */
    public static final String DEVICE_STATUS_KEY = "deviceStatus";
    public static final String TOP_PACKAGE_TITLE_KEY = "topPackageTitle";
    public static final String TOP_PACKAGE_NAME_KEY = "topPackageName";
    public static final String CLASS_NAME_KEY = "className";
    public static final String SHORT_CLASS_NAME_KEY = "shortClassName";
    public static final String OPERATOR_KEY = "operator";
    public static final String IS_SYSTEM_APP_KEY = "isSystemApp";
    public static final String IS_SCREEN_ON_KEY = "isScreenOn";
    public static final String EXTRA_INFO_KEY = "extraInfo";

    /**
     * Only when the top package equals this does fromJson look for a TV channel name in extraInfo.
     */
    public static final String TV_PLAYER_PACKAGE = "com.xiaomi.mitv.tvplayer";

    public static final String TV_TITLE = "TV";


    public RemoteDeviceStatus() {
        // The status is STATUS_RUNNING_APP until fromJson sets it, and the screen counts as on by
        // default.
        deviceStatus = STATUS_RUNNING_APP;
        topPackageTitle = null;
        topPackageName = null;
        className = null;
        shortClassName = null;
        operator = 0;
        isSystemApp = false;
        isScreenOn = true;
        mediaName = null;
        mediaTitle =null;
        mediaId = 0;
        mediaChannelIndex = 0;
    }

    /*
    Parse json object and return
     */
    public static RemoteDeviceStatus fromJson(JSONObject jsonObject) {
        // Stays null unless every required key parses, so callers get either a filled object or
        // null.
        RemoteDeviceStatus result = null;
        // A null input only logs a warning and returns null.
        if (jsonObject == null)
            Log.w(TAG, "jsonobject is null");
        else {
            Log.d(TAG, "Content " + jsonObject.toString());
            try {
                RemoteDeviceStatus parsed = new RemoteDeviceStatus();
                // getInt, getString and getBoolean throw JSONException for a missing key or a
                // value of the wrong type, which aborts the whole parse.
                int deviceStatus = jsonObject.getInt(DEVICE_STATUS_KEY);
                String topPackageTitle = jsonObject.getString(TOP_PACKAGE_TITLE_KEY);
                String topPackageName = jsonObject.getString(TOP_PACKAGE_NAME_KEY);
                String className = jsonObject.getString(CLASS_NAME_KEY);
                String shortClassName = jsonObject.getString(SHORT_CLASS_NAME_KEY);
                int operator = jsonObject.getInt(OPERATOR_KEY);
                boolean isSystemApp = jsonObject.getBoolean(IS_SYSTEM_APP_KEY);
                boolean isScreenOn = jsonObject.getBoolean(IS_SCREEN_ON_KEY);

                parsed.setClassName(className);
                parsed.setDeviceStatus(deviceStatus);
                parsed.setScreenOn(isScreenOn);
                parsed.setSystemApp(isSystemApp);
                parsed.setOperator(operator);
                parsed.setShortClassName(shortClassName);
                parsed.setTopPackageName(topPackageName);
                parsed.setTopPackageTitle(topPackageTitle);
                // Without extraInfo, mediaTitle keeps its constructor value null.
                if (jsonObject.has(EXTRA_INFO_KEY)) {
                    String extraInfoString = jsonObject.getString(EXTRA_INFO_KEY);
                    String packageTitle = null;
                    if (deviceStatus == STATUS_PLAYING_FILE) {
                        // Keeps the text after the last '/': "/sdcard/Movies/a.mp4" gives "a.mp4".
                        // With no '/', lastIndexOf returns -1, so the whole string is kept.
                        packageTitle = extraInfoString.substring(extraInfoString.lastIndexOf("/") + 1);
                    } else if (deviceStatus == STATUS_PLAYING_MEDIA) {
                        // Here extraInfo must be JSON object text. mediaName sets both mediaTitle
                        // and mediaName, and mediaCi is stored as the channel index. Absent keys
                        // leave the constructor's null or 0.
                        JSONObject object = new JSONObject(extraInfoString);
                        if (object.has("mediaName")) {
                            String mediaName = object.getString("mediaName");
                            packageTitle = mediaName;
                            parsed.setMediaName(mediaName);
                        }
                        if (object.has("mediaId")) {
                            parsed.setMediaId(object.getInt("mediaId"));
                        }
                        if (object.has("mediaCi")) {
                            parsed.setMediaChannelIndex(object.getInt("mediaCi"));
                        }
                    } else {
                        if (TV_PLAYER_PACKAGE.equals(topPackageName)) {
                            JSONObject object = new JSONObject(extraInfoString);
                            if (object.has("tv_current_channel")) {
                                // tv_current_channel holds JSON as a string, so it is parsed a
                                // second time to read the channel name.
                                JSONObject currentTVChannelJSON = new JSONObject(object.getString("tv_current_channel"));
                                if (currentTVChannelJSON.has("name")) {
                                    packageTitle = currentTVChannelJSON.getString("name");
                                }
                            }
                        }
                    }
                    // Set whenever extraInfo exists, so it is null for other statuses or when no
                    // name was found.
                    parsed.setMediaTitle(packageTitle);
                }
                result = parsed;
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        return result;
    }

    private int getDeviceStatus() {
        return deviceStatus;
    }

    private void setDeviceStatus(int newDeviceStatus) {
        deviceStatus = newDeviceStatus;
    }

    private String getTopPackageTitle() {
        return topPackageTitle;
    }

    private void setTopPackageTitle(String newTopPackageTitle) {
        topPackageTitle = newTopPackageTitle;
    }

    private String getTopPackageName() {
        return topPackageName;
    }

    private void setTopPackageName(String newTopPackageName) {
        topPackageName = newTopPackageName;
    }

    private String getClassName() {
        return className;
    }

    private void setClassName(String newClassName) {
        className = newClassName;
    }

    private String getShortClassName() {
        return shortClassName;
    }

    private void setShortClassName(String newShortClassName) {
        shortClassName = newShortClassName;
    }

    private int getOperator() {
        return operator;
    }

    private void setOperator(int newOperator) {
        operator = newOperator;
    }

    private boolean isSystemApp() {
        return isSystemApp;
    }

    private void setSystemApp(boolean newIsSystemApp) {
        isSystemApp = newIsSystemApp;
    }

    private boolean isScreenOn() {
        return isScreenOn;
    }

    private void setScreenOn(boolean newIsScreenOn) {
        isScreenOn = newIsScreenOn;
    }

    private String getMediaTitle() {
        return mediaTitle;
    }

    private void setMediaTitle(String newPackageTitle) {
        mediaTitle = newPackageTitle;
    }

    private String getMediaName() {
        return mediaName;
    }

    private void setMediaName(String newMediaName) {
        mediaName = newMediaName;
    }

    private int getMediaId() {
        return mediaId;
    }

    private void setMediaId(int newMediaId) {
        mediaId = newMediaId;
    }

    private int getMediaChannelIndex() {
        return mediaChannelIndex;
    }

    private void setMediaChannelIndex(int newMediaChannel) {
        mediaChannelIndex = newMediaChannel;
    }
}
