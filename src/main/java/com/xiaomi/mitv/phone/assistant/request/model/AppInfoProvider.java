/*
 * Read-only contract for an app entry: icon, name, package name, size, integer version code,
 * version name and source name.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

public interface AppInfoProvider
{
    public abstract String getAppIcon();

    public abstract String getAppName();

    public abstract String getAppPkgName();

    public abstract String getAppSize();

    public abstract int getAppVerCode();

    public abstract String getAppVersion();

    public abstract String getSourceName();
}
