/*
 * Builds a package record from a JSON object. The package name and id are fixed at construction,
 * while name, icons, description, category, download count and vendor are filled only when
 * present. Name, icons and description default to empty strings, and vendor and category default
 * to fixed labels, so fields missing from the JSON keep those values. createUnknown gives a
 * placeholder record with an empty package name and id -1.
 */
package com.xiaomi.mitv.socialtv.common.net.app.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppPackageInfo {
    private static final String TAG = "AppPackageInfo";
    private static final String EMPTY_STRING = "";
    private static final int INVALID_ID = -1;
    private static final String DEFAULT_CATEGORY = "第三方应用";
    private static final int DEFAULT_ID = -1;
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_ID = "id";
    public static final String KEY_VENDOR = "vendor";
    public static final String KEY_CATEGORY_NAME = "category_name";
    public static final String KEY_DOWNLOAD_COUNT = "download_count";
    public static final String KEY_ICON_TV = "icon_tv";
    public static final String KEY_ICON = "icon";
    public static final String KEY_NAME = "name";
    public static final String KEY_PACKAGE = "package";
    public static final String KEY_UPGRADE = "upgrade";
    public static final String KEY_VER_CODE = "ver_code";
    public static final String KEY_VER_NAME = "ver_name";

    private void setDescription(String description) {
        this.description = description;
    }
    private void setVendor(String vendor) {
        this.vendor = vendor;
    }
    private void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }
    private void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
    private void setIcon(String icon) {
        this.icon = icon;
    }
    private void setName(String name) {
        this.name = name;
    }
    private void setIconTv(String iconTv) {
        this.iconTv = iconTv;
    }
    private void setIconData(byte[] data) {
        this.iconData = data;
    }
    private void setLocalPath(String path) {
        this.localPath = path;
    }
    private long getId() {
        return id;
    }
    private String getPackageName() {
        return packageName;
    }
    private long getDownloadCount() {
        return downloadCount;
    }
    private String getVendor() {
        return vendor;
    }
    private String getLocalPath() {
        return localPath;
    }
    private String getDescription() {
        return description;
    }
    private String getIconTv() {
        return iconTv;
    }
    private String getIcon() {
        return icon;
    }
    private String getName() {
        return name;
    }
    private String getCategoryName() {
        return categoryName;
    }
    private byte[] getIconData() {
        return iconData;
    }

    /**
     * Private, so instances come only from create, createUnknown or parse.
     */
    private AppPackageInfo(String packageName, long id) {
        this.packageName = packageName;
        this.id = id;
    }
    private static AppPackageInfo createUnknown() {
        // INVALID_ID widens from int to long, so the id is -1.
        AppPackageInfo info = create(EMPTY_STRING, INVALID_ID);
        info.setCategoryName(DEFAULT_CATEGORY);
        // DEFAULT_ID is also -1, so the placeholder's download count is -1 rather than the field
        // default of 0.
        info.setDownloadCount(DEFAULT_ID);
        return info;
    }
    private static AppPackageInfo create(String packageName, long id) {
        return new AppPackageInfo(packageName, id);
    }
    /**
     * Returns null for a null object, or when package or id is missing or of the wrong type.
     */
    private static AppPackageInfo parse(JSONObject object) {
        AppPackageInfo info = null;
        if (null == object) {
            Log.w(TAG, "parse, object is null");
        } else {
            try {
                // package and id are required. getString and getLong throw JSONException when the
                // key is absent, and the catch below turns that into a null result because info is
                // still unassigned.
                String packageName = object.getString(KEY_PACKAGE);

                long id = object.getLong(KEY_ID);
                if (null == packageName) {
                    Log.w(TAG, "parse, packageName is null");
                } else {
                    info = AppPackageInfo.create(packageName, id);

                    // Optional keys check isNull first, which is true for both a missing key and a
                    // JSON null, so either case keeps the field default.
                    if (!object.isNull(KEY_NAME)) {
                        info.setName(object.getString(KEY_NAME));
                    }
                    if (!object.isNull(KEY_ICON)) {
                        info.setIcon(object.getString(KEY_ICON));
                    }
                    if (!object.isNull(KEY_ICON_TV)) {
                        info.setIconTv(object.getString(KEY_ICON_TV));
                    }
                    if (!object.isNull(KEY_DESCRIPTION)) {
                        info.setDescription(object.getString(KEY_DESCRIPTION));
                    }
                    if (!object.isNull(KEY_CATEGORY_NAME)) {
                        info.setCategoryName(object.getString(KEY_CATEGORY_NAME));
                    }
                    if (!object.isNull(KEY_DOWNLOAD_COUNT)) {
                        // If this or any later optional read throws, info was already assigned by
                        // create, so parse returns a partly filled record instead of null. For
                        // example, a non-numeric download_count still yields the name and icons
                        // read above, but no vendor.
                        info.setDownloadCount(object.getLong(KEY_DOWNLOAD_COUNT));
                    }
                    if (!object.isNull(KEY_VENDOR)) {
                        info.setVendor(object.getString(KEY_VENDOR));
                    }
                }
            } catch (JSONException e) {
                // Only the stack trace is printed. The caller sees the failure just as a null or
                // partial result.
                e.printStackTrace();
            }
        }
        return info;
    }

    private final long id;
    private final String packageName;
    private long downloadCount = 0;
    private String categoryName = DEFAULT_CATEGORY;
    private String icon = EMPTY_STRING;
    private String name = EMPTY_STRING;
    private String iconTv = EMPTY_STRING;
    private String description = EMPTY_STRING;
    /**
     * An empty array rather than null, so it is never null unless setIconData is given null.
     */
    private byte[] iconData = new byte[0];
    private String localPath = EMPTY_STRING;
    private String vendor = "未知开发者";
}
