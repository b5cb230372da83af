/*
 * Reads and writes app settings in one private SharedPreferences file, one key per setting. Each
 * getter supplies its own default when the key is absent. Each setter writes through apply(),
 * which updates the in-memory copy at once and saves to disk in the background. Feature toggles
 * take their key and default from the RcFeature enum; other settings use private key constants or
 * string literals. Privacy consent lives under two keys, an older boolean and a newer int state,
 * and getPrivacyState lets a true boolean win over the int. Many public methods near the end only
 * forward to other accessors, so several names share one stored value; the class also reports
 * connectivity from ConnectivityManager and builds a device id string.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;

public final class NetworkUtils2 {
    private static final String LOG_TAG = "RCSettings";

    /**
     * Newer int-valued privacy key; setPrivacyState writes one of the PRIVACY_* values here, and
     * getPrivacyState reads it only when the older boolean key is not true.
     */
    private static final String PRIVACY_NEW_KEY = "preference_key_privacy_new";

    /**
     * Values stored under PRIVACY_NEW_KEY; getPrivacyState returns PRIVACY_UNSET (0) when neither
     * privacy key has been written.
     */
    public static final int PRIVACY_UNSET = 0;
    public static final int PRIVACY_AGREED = 1;
    public static final int PRIVACY_DECLINED = 2;

    /**
     * One constant per toggle, each carrying the preference key and the default that the matching
     * is...Enabled getter passes to getBoolean when the key is missing. For example, VIBRATOR
     * reads true on a fresh install until setVibratorEnabled(context, false) stores false under
     * its key.
     */
    public enum RcFeature {
        VIBRATOR(true, "preference_key_enable_vibrator"),
        VOLUME(true, "preference_key_enable_volume"),
        IME(true, "preference_key_enable_ime"),
        TOUCHPAD(true, "preference_key_enable_touchpad"),
        PROJECT(false, "preference_key_enable_project"),
        TITITLEBAR(false, "preference_key_enable_titlebar"),
        TVSCREENSHOT(false, "preference_key_enable_tvscreenshot"),
        KEYGUARDRC(true, "preference_key_enable_keyGuardRC"),
        GAMEPAD(false, "preference_key_enable_gamepad"),
        MOUSE(false, "preference_key_enable_mouse"),
        ACCEPT_SHARE_RC(true, "preference_key_accept_share_rc"),
        SHORTCUT(true, "preference_key_shortcut_on"),
        VOICECONTROL(false, "preference_key_enable_voice_control"),
        NONE(false, "none");

        public boolean defaultEnabled;
        public String key;

        RcFeature(boolean isDefaultEnable, String keyValue) {
            defaultEnabled = isDefaultEnable;
            key = keyValue;
        }

        /**
         * Private, but the outer class still calls these accessors, because Java lets an enclosing
         * class reach private members of a nested enum.
         */
        private boolean getDefaultValue() {
            return defaultEnabled;
        }

        private String getKey() {
            return key;
        }
    }

    /**
     * Older boolean privacy flag; getPrivacyState and isPrivacyAccepted still read it,
     * setPrivacyAccepted writes it, and setPrivacyState removes it.
     */
    private static final String PRIVACY_KEY = "preference_key_privacy";
    private static final String POPUP_SHARE_KEY = "preference_key_popup_share";
    private static final String GUIDE_OFF_KEY = "preference_key_guide_off";
    private static final String VERSION_CODE_KEY = "preference_key_version_code";
    private static final String UPGRADE_CHECK_KEY = "key_upgrade_check";
    private static final String SELECTED_STB_ID_KEY = "key_selected_stb_id";
    private static final String STB_LIST_KEY = "key_stb_list";
    private static final String SHORTCUT_CHECK_COUNT_KEY = "key_shortcut_check_count";
    private static final String SHORTCUT_CHECK_TIME_KEY = "key_shortcut_check_time";
    private static final String SHORTCUT_CHECK_OFF_KEY = "key_shortcut_check_off";
    private static final String HOME_PAGE_ID_KEY = "key_home_page_id";
    private static final String HD_CHANNEL_KEY = "stb_hd_channel";
    private static final String APPEND_OK_KEY = "stb_append_ok_key";
    private static final String EPG_LAST_ACCESS_TIME_KEY = "epg_last_access_time";
    private static final String BRANDLIST_CACHE_VERSION_KEY = "brandlist_cache_version";
    private static final String SHOW_PANEL_LOCKSCREEN_KEY = "show_panel_in_lockscreen";
    private static final String USERINFO_UPLOADED_KEY = "key_is_userinfo_uploaded";
    private static final String LAST_USE_DEV_ID_KEY = "key_last_use_dev_id";
    private static final String SUPPORTED_VENDORS_KEY = "key_supported_vendors_from_server";
    private static final String RECEIVE_AUDIO_KEY = "kunyun_receive_audio";
    private static final String TV_DPAD_MODE_KEY = "tv_dpad_mode";
    private static final String WIFI_RC_DPAD_MODE_KEY = "wifi_rc_dpad_mode";

    /**
     * Every accessor opens this same file with MODE_PRIVATE, so all keys here share one namespace
     * and two settings must never reuse a key string.
     */
    private static final String PREFS_NAME = "settings";
    private static final String OPEN_DEV_ID_KEY = "key_open_dev_id";

    /**
     * Joins whatever SignatureUtil.getMD5 returns for the token, a colon, and the session key as
     * is. tv must be non-null because its fields are read directly.
     */
    public static String buildDeviceId(ParcelDeviceData tv) {
        return SignatureUtil.getMD5(tv.token) + ":" + tv.sessionKey;
    }

    /**
     * 按 settings 文件中的key查询值
     */
    private static int getVersionCode(Context context) {
        // Returns 0 until a version code has been saved; getCacheVersion and saveCacheVersion
        // forward to this pair.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(VERSION_CODE_KEY, 0);
    }

    private static void setVersionCode(Context context, int versionCode) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(VERSION_CODE_KEY, versionCode);
        editor.apply();
    }

    /**
     * Pairs with getSelectedStbId, which returns -1 until this has been called.
     */
    public static void setSelectedStbId(Context context, int id) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(SELECTED_STB_ID_KEY, id);
        editor.apply();
    }

    /**
     * Stored under a literal key that getCheckIrCodeVersionTime also spells out; both literals
     * must stay identical or reads fall back to the default.
     */
    public static void setCheckIrCodeVersionTime(Context context, long id) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong("check_ir_code_version_time", id);
        editor.apply();
    }

    /**
     * The string is stored unchanged; getSupportedVendors and getFeatureList read it back.
     */
    public static void setSupportedVendors(Context context, String data) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SUPPORTED_VENDORS_KEY, data);
        editor.apply();
    }

    /**
     * When the key is missing, the default comes from RcFeature.SHORTCUT, which is true.
     */
    public static boolean isShortcutEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.contains(RcFeature.SHORTCUT.getKey());
        boolean value = preferences.getBoolean(RcFeature.SHORTCUT.getKey(), RcFeature.SHORTCUT.getDefaultValue());

        return value;
    }

    public static void setShortcutEnabled(Context context, boolean enabled) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(RcFeature.SHORTCUT.getKey(), enabled);
        editor.apply();
    }

    /**
     * Returns 0 until setShortcutCheckTime has stored a time.
     */
    private static long getShortcutCheckTime(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(SHORTCUT_CHECK_TIME_KEY, 0);
    }

    private static void setShortcutCheckTime(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong(SHORTCUT_CHECK_TIME_KEY, time);
        editor.apply();
    }

    /**
     * Missing key reads as GAMEPAD's default, false.
     */
    private static boolean isGamepadEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.contains(RcFeature.GAMEPAD.getKey());
        boolean enable = settings.getBoolean(RcFeature.GAMEPAD.getKey(), RcFeature.GAMEPAD.getDefaultValue());
        return enable;
    }

    private static boolean isMouseEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.contains(RcFeature.MOUSE.getKey());
        boolean enable = settings.getBoolean(RcFeature.MOUSE.getKey(), RcFeature.MOUSE.getDefaultValue());
        return enable;
    }

    /**
     * Missing key reads as ACCEPT_SHARE_RC's default, true, so sharing is accepted until turned
     * off.
     */
    public static boolean isAcceptShareRc(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.contains(RcFeature.ACCEPT_SHARE_RC.getKey());
        boolean enable = settings.getBoolean(RcFeature.ACCEPT_SHARE_RC.getKey(), RcFeature.ACCEPT_SHARE_RC.getDefaultValue());
        return enable;
    }

    private static void setAcceptShareRc(Context context, boolean enabled) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(RcFeature.ACCEPT_SHARE_RC.getKey(), enabled);
        editor.apply();
    }

    /**
     * Missing key reads as VOICECONTROL's default, false; getBgVoiceControlState turns this result
     * into 1 or 0.
     */
    public static boolean isVoiceControlEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.contains(RcFeature.VOICECONTROL.getKey());
        boolean enable = settings.getBoolean(RcFeature.VOICECONTROL.getKey(), RcFeature.VOICECONTROL.getDefaultValue());
        return enable;
    }

    public static boolean isImeEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.contains(RcFeature.IME.getKey());
        boolean ime = settings.getBoolean(RcFeature.IME.getKey(), RcFeature.IME.getDefaultValue());
        return ime;
    }

    public static boolean isVibratorEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.contains(RcFeature.VIBRATOR.getKey());
        boolean value = settings.getBoolean(RcFeature.VIBRATOR.getKey(), RcFeature.VIBRATOR.getDefaultValue());
        return value;
    }

    public static boolean isVolumeEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.contains(RcFeature.VOLUME.getKey());
        boolean volume = settings.getBoolean(RcFeature.VOLUME.getKey(), RcFeature.VOLUME.getDefaultValue());
        return volume;
    }

    /**
     * Missing key reads as TOUCHPAD's default, true.
     */
    private static boolean isTouchpadEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean touchpad = settings.getBoolean(RcFeature.TOUCHPAD.getKey(), RcFeature.TOUCHPAD.getDefaultValue());
        return touchpad;
    }

    /**
     * Missing key reads as PROJECT's default, false; isRotationEnabled forwards here.
     */
    public static boolean isProjectEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.contains(RcFeature.PROJECT.getKey());
        boolean value = settings.getBoolean(RcFeature.PROJECT.getKey(), RcFeature.PROJECT.getDefaultValue());
        return value;
    }

    private static boolean isTitlebarEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.contains(RcFeature.TITITLEBAR.getKey());
        boolean value = settings.getBoolean(RcFeature.TITITLEBAR.getKey(), RcFeature.TITITLEBAR.getDefaultValue());
        return value;
    }

    public static boolean isTvScreenshotEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.contains(RcFeature.TVSCREENSHOT.getKey());
        boolean value = settings.getBoolean(RcFeature.TVSCREENSHOT.getKey(), RcFeature.TVSCREENSHOT.getDefaultValue());
        return value;
    }

    /**
     * The default is the literal true, which matches KEYGUARDRC's enum default today; changing the
     * enum default alone would not change what this getter returns.
     */
    private static boolean isKeyguardRcEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.contains(RcFeature.KEYGUARDRC.getKey());
        boolean value = settings.getBoolean(RcFeature.KEYGUARDRC.getKey(), true);
        return value;
    }

    /**
     * Reads only the older boolean key, so consent recorded through setPrivacyState (which removes
     * this key) reads as false here.
     */
    private static boolean isPrivacyAccepted(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(PRIVACY_KEY, false);
    }

    /**
     * The old boolean must be removed because getPrivacyState returns PRIVACY_AGREED whenever it
     * is true. Without the removal, storing PRIVACY_DECLINED after an old agreement would still
     * read back as agreed. Both edits go through one editor and one apply, so they commit
     * together.
     */
    public static void setPrivacyState(Context context, int state) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (settings.contains(PRIVACY_KEY)) {
            editor.remove(PRIVACY_KEY);
        }
        editor.putInt(PRIVACY_NEW_KEY, state);
        editor.apply();
    }

    /**
     * Storing true here makes getPrivacyState return PRIVACY_AGREED regardless of the int state,
     * until setPrivacyState removes this key again.
     */
    private static void setPrivacyAccepted(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PRIVACY_KEY, value);
        editor.apply();
    }

    /**
     * Returns 0 until a time is stored; the literal key must match the one in
     * setPopupChannelListTipsTime.
     */
    private static long getPopupChannelListTipsTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getLong("popup_channel_list_tips_time", 0);
    }

    private static void setPopupChannelListTipsTime(Context context, long value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("popup_channel_list_tips_time", value);
        editor.apply();
    }

    /**
     * Returns null when no list has been saved, so callers must handle null.
     */
    private static String getStbList(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(STB_LIST_KEY, null);
    }

    private static void setStbList(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(STB_LIST_KEY, value);
        editor.apply();
    }

    private static int getShortcutCheckCount(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(SHORTCUT_CHECK_COUNT_KEY, 0);
    }

    private static void setShortcutCheckCount(Context context, int count) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SHORTCUT_CHECK_COUNT_KEY, count);
        editor.apply();
    }

    /**
     * Returns 0 when no page id is stored; getSavedTab and setLastTab are aliases for this pair.
     */
    public static int getHomePageId(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(HOME_PAGE_ID_KEY, 0);
    }

    public static void setHomePageId(Context context, int id) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(HOME_PAGE_ID_KEY, id);
        editor.apply();
    }

    /**
     * -1 means no set-top box has been selected yet.
     */
    public static int getSelectedStbId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(SELECTED_STB_ID_KEY, -1);
    }

    private static boolean isGuideOff(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(GUIDE_OFF_KEY, false);
    }

    private static void setGuideOff(Context context, boolean off) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(GUIDE_OFF_KEY, off);
        editor.apply();
    }

    private static boolean isShortcutCheckOff(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(SHORTCUT_CHECK_OFF_KEY, false);
    }

    private static void setShortcutCheckOff(Context context, boolean off) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SHORTCUT_CHECK_OFF_KEY, off);
        editor.apply();
    }

    private static void setMouseEnabled(Context context, boolean enabled) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(RcFeature.MOUSE.getKey(), enabled);
        editor.apply();
    }

    public static void setProjectEnabled(Context context, boolean enabled) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(RcFeature.PROJECT.getKey(), enabled);
        editor.apply();
    }

    public static void setVibratorEnabled(Context context, boolean enabled) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(RcFeature.VIBRATOR.getKey(), enabled);
        editor.apply();
    }

    public static void setVoiceControlEnabled(Context context, boolean enabled) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(RcFeature.VOICECONTROL.getKey(), enabled);
        editor.apply();
    }

    public static void setImeEnabled(Context context, boolean enabled) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(RcFeature.IME.getKey(), enabled);
        editor.apply();
    }

    private static void setGamepadEnabled(Context context, boolean enabled) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(RcFeature.GAMEPAD.getKey(), enabled);
        editor.apply();
    }

    public static void setLastUseDevId(Context context, int id) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LAST_USE_DEV_ID_KEY, id);
        editor.apply();
    }

    /**
     * -1 when no device has been recorded; loadLastDeviceId and saveLastDeviceId forward to this
     * pair.
     */
    public static int getLastUseDevId(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(LAST_USE_DEV_ID_KEY, -1);
    }

    /**
     * With nothing stored, this returns a fixed non-null default string rather than null.
     */
    public static String getSupportedVendors(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(SUPPORTED_VENDORS_KEY, "&peel;");
    }

    private static long getEpgLastAccessTime(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(EPG_LAST_ACCESS_TIME_KEY, 0);
    }

    private static void setEpgLastAccessTime(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(EPG_LAST_ACCESS_TIME_KEY, time);
        editor.apply();
    }

    private static boolean isHdChannel(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(HD_CHANNEL_KEY, false);
    }

    /**
     * Defaults to true, so OK is appended until the user turns it off; isOnline forwards here.
     */
    public static boolean isAppendOkEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(APPEND_OK_KEY, true);
    }

    public static void setAppendOkEnabled(Context context, boolean enabled) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(APPEND_OK_KEY, enabled);
        editor.apply();
    }

    public static void setBrandlistCacheVersion(Context context, int version) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(BRANDLIST_CACHE_VERSION_KEY, version);
        editor.apply();
    }

    public static int getBrandlistCacheVersion(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(BRANDLIST_CACHE_VERSION_KEY, 0);
    }

    /**
     * Defaults to true; isShowWhenLocked, isShowWhenLockedEnabled, shouldShowWhenLocked,
     * shouldKeepScreenOn and isLockScreenEnabled all return this same value.
     */
    public static boolean isShowPanelInLockscreen(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(SHOW_PANEL_LOCKSCREEN_KEY, true);
    }

    public static void setShowPanelInLockscreen(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SHOW_PANEL_LOCKSCREEN_KEY, value);
        editor.apply();
    }

    private static boolean isUserInfoUploaded(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(USERINFO_UPLOADED_KEY, false);
    }

    /**
     * Only ever stores true; no method in this class clears the flag. onInfoUploaded forwards
     * here.
     */
    public static void setUserInfoUploaded(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(USERINFO_UPLOADED_KEY, true);
        editor.apply();
    }

    /**
     * Only ever stores true. isUpgradeShown, isUpdateIgnored and isUpgradeChecked read this one
     * key, so calling any of the three setters sets all three getters.
     */
    public static void setUpgradeChecked(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(UPGRADE_CHECK_KEY, true);
        editor.apply();
    }

    public static boolean isUpgradeChecked(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(UPGRADE_CHECK_KEY, false);
    }

    private static boolean isReceiveAudio(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(RECEIVE_AUDIO_KEY, true);
    }

    private static void setReceiveAudio(Context context, boolean receive) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(RECEIVE_AUDIO_KEY, receive);
        editor.apply();
    }

    public static int getTvDpadMode(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(TV_DPAD_MODE_KEY, 0);
    }

    public static void setTvDpadMode(Context context, int mode) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(TV_DPAD_MODE_KEY, mode);
        editor.apply();
    }


    /**
     * A true legacy boolean wins; otherwise the int state is returned, defaulting to
     * PRIVACY_UNSET. For example, legacy true with a stored int of 2 returns 1, while legacy false
     * or missing with no int returns 0.
     */
    public static int getPrivacyState(Context context) {
        //迁移原有的已同意用户
        if (context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PRIVACY_KEY, false)) {
            return PRIVACY_AGREED;
        }

        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PRIVACY_NEW_KEY, PRIVACY_UNSET);
    }

    /**
     * Defaults to true when unset.
     */
    public static boolean isAutoTuneStartFromFirst(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("auto_tune_start_from_first", true);
    }

    public static void setAutoTuneStartFromFirst(Context context, boolean startFormFirst) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("auto_tune_start_from_first", startFormFirst);
        editor.apply();
    }

    /**
     * Returns 4 when unset; setAutoTuneInterval stores any int without a range check.
     */
    public static int getAutoTuneInterval(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt("auto_tune_interval", 4);
    }

    public static void setAutoTuneInterval(Context context, int interval) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("auto_tune_interval", interval);
        editor.apply();
    }

    /**
     * Defaults to false when unset.
     */
    public static boolean isUseServerIrOnly(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean("use_server_ir_only", false);
    }

    public static void setUseServerIrOnly(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("use_server_ir_only", value);
        editor.apply();
    }

    public static long getCheckIrCodeVersionTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default is the current time, so with nothing stored each call returns "now"; for
        // example, now minus this value comes out near 0 rather than as a large gap.
        return settings.getLong("check_ir_code_version_time", System.currentTimeMillis());
    }

    public static void setWifiRcDpadMode(Context context, int dpadMode) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(WIFI_RC_DPAD_MODE_KEY, dpadMode);
        editor.apply();
    }

    /**
     * Defaults to 1, unlike getTvDpadMode, which defaults to 0 under a separate key.
     */
    public static int getWifiRcDpadMode(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(WIFI_RC_DPAD_MODE_KEY, 1);
    }

    /** The type of the active network (ConnectivityManager.TYPE_*, 1 is Wi-Fi), -1 when none is connected. */
    public static int getNetworkType(Context context) {
        // A null ConnectivityManager or no active network both lead to -1, as does a network that
        // exists but is not connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /**
     * Same value as getNetworkType, including -1 when nothing is connected.
     */
    public static int getNetworkState(Context context) {
        return getNetworkType(context);
    }

    /** Whether the app may use the network: the privacy state (PRIVACY_AGREED once the user agreed). */
    public static int getNetworkStatus(Context context) {
        // Returns 0, 1 or 2 as stored for privacy, never the -1 that the connectivity methods use.
        return getPrivacyState(context);
    }

    /**
     * True for any connected network type, not only Wi-Fi; a mobile network's type 0 also differs
     * from -1.
     */
    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != -1;
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** Whether OK follows a typed channel number (the settings' "OK after number"). */
    public static boolean isOnline(Context context) {
        // Returns the stored append-OK flag (default true) without looking at connectivity.
        return isAppendOkEnabled(context);
    }

    public static int getPrivacyAgreeState(Context context) {
        // Same result as getPrivacyState, including the legacy-boolean precedence.
        return getPrivacyState(context);
    }

    public static void setPrivacyAgreeState(Context context, int state) {
        // Goes through setPrivacyState, so it also removes the legacy boolean.
        setPrivacyState(context, state);
    }

    public static boolean isVibrateEnabled(Context context) {
        // isVibrateEnabled and isHapticEnabled both return the VIBRATOR toggle.
        return isVibratorEnabled(context);
    }

    public static boolean isHapticEnabled(Context context) {
        return isVibratorEnabled(context);
    }

    public static boolean isVolumeKeyEnabled(Context context) {
        // All three volume-key names read the single VOLUME toggle.
        return isVolumeEnabled(context);
    }

    public static boolean isVolumeKeysEnabled(Context context) {
        return isVolumeEnabled(context);
    }

    public static boolean isVolumeKeyControlEnabled(Context context) {
        return isVolumeEnabled(context);
    }

    /** Landscape hands the remote over to the projection screen when the project feature is on. */
    public static boolean isRotationEnabled(Context context) {
        return isProjectEnabled(context);
    }

    public static boolean isShowWhenLocked(Context context) {
        return isShowPanelInLockscreen(context);
    }

    public static boolean isShowWhenLockedEnabled(Context context) {
        return isShowPanelInLockscreen(context);
    }

    public static boolean shouldShowWhenLocked(Context context) {
        return isShowPanelInLockscreen(context);
    }

    public static boolean shouldKeepScreenOn(Context context) {
        return isShowPanelInLockscreen(context);
    }

    public static boolean isLockScreenEnabled(Context context) {
        return isShowPanelInLockscreen(context);
    }

    public static int getBgVoiceControlState(Context context) {
        // 1 when voice control is enabled, otherwise 0.
        return isVoiceControlEnabled(context) ? 1 : 0;
    }

    public static String getFeatureList(Context context) {
        // Returns the stored supported-vendors string, or its fixed default.
        return getSupportedVendors(context);
    }

    public static void onInfoUploaded(Context context) {
        setUserInfoUploaded(context);
    }

    public static int getCacheVersion(Context context) {
        // Shares VERSION_CODE_KEY with saveCacheVersion, so the default here is 0.
        return getVersionCode(context);
    }

    public static void saveCacheVersion(Context context, int versionCode) {
        setVersionCode(context, versionCode);
    }

    public static int getSavedTab(Context context) {
        return getHomePageId(context);
    }

    public static void setLastTab(Context context, int tab) {
        setHomePageId(context, tab);
    }

    public static boolean isUpgradeShown(Context context) {
        return isUpgradeChecked(context);
    }

    public static void setUpgradeShown(Context context) {
        setUpgradeChecked(context);
    }

    public static boolean isUpdateIgnored(Context context) {
        // Reads the same UPGRADE_CHECK_KEY as isUpgradeShown and isUpgradeChecked.
        return isUpgradeChecked(context);
    }

    public static void setUpdateIgnored(Context context) {
        setUpgradeChecked(context);
    }

    public static int loadLastDeviceId(Context context) {
        return getLastUseDevId(context);
    }

    public static void saveLastDeviceId(Context context, int id) {
        setLastUseDevId(context, id);
    }

    /** The device whose page is open (-1: none); the next start opens it again. */
    public static void setActiveDeviceId(Context context, int id) {
        setOpenDevId(context, id);
    }

    public static void setCurrentRemoteId(Context context, int id) {
        // Writes the same OPEN_DEV_ID_KEY as setActiveDeviceId and setOpenDevId.
        setOpenDevId(context, id);
    }

    /**
     * Returns -1 when unset; this key is separate from LAST_USE_DEV_ID_KEY, so the open and
     * last-used ids can differ.
     */
    public static int getOpenDevId(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(OPEN_DEV_ID_KEY, -1);
    }

    public static void setOpenDevId(Context context, int id) {
        // Same asynchronous apply() write as the other setters, chained into one expression.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(OPEN_DEV_ID_KEY, id).apply();
    }
}
