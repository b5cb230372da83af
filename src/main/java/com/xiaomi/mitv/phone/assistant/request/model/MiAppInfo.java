/*
 * Holds one app entry read from key/value data: each @Binding annotation pairs a field with a key
 * such as "ver_name" or "download_count", and the getters return those values unchanged. It
 * implements AppInfoProvider, so callers can read it through the same interface as other app
 * sources, and getSourceName reports which source it came from. The class declares no setters.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

@Model
public class MiAppInfo implements com.xiaomi.mitv.phone.assistant.request.model.AppInfoProvider {

	@Binding(key = "ver_name")
	private String appVersion;
	@Binding(key = "name")
	private String appName;
	@Binding(key = "package")
	private String appPkgName;
	@Binding(key = "icon")
	private String appIcon;
	/**
	 * Size arrives as text, and getAppSize returns it as is, with no unit formatting (SFAppInfo
	 * does that work itself).
	 */
	@Binding(key = "size")
	private String appSize;
	@Binding(key = "vendor")
	private String vendor;
	@Binding(key = "download_count")
	private int downloads;
	@Binding(key = "id")
	private String appId;
	@Binding(key = "ver_code")
	private int appVerCode;

	@Override
	public String getAppIcon() {
		return appIcon;
	}

	public String getAppId() {
		return appId;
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

	@Override
	public int getAppVerCode() {
		return appVerCode;
	}

	@Override
	public String getAppVersion() {
		return appVersion;
	}

	public int getDownloads() {
		return downloads;
	}

	/**
	 * Returns a fixed label rather than a bound field, so every instance reports the same source
	 * name.
	 */
	@Override
	public String getSourceName() {
		return "小米应用商店";
	}

	public String getVendor() {
		return vendor;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("MiAppInfo{");
		sb.append("appVersion='").append(appVersion).append('\'');
		sb.append(", appName='").append(appName).append('\'');
		sb.append(", appPkgName='").append(appPkgName).append('\'');
		sb.append(", appIcon='").append(appIcon).append('\'');
		sb.append(", appSize='").append(appSize).append('\'');
		sb.append(", vendor='").append(vendor).append('\'');
		sb.append(", downloads=").append(downloads);
		sb.append(", appId='").append(appId).append('\'');
		sb.append(", appVerCode=").append(appVerCode);
		sb.append('}');
		return sb.toString();
	}
}
