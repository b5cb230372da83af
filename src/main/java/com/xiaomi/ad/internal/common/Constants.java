/*
 * Shared string constants with no behaviour. They cover app keys paired by suffix with app tokens,
 * key names such as appKey, sign, status and content, package names, a permission name,
 * notification channel strings and a few fixed identifiers. Every field is a static final String
 * initialised from a literal, so Java inlines the value into each class that reads it. Changing a
 * value therefore needs those classes recompiled as well.
 */
package com.xiaomi.ad.internal.common;

public class Constants {
    /**
     * Each APP_KEY_ constant except APP_KEY_TRIGGER has an APP_TOKEN_ constant with the same
     * suffix, e.g. APP_KEY_MMS with APP_TOKEN_MMS. The values mix upper and lower case, and some
     * differ from the suffix, e.g. APP_KEY_UNIFIED_AD holds SKIN.
     */
    public static final String APP_KEY_APP_ACTIVE_NOTIFICATION = "miui_ad_active_notice";
    public static final String APP_KEY_LOCK_SCREEN = "LOCK_SCREEN";
    public static final String APP_KEY_MAB_UPDATE = "mab_update";
    public static final String APP_KEY_MMS = "MMS";
    public static final String APP_KEY_MSA_UPDATE = "msa_update";
    public static final String APP_KEY_NOTIFICATION = "PUSH_NOTIFICATION_V2";
    public static final String APP_KEY_PREINSTALL_AD = "GLOBAL_DESKTOPFOLDER";
    public static final String APP_KEY_SYSTEM_SPLASH = "system_splash";
    public static final String APP_KEY_TRIGGER = "TRIGGER_CONDITION";
    public static final String APP_KEY_UNIFIED_AD = "SKIN";
    public static final String APP_TOKEN_APP_ACTIVE_NOTIFICATION = "YOUR_APP_TOKEN_APP_ACTIVE_NOTIFICATION";
    public static final String APP_TOKEN_LOCK_SCREEN = "YOUR_APP_TOKEN_LOCK_SCREEN";
    public static final String APP_TOKEN_MAB_UPDATE = "YOUR_APP_TOKEN_MAB_UPDATE";
    public static final String APP_TOKEN_MMS = "YOUR_APP_TOKEN_MMS";
    public static final String APP_TOKEN_MSA_UPDATE = "YOUR_APP_TOKEN_MSA_UPDATE";
    public static final String APP_TOKEN_NOTIFICATION = "YOUR_APP_TOKEN_NOTIFICATION";
    public static final String APP_TOKEN_PREINSTALL_AD = "YOUR_APP_TOKEN_PREINSTALL_AD";
    public static final String APP_TOKEN_SYSTEM_SPLASH = "YOUR_APP_TOKEN_SYSTEM_SPLASH";
    public static final String APP_TOKEN_UNIFIED_AD = "YOUR_APP_TOKEN_UNIFIED_AD";
    public static final String DEVICE_STATE = "deviceState";
    public static final String KEY_AD_APP_FIRST_LAUNCH_TIME = "firstLaunchTime";
    public static final String KEY_AD_APP_IS_FIRST_LAUNCH = "isFirstLaunch";
    /**
     * The ad passback is held under the short name ex, so search for that value, not the word
     * passback, when tracing it.
     */
    public static final String KEY_AD_PASS_BACK = "ex";
    public static final String KEY_APP_KEY = "appKey";
    public static final String KEY_CLICK_MONITOR_URLS = "clickMonitorUrls";
    public static final String KEY_CLIENT_INFO_IS_BASE64 = "isbase64";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_ERROR_MESSAGE = "message";
    public static final String KEY_SIGN = "sign";
    public static final String KEY_STATUS = "status";
    public static final String KEY_VIEW_MONITOR_URLS = "viewMonitorUrls";
    /**
     * The permission name is a plain string, and Android compares permission names exactly,
     * including case.
     */
    public static final String MIUI_PLATFORM_OR_SYSTEM_PERMISSION = "miui.permission.USE_INTERNAL_GENERAL_API";
    public static final String MODULE_SYSTEM_AD = "SystemAd";
    public static final String MSA_GLOBAL_PACKAGE_NAME = "com.miui.msa.global";
    public static final String MSA_PACKAGE_NAME = "com.miui.systemAdSolution";
    public static final String NETWORK_IS_UNAVAILABLE = "NETWORK_UNAVAILABLE";
    /**
     * These fit NotificationChannel's id and name arguments. The id identifies an existing
     * channel, so changing it creates a new channel rather than renaming the old one.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "ad";
    public static final String NOTIFICATION_CHANNEL_NAME = "msa";
    public static final String PACKAGE_STATE = "packageState";
    public static final String PUSH_AD_TAG_ID = "1.10.a.1";
    public static final String PUSH_AD_TEMPLATE_ID = "6.1";
    public static final String REMOTE_WEB_VIEW_CONFIG_KEY = "systemadsolution_remotewebview";
    public static final String SYSTEM_BROWSER_PACKAGE_NAME = "com.android.browser";
    public static final String TAG_ID = "tagId";
    /**
     * The value timeRange differs from the constant's name, unlike the other three state keys.
     */
    public static final String TIME_STATE = "timeRange";
    public static final String USER_STATE = "userState";
    public static final String VERSION = "version";
}
