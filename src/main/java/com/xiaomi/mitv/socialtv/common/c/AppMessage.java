/*
 * Wraps a shared application's details in a message that serializes to JSON under type code 101.
 * The nested AppInfo holds those details with empty-string and zero defaults. parseUserInfo fills
 * an AppInfo from a JSON object, and the constructor pairs it with a sender. When the base class
 * builds its JSON, toContentJson writes the type code and the AppInfo object under appInfo.
 * SharedMessage.parseMessage matches the same code to choose this class when reading a message
 * back.
 */
package com.xiaomi.mitv.socialtv.common.c;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppMessage extends SharedMessage {
    /**
     * Written into the content object by toContentJson and matched by SharedMessage.parseMessage
     * to pick this class, so both sides must keep the same value.
     */
    public static final int TYPE_APP = 101;

    public static final String APP_INFO_KEY = "appInfo";

    private AppInfo info;

    /**
     * The key constants are shared by toJson and AppMessage.parseUserInfo, so renaming one changes
     * the written format and the parsed format together.
     */
    public static final class AppInfo {
        public static final String KEY_APP_ID = "appId";

        public static final String KEY_APP_NAME = "appName";

        public static final String KEY_APP_VENDOR = "appVendor";

        public static final String KEY_ICON = "icon";

        public static final String KEY_APP_PACKAGE_NAME = "appPackageName";

        public static final String KEY_APP_RATING = "appRating";

        public static final String KEY_APP_RATING_COUNT = "appRatingCount";

        public static final String KEY_APP_DOWNLOAD_COUNT = "appDownloadCount";

        public static final String KEY_GOOD_COUNT = "goodCount";

        public static final String KEY_BAD_COUNT = "badCount";

        long appId;

        /**
         * String fields start as empty strings rather than null, so toJson still writes their keys
         * when nothing has set them.
         */
        String appName = "";

        String appVendor = "";

        String icon = "";

        String appPackageName = "";

        double appRating = 0.0D;

        int appRatingCount = 0;

        int appDownloadCount = 0;
        
        int goodCount = 0;
        
        int badCount = 0;

        /**
         * Writes all ten keys in one object; org.json rejects a NaN or infinite appRating with a
         * JSONException, which reaches toContentJson's catch.
         */
        private JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(KEY_APP_ID, appId);
            json.put(KEY_APP_NAME, appName);
            json.put(KEY_APP_VENDOR, appVendor);
            json.put(KEY_ICON, icon);
            json.put(KEY_APP_PACKAGE_NAME, appPackageName);
            json.put(KEY_APP_RATING, appRating);
            json.put(KEY_APP_RATING_COUNT, appRatingCount);
            json.put(KEY_APP_DOWNLOAD_COUNT, appDownloadCount);
            json.put(KEY_GOOD_COUNT, goodCount);
            json.put(KEY_BAD_COUNT, badCount);
            return json;
        }

        private long getAppId() {
            return appId;
        }

        private void setAppId(long appId) {
            this.appId = appId;
        }

        private String getAppName() {
            return appName;
        }

        private void setAppName(String appName) {
            this.appName = appName;
        }

        private String getAppVendor() {
            return appVendor;
        }

        private void setAppVendor(String appVendor) {
            this.appVendor = appVendor;
        }

        private String getIcon() {
            return icon;
        }

        private void setIcon(String icon) {
            this.icon = icon;
        }

        private String getAppPackageName() {
            return appPackageName;
        }

        private void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        private double getAppRating() {
            return appRating;
        }

        private void setAppRating(double appRating) {
            this.appRating = appRating;
        }

        private int getAppRatingCount() {
            return appRatingCount;
        }

        private void setAppRatingCount(int appRatingCount) {
            this.appRatingCount = appRatingCount;
        }

        private int getAppDownloadCount() {
            return appDownloadCount;
        }

        private void setAppDownloadCount(int appDownloadCount) {
            this.appDownloadCount = appDownloadCount;
        }

        private int getGoodCount() {
            return goodCount;
        }

        private void setGoodCount(int goodCount) {
            this.goodCount = goodCount;
        }

        private int getBadCount() {
            return badCount;
        }

        private void setBadCount(int badCount) {
            this.badCount = badCount;
        }
    }

    /**
     * Overwrites a default only for keys that are present, and a null json gives an all-default
     * AppInfo. A value of the wrong type makes its getter throw, and the catch logs it and returns
     * the partly filled object. Fields read before the bad key keep their parsed values and later
     * ones keep their defaults. Example: {"appId":7,"appName":"x","appRating":"bad"} gives appId
     * 7, appName "x", appRating 0.0 and every count 0.
     */
    public static AppInfo parseUserInfo(JSONObject json) {
        AppInfo info = new AppInfo();

        if (json != null) {
            try {
                if (json.has(AppInfo.KEY_APP_ID)) {
                    info.appId = json.getLong(AppInfo.KEY_APP_ID);
                }

                if (json.has(AppInfo.KEY_APP_VENDOR)) {
                    info.appVendor = json.getString(AppInfo.KEY_APP_VENDOR);
                }

                if (json.has(AppInfo.KEY_APP_NAME)) {
                    info.appName = json.getString(AppInfo.KEY_APP_NAME);
                }

                if (json.has(AppInfo.KEY_ICON)) {
                    info.icon = json.getString(AppInfo.KEY_ICON);
                }

                if (json.has(AppInfo.KEY_APP_PACKAGE_NAME)) {
                    info.appPackageName = json.getString(AppInfo.KEY_APP_PACKAGE_NAME);
                }

                if (json.has(AppInfo.KEY_APP_RATING)) {
                    info.appRating = json.getDouble(AppInfo.KEY_APP_RATING);
                }

                if (json.has(AppInfo.KEY_APP_RATING_COUNT)) {
                    info.appRatingCount = json.getInt(AppInfo.KEY_APP_RATING_COUNT);
                }

                if (json.has(AppInfo.KEY_APP_DOWNLOAD_COUNT)) {
                    info.appDownloadCount = json.getInt(AppInfo.KEY_APP_DOWNLOAD_COUNT);
                }

                if (json.has(AppInfo.KEY_GOOD_COUNT)) {
                    info.goodCount = json.getInt(AppInfo.KEY_GOOD_COUNT);
                }

                if (json.has(AppInfo.KEY_BAD_COUNT)) {
                    info.badCount = json.getInt(AppInfo.KEY_BAD_COUNT);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return info;
    }

    private AppInfo getStatus() {
        return info;
    }

    /**
     * info2 is stored as given; if it is null, toContentJson throws a NullPointerException that
     * its JSONException catch does not handle, while getSummary still returns an empty string.
     */
    public AppMessage(SenderInfo sender, AppInfo info2) {
        super(sender);
        info = info2;
    }

    @Override
    protected final JSONObject toContentJson() {
        // If a put fails, the trace is printed and the object built so far is returned, which may
        // hold only the type code.
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_TYPE, TYPE_APP);
            json.put(APP_INFO_KEY, info.toJson());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    @Override
    public final String getTypeName() {
        return "分享应用";
    }

    @Override
    protected final String getSummary() {
        // Falls back to an empty string when info or its appName is null, so
        // SharedMessage.describe never appends the text "null".
        return info == null ? "" : info.appName == null ? "" : info.appName;
    }
}
