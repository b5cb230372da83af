/*
 * Holds one app entry from a second source behind the same AppInfoProvider interface as MiAppInfo.
 * Most getters return bound fields, but size arrives as a byte count in file_size. getAppSize
 * turns that count into a readable string once and caches it in appSize. The entry also carries a
 * download address.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

@Model
public class SFAppInfo implements com.xiaomi.mitv.phone.assistant.request.model.AppInfoProvider {

	@Binding(key = "version_name")
	private String appVersion;
	@Binding(key = "title")
	private String appName;
	@Binding(key = "package_name")
	private String appPkgName;
	@Binding(key = "icon")
	private String appIcon;
	@Binding(key = "download_url")
	private String downUrl;

	@Binding(key = "file_size")
	private int fileSize;
	/**
	 * Not bound; it stays null until getAppSize first formats fileSize into it.
	 */
	private String appSize;

	@Binding(key = "id")
	private String appId;
	@Binding(key = "version_code")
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

	/**
	 * Divides by 1024 while the value exceeds 1024, stepping through B, KB and MB and stopping at
	 * GB. For 5242880 bytes: 5120 KB, then 5 MB, giving "5.00MB". Exactly 1024 stays "1024.00B",
	 * and 0 gives "0.00B". String.format uses the default locale, so the decimal mark can differ.
	 */
	@Override
	public String getAppSize() {
		if (appSize == null) {
			float sizeValue = fileSize;
			String unit = "B";
			while (sizeValue > 1024) {
				sizeValue = sizeValue / 1024;
				if (unit.equals("B")) {
					unit = "KB";
				} else if (unit.equals("KB")) {
					unit = "MB";
				} else if (unit.equals("MB")) {
					unit = "GB";
					break;
				}
			}
			appSize = String.format("%.2f%s", sizeValue, unit);
		}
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

	public String getDownUrl() {
		return downUrl;
	}

	@Override
	public String getSourceName() {
		return "沙发管家";
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("DBAppInfo{");
		sb.append("appVersion='").append(appVersion).append('\'');
		sb.append(", appName='").append(appName).append('\'');
		sb.append(", appPkgName='").append(appPkgName).append('\'');
		sb.append(", appIcon='").append(appIcon).append('\'');
		sb.append(", appSize='").append(getAppSize()).append('\'');
		sb.append(", downUrl='").append(downUrl).append('\'');
		sb.append(", appId='").append(appId).append('\'');
		sb.append(", appVerCode=").append(appVerCode);
		sb.append('}');
		return sb.toString();
	}
}
