/*
 * Collects the string keys used for stored settings and account values, such as ACR,
 * notifications, remote bypass, TV provider, IR tuning and manufacturer or remote choices.
 */
package co.ralderia.sensy;

/**
 * Abstract and holding only constants, so it is never instantiated; members are read statically.
 */
public abstract class Settings {
    static public final String KEY_USERMETA = "USERMETA";

    static public final String KEY_ACR_ENABLED = "acr_enabled";
    static public final String KEY_ACR_PRIMED = "acr_primed";

    static public final String KEY_NOTIFY_MEDIATYPE = "notify_mediatype";
    static public final String KEY_NOTIFY_REMOTE = "notify_remote";
    static public final String KEY_REMIND_BEFORE = "remind_before";

    static public final String KEY_EXPERIMENTAL_CONTENT = "exp_content";

    static public final String KEY_BYPASS_REMOTE = "bypass_remote";
    static public final String KEY_CUSTOM_REMOTE = "custom_remote";
    static public final String KEY_BYPASS_EDCACHE = "bypass_edcache";
    static public final String KEY_TV_PROVIDER_CACHE = "tvProviderCache";
    /**
     * Account.getValue reads "prefer_hd" as a string in SensySDK.isPreferHD and treats only "true"
     * as enabled.
     */
    static public final String KEY_PREFER_HD = "prefer_hd";

    /**
     * The stored key name differs from the constant name; SensySDK.createIRManager reads it, and
     * the flavor resource is the default.
     */
    static public final String KEY_IMU_STABILIZATION = "point_assist";
    static public final String KEY_INTER_DIGIT_DELAY = "inter_digit_delay";
    /**
     * Read inverted: true here turns off setPersistConnectionWhenActive on the IR manager.
     */
    static public final String KEY_SHARE_CONNECTION = "share_connection";

    static public final String KEY_TV_MANUFACTURER = "tvManufacturer";
    static public final String KEY_AC_MANUFACTURER_ID = "acManufacturerID";
    static public final String KEY_TV_SELECTED_REMOTE = "tvSelectedRemote";
    static public final String KEY_AC_SELECTED_REMOTE = "acSelectedRemote";
    static public final String KEY_TV_PROVIDER = "tvProvider";
    static public final String KEY_TV_PROVIDER_BRAND = "tvProviderBrand";
    static public final String KEY_LCNSTORE_VERSION = "lcnstore_version";
}
