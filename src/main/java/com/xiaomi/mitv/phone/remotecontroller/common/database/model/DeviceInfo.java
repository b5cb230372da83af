/*
 * Models one remote-control device record that can be built from a saved JSON object through
 * FACTORY, or from a ParcelDeviceData plus ids, and turned back into JSON by toJson, which
 * toString also uses. FACTORY and toJson use the same keys, but neither handles deviceId,
 * createTime, connected or discovered. The installed-app list is created lazily, and two caches
 * derived from it, appInfoByPackage and appNames, are built on first request and dropped whenever
 * setInstalledApps replaces the list. getType sorts the device into kind 100 or 101 from its
 * platform id and an Identity check.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.xiaomi.mitv.phone.assistant.app.AppIconMapper;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;
import com.xiaomi.mitv.socialtv.common.net.Identity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo extends DeviceType implements RemoteProfile, Serializable {
    public static final String TAG = "MilinkDeviceInfo";

    /**
     * Rebuilds a record from stored JSON; a null response yields a bare default instance with
     * discovered still false. Missing keys fall back to the org.json defaults ("" for strings, 0
     * for numbers, false for booleans), so operator becomes 0 here rather than the field's -1.
     */
    public static final RemoteProfile.JsonParser<DeviceInfo> FACTORY = new RemoteProfile.JsonParser<DeviceInfo>() {
        @Override
        public final DeviceInfo parse(JSONObject response) {
            DeviceInfo result = new DeviceInfo();
            if (response != null) {
                result.deviceIp = response.optString(KEY_DEVICE_IP);
                result.deviceMac = response.optString(KEY_DEVICE_MAC);
                result.platformId = response.optString(KEY_PLATFORM_ID);
                result.type = response.optString(KEY_TYPE);
                result.operator = response.optInt(KEY_OPERATOR);
                // A parsed record is marked seen but not connected; live connection state is not
                // taken from the stored JSON.
                result.connected = false;
                result.discovered = true;
                result.wifiSsid = response.optString(KEY_WIFI_SSID);
                result.wifiBssid = response.optString(KEY_WIFI_BSSID);
                result.lastUseTime = response.optLong(KEY_LAST_USE_TIME);
                result.usedTimes = response.optInt(KEY_USED_TIMES);
                result.shortcutAsked = response.optBoolean(KEY_SHORTCUT_ASKED);
                result.latitude = response.optDouble(KEY_LATITUDE, 0);
                result.longitude = response.optDouble(KEY_LONGITUDE, 0);
                // Goes through setBtMac so its checks apply; a missing key gives "", which is too
                // short and leaves btMac at "".
                result.setBtMac(response.optString(KEY_BT_MAC));
                result.tvVersion = response.optString(KEY_TV_VERSION);

                // Always starts a fresh list, so a response without an installedApps array still
                // ends with an empty, non-null list.
                result.installedApps = new ArrayList<AppLocalManager.AppEntry>();
                JSONArray installedAppsJson = response.optJSONArray(KEY_INSTALLED_APPS);
                if (installedAppsJson != null) {
                    for (int i = 0; i < installedAppsJson.length(); i++) {
                        JSONObject appJson = installedAppsJson.optJSONObject(i);
                        if (appJson != null) {
                            String appPackage = appJson.optString("package");
                            if (appPackage == null) {
                                continue;
                            }
                            // Argument order is system, version, name, package, icon, size,
                            // verCode, matching the keys toJson writes for each app.
                            result.installedApps.add(new AppLocalManager.LocalAppInfo(appJson.optBoolean("system"),
                                    appJson.optString("version"), appJson.optString("name"), appPackage,
                                    appJson.optString("icon"), appJson.optString("size"), appJson.optInt("verCode")));
                        }
                    }
                }
            }
            return result;
        }
    };
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_PLATFORM_ID = "platformId";
    public static final String KEY_DEVICE_MAC = "devicemac";
    public static final String KEY_DEVICE_IP = "deviceip";
    public static final String KEY_OPERATOR = "operator";
    public static final String KEY_TYPE = "type";
    public static final String KEY_INSTALLED_APPS = "installedApps";
    public static final String KEY_WIFI_SSID = "wifiSsid";
    public static final String KEY_WIFI_BSSID = "wifiBssid";
    public static final String KEY_LAST_USE_TIME = "last_use_time";
    public static final String KEY_USED_TIMES = "used_times";
    public static final String KEY_SHORTCUT_ASKED = "shortcut_asked";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_BT_MAC = "bt_mac";
    public static final String KEY_TV_VERSION = "tv_version";

    public String deviceId;
    public String platformId;
    public String deviceMac;
    public String deviceIp;
    public String type;
    /**
     * -1 marks an operator value that was never set; the ParcelDeviceData constructor replaces it
     * with the device capabilities.
     */
    public int operator = -1;
    /**
     * Reached through getInstalledApps, which creates it on demand; the two caches below are
     * derived from it.
     */
    private List<AppLocalManager.AppEntry> installedApps;
    public HashMap<String, AppLocalManager.InstallingApp> appExtras;

    /**
     * Package-name lookup built by getAppInfoByPackage; if two apps share a package, the later one
     * in the list wins.
     */
    public HashMap<String, AppLocalManager.AppEntry> appInfoByPackage;
    /**
     * Alias names for installed apps, built once by getAppNames and cleared by setInstalledApps.
     */
    public List<String> appNames;
    public boolean connected = false;
    public boolean discovered = false;
    public long createTime = 0;

    public String wifiSsid = "";
    public String wifiBssid = "";
    public long lastUseTime = 0;
    public int usedTimes = 0;
    boolean shortcutAsked = false;
    public double latitude = 0;
    public double longitude = 0;
    public String btMac = "";
    public String tvVersion = "";

    /**
     * Used by FACTORY, which fills the fields directly.
     */
    protected DeviceInfo() {

    }

    /**
     * With a null device, mac, ip and type stay null and operator stays -1.
     */
    public DeviceInfo(String deviceId, String platformId, ParcelDeviceData device) {
        this.deviceId = deviceId;
        this.platformId = platformId;
        if (device != null) {
            this.deviceMac = device.macAddress;
            this.deviceIp = device.address;
            this.operator = device.capabilities;
            this.type = device.deviceName;
        }
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private String getDeviceId() {
        return deviceId;
    }

    private void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    private String getPlatformId() {
        return platformId;
    }

    private void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    private String getDeviceMac() {
        return deviceMac;
    }

    private void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    private String getDeviceIp() {
        return deviceIp;
    }

    private void setType(String type) {
        this.type = type;
    }

    private String getType2() {
        return type;
    }

    private void setOperator(int operator) {
        this.operator = operator;
    }

    private int getOperator() {
        return operator;
    }

    private void setConnected(boolean connected) {
        this.connected = connected;
    }

    private boolean isConnected() {
        return connected;
    }

    private void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    private String getWifiSsid() {
        return wifiSsid;
    }

    private boolean isDiscovered() {
        return discovered;
    }

    private void setWifiBssid(String wifiBssid) {
        this.wifiBssid = wifiBssid;
    }

    private String getWifiBssid() {
        return wifiBssid;
    }

    private void setLastUseTime(long lastUseTime) {
        this.lastUseTime = lastUseTime;
    }

    private long getLastUseTime() {
        return lastUseTime;
    }

    private void markDiscovered() {
        discovered = true;
    }

    private void setUsedTimes(int usedTimes) {
        this.usedTimes = usedTimes;
    }

    private int getUsedTimes() {
        return usedTimes;
    }

    private void setShortcutAsked(boolean shortcutAsked) {
        this.shortcutAsked = shortcutAsked;
    }

    private boolean isShortcutAsked() {
        return shortcutAsked;
    }

    private void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    private double getLatitude() {
        return latitude;
    }

    private void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    private double getLongitude() {
        return longitude;
    }

    private String getBtMac() {
        return btMac;
    }

    private void setTvVersion(String tvVersion) {
        this.tvVersion = tvVersion;
    }

    private String getTvVersion() {
        return tvVersion;
    }

    private void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    private long getCreateTime() {
        return createTime;
    }

    /**
     * Takes only ip and platform id from d, and only when they are non-empty, so a blank value in
     * d never erases a known one; all other fields stay as they are.
     */
    private void mergeFrom(DeviceInfo d) {
        String ip = d.deviceIp;
        if (ip != null && ip.length() > 0) {
            this.deviceIp = d.deviceIp;
        }

        String platform = d.platformId;
        if (platform != null && platform.length() > 0) {
            this.platformId = d.platformId;
        }
    }

    /**
     * Built from the current app list on the first call and then reused until setInstalledApps
     * resets it.
     */
    private HashMap<String, AppLocalManager.AppEntry> getAppInfoByPackage() {
        if (appInfoByPackage == null) {
            appInfoByPackage = new HashMap<>();
            for (AppLocalManager.AppEntry app : getInstalledApps()) {
                appInfoByPackage.put(app.getAppPkgName(), app);
            }
        }
        return appInfoByPackage;
    }

    /**
     * Only apps with a non-empty alias in AppIconMapper.packageAliases add a name, so this list
     * can be shorter than the installed-app list.
     */
    private List<String> getAppNames() {
        if (appNames == null) {
            appNames = new ArrayList<>();
            for (AppLocalManager.AppEntry app : getInstalledApps()) {
                String pkg = app.getAppPkgName();
                String name = AppIconMapper.packageAliases.get(pkg);
                if (name != null && name.length() > 0) {
                    appNames.add(name);
                }
            }
        }
        return appNames;
    }

    /**
     * Created empty on demand; after clearAppExtras the next call starts a new empty map.
     */
    private HashMap<String, AppLocalManager.InstallingApp> getAppExtras() {
        if (appExtras == null) {
            appExtras = new HashMap<>();
        }
        return appExtras;
    }

    private void clearAppExtras() {
        appExtras = null;
    }

    /**
     * A platformId that is null or not an integer is logged and treated as 0. For example, "850"
     * lies in 800..900 (both ends inclusive) and gives 101, while "605" or an unparseable id gives
     * 100, unless Identity reports a client error, which forces 101.
     */
    @Override
    public final int getType() {
        int platform = 0;
        try {
            platform = Integer.parseInt(platformId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The Identity check runs before the range test, so it can override the platform-range
        // result.
        Identity identity = new Identity(deviceId, platform);
        if (identity.isClientErrorStatus()) {
            return 101;
        } else if (platform < 800 || platform > 900) {
            return 100;
        } else {
            return 101;
        }
    }

    private JSONObject toJsonObject() throws JSONException {
        return toJson();
    }

    /**
     * Writes every persisted field except deviceId and createTime. org.json drops a key whose
     * value is null, and put throws JSONException for a NaN or infinite latitude or longitude.
     */
    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put(KEY_DEVICE_IP, deviceIp);
        result.put(KEY_DEVICE_MAC, deviceMac);
        result.put(KEY_PLATFORM_ID, platformId);
        result.put(KEY_TYPE, type);
        result.put(KEY_OPERATOR, operator);
        result.put(KEY_WIFI_SSID, wifiSsid);
        result.put(KEY_WIFI_BSSID, wifiBssid);
        result.put(KEY_LAST_USE_TIME, lastUseTime);
        result.put(KEY_USED_TIMES, usedTimes);
        result.put(KEY_SHORTCUT_ASKED, shortcutAsked);
        result.put(KEY_LATITUDE, latitude);
        result.put(KEY_LONGITUDE, longitude);
        result.put(KEY_BT_MAC, btMac);
        result.put(KEY_TV_VERSION, tvVersion);
        // Null entries are skipped; each app is written with the keys FACTORY reads back.
        JSONArray installedAppsJsonArray = new JSONArray();
        for (AppLocalManager.AppEntry app : getInstalledApps()) {
            if (app != null) {
                installedAppsJsonArray.put(new JSONObject()
                        .put("version", app.getAppVersion()).put("name", app.getAppName())
                        .put("icon", app.getAppIcon()).put("package", app.getAppPkgName())
                        .put("size", app.getAppSize()).put("verCode", app.getAppVerCode())
                        .put("system", app.isSystemApp()));
            }
        }
        result.put(KEY_INSTALLED_APPS, installedAppsJsonArray);
        return result;
    }

    /**
     * Rejects the two all-zero-style placeholder addresses and any value shorter than 17
     * characters, the length of the colon form "AA:BB:CC:DD:EE:FF", keeping the previous btMac. A
     * null argument throws NullPointerException at the first equals.
     */
    public final void setBtMac(String btMac) {
        if (btMac.equals("02:00:00:00:00:00")) {
            return;
        }
        if (btMac.equals("00:00:00:00:00:00")) {
            return;
        }
        if (btMac.length() < 17) {
            return;
        }

        this.btMac = btMac;
    }

    /**
     * A null list is ignored and the current list is kept. Otherwise the given list itself is
     * stored, and both caches are cleared so the next getter call rebuilds them from it.
     */
    public final void setInstalledApps(List<AppLocalManager.AppEntry> apps) {
        if (apps != null) {
            new StringBuilder("setInstalledApps: ").append(apps.size()).append(" to dev: ").append(deviceIp)
                    .append(", ").append(deviceMac);
            this.installedApps = apps;
            appInfoByPackage = null;
            appNames = null;
        }
    }

    /**
     * Never returns null. It returns the stored list itself, so a caller's changes show up in
     * later toJson output but not in caches that were already built.
     */
    public final List<AppLocalManager.AppEntry> getInstalledApps() {
        if (installedApps == null) {
            installedApps = new ArrayList<>();
        }
        new StringBuilder("getInstalledApps: ").append(this.installedApps.size())
                .append(" from dev: ").append(deviceIp).append(", ").append(deviceMac);
        return installedApps;
    }

    /**
     * Returns null rather than throwing when toJson fails, for example on a NaN coordinate.
     */
    @Override
    public final String toString() {
        String result = null;
        JSONObject o = null;
        try {
            o = toJson();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (o != null) {
            result = o.toString();
        }
        return result;
    }
}
