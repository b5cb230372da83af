/*
 * Describes an APK file on local storage as an AppInfoProvider. The constructor takes the path,
 * access flags, byte length and a megabyte size string from the File. Name, package and icon come
 * only through setters, so they stay null until those setters are called.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import android.graphics.drawable.Drawable;

import java.io.File;

public class LocalApkInfo implements AppInfoProvider {

    private String filePath;
    private String appName;
    private String appPkgName;
    private String appSize;
    private Drawable appIconDrawable;
    private long fileSize;
    private boolean isHidden;
    private boolean canRead;
    private boolean canWrite;

    public LocalApkInfo(File file) {
        super();
        canRead = file.canRead();
        canWrite = file.canWrite();
        isHidden = file.isHidden();
        filePath = file.getAbsolutePath();
        new StringBuilder("filePath = ").append(filePath);
        int pos = filePath.lastIndexOf('/');
        if (pos != -1) {
            filePath.substring(pos + 1);
        }
        // File attributes are read once here; later changes to the file, or a call to setFilePath,
        // don't update the size or flags.
        fileSize = file.length();
        // Bytes divided by 1048576 (1024 x 1024), to two decimals: 5242880 bytes gives "5.00 M"
        // and 1572864 gives "1.50 M".
        appSize = String.format("%.2f M", (float)fileSize / 1048576);
    }

    public Drawable getAppIconDrawable() {
        return appIconDrawable;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getAppPkgName() {
        return appPkgName;
    }

    @Override
    public String getAppSize() {
        return appSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPkgName(String appPkgName) {
        this.appPkgName = appPkgName;
    }

    public void setAppIconDrawable(Drawable appIconDrawable) {
        this.appIconDrawable = appIconDrawable;
    }

    /**
     * A local file has no icon URL; its icon is kept as a Drawable instead, and version name,
     * version code and source name return fixed empty values.
     */
    @Override
    public String getAppIcon() {
        return null;
    }

    @Override
    public String getAppVersion() {
        return null;
    }

    @Override
    public int getAppVerCode() {
        return 0;
    }
    
    @Override
    public String getSourceName() {
        return "";
    }

}
