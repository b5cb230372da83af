/*
 * Static helpers for an Android app: reading system properties by reflection, reading manifest
 * meta-data, checking installed packages and starting the package installer for an APK. A static
 * initializer probes three MIUI properties once, when the class loads, and caches the result that
 * getMiuiDetected returns. getChannel and getMetaDataOrDefault both read through getMetaData.
 * getLanguage and getRegion try system properties first and fall back to the default Locale. Most
 * failures are caught and printed, so callers get null or a default instead of an exception;
 * installDownloadedApk catches nothing.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * App相关工具类
 */
public final class AppUtils {
    private static final String TAG = "AppUtil";

    // MIUI sdk属性
    private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
    private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
    private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";
    /**
     * Written only by the static block, so it stays false when all three properties are empty or
     * the probe throws.
     */
    private static boolean miuiDetected = false;

    /**
     * 判断系统是否为MIUI
     */
    static {
        // Any one non-empty property counts as MIUI; Throwable is swallowed so that loading the
        // class never fails here.
        try {
            String version_code = getSystemProperty(MIUI_VERSION_CODE_PROP);
            String version_name = getSystemProperty(MIUI_VERSION_NAME_PROP);
            String internal_storage = getSystemProperty(MIUI_STORAGE_PROP);
            boolean isMIUI = (!TextUtils.isEmpty(version_code) || !TextUtils.isEmpty(version_name) || !TextUtils.isEmpty(internal_storage));
            if (isMIUI) {
                miuiDetected = true;
            }
        } catch (Throwable ex) {
        }
    }

    /**
     * 获取渠道号
     */
    public static String getChannel() {
        // A missing BUILD_FLAVOR and the value "xiaomi" both give "default channel"; flavor "abc"
        // returns "abc".
        String ret = "default channel";
        final String buildFlavor = getMetaData("BUILD_FLAVOR");
        if (buildFlavor != null) {
            ret = buildFlavor;
        }
        if (ret.equals("xiaomi")) {
            ret = "default channel";
        }
        return ret;
    }

    /**
     * Calls the hidden SystemProperties.get(key, "") by reflection, so an unset key yields "" but
     * a reflection failure yields null; TextUtils.isEmpty covers both cases.
     */
    public static String getSystemProperty(String key) {
        String retString = null;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class, String.class);
            retString = (String) (get.invoke(null, key, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retString;
    }

    private static String getMetaDataOrDefault(String key, String def) {
        String value = getMetaData(key);
        if (value != null) {
            return value;
        } else {
            return def;
        }
    }

    /**
     * Reads through the application singleton rather than a passed Context, so XMRCApplication
     * must already be initialized. Non-string values such as integers are converted with toString;
     * an absent key or a failed lookup returns null.
     */
    private static String getMetaData(String key) {
        Object value = null;
        final Context context = XMRCApplication.getInstance();
        final PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (value != null) {
            return value.toString();
        }
        return null;
    }

    /**
     * 安装apk
     */
    public static void installApk(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the passed Context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // Linear scan of every installed package, looking for an exact name match.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        if (packageInfoList != null) {
            for (PackageInfo info : packageInfoList) {
                if (info.packageName != null && info.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void installDownloadedApk(Context context, String filePath) {
        // 通过FileProvider获取下载目录中apk的Uri,并赋予可读权限
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filePath);
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "com.xiaomi.mitv.phone.remotecontroller.upgrade.fileprovider", file);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the installer open the content Uri; without this grant it cannot read the file.
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Unlike installApk, a failure to start the activity propagates to the caller.
        context.startActivity(installIntent);
    }

    public static boolean getMiuiDetected() {
        return miuiDetected;
    }

    /**
     * 获取 Locale
     *
     * @return Locale
     */
    private static String getLocaleString() {
        // Locale.toString gives a form such as "zh_CN", with language and country joined by an
        // underscore.
        return Locale.getDefault() != null ? Locale.getDefault().toString() : "";
    }

    /**
     * 获取 Language
     *
     * @return Language
     */
    private static String getLanguage() {
        String language = AppUtils.getSystemProperty("persist.sys.language");
        // The persisted system language takes precedence over the JVM default Locale.
        return TextUtils.isEmpty(language) ? Locale.getDefault().getLanguage() : language;
    }

    /**
     * 获取 Region
     *
     * @return Region
     */
    private static String getRegion() {
        //获取miui的Region
        String region = AppUtils.getSystemProperty("ro.miui.region");

        // Fallback order is MIUI region, then product locale region, then persisted country, then
        // the Locale country; the first non-empty value wins.
        if (TextUtils.isEmpty(region)) {
            region = AppUtils.getSystemProperty("ro.product.locale.region");
        }
        if (TextUtils.isEmpty(region)) {
            region = AppUtils.getSystemProperty("persist.sys.country");
        }
        return TextUtils.isEmpty(region) ? Locale.getDefault().getCountry() : region;
    }
}
