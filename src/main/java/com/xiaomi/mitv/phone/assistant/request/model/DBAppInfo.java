/*
 * Describes one app from a store listing as an AppInfoProvider. Each field is filled through its
 * Binding key, such as baoming for the package name and appcode for the integer version code, and
 * the getters return it unchanged. Download URL, download count and app id are extra getters
 * outside the provider methods.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

@Model
public class DBAppInfo implements AppInfoProvider {

    @Binding(key = "appver")
    private String appVersion;
    @Binding(key = "apptitle")
    private String appName;
    @Binding(key = "baoming")
    private String appPkgName;
    @Binding(key = "appico")
    private String appIcon;
    /**
     * Size and download count stay as the strings received; no numeric parsing happens here.
     */
    @Binding(key = "appsize")
    private String appSize;
    @Binding(key = "downurl")
    private String downUrl;
    @Binding(key = "downnum")
    private String downloads;
    @Binding(key = "appid")
    private String appId;
    @Binding(key = "appcode")
    private int appVerCode;

    @Override
    public String getAppVersion() {
        return appVersion;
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
    public String getAppIcon() {
        return appIcon;
    }

    @Override
    public String getAppSize() {
        return appSize;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public int getAppVerCode() {
        return appVerCode;
    }
    
    /**
     * Returns the same fixed source label for every instance; it is not read from the bound data.
     */
    @Override
    public String getSourceName() {
        return "\u5f53\u8d1d\u5e02\u573a";
    }

    /**
     * Lists every bound field, but not the fixed source label.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DBAppInfo{");
        sb.append("appVersion='").append(appVersion).append('\'');
        sb.append(", appName='").append(appName).append('\'');
        sb.append(", appPkgName='").append(appPkgName).append('\'');
        sb.append(", appIcon='").append(appIcon).append('\'');
        sb.append(", appSize='").append(appSize).append('\'');
        sb.append(", downUrl='").append(downUrl).append('\'');
        sb.append(", downloads='").append(downloads).append('\'');
        sb.append(", appId='").append(appId).append('\'');
        sb.append(", appVerCode=").append(appVerCode);
        sb.append('}');
        return sb.toString();
    }
}
