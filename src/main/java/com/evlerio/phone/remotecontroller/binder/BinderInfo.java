package com.evlerio.phone.remotecontroller.binder;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bound TV box as BinderManager keeps it: the device's own values, the wifi it was bound on,
 * and the binding's state ("normal", "new", "modified", "removed") and type (1 local, 2 held on
 * the cloud binder service).
 */
public final class BinderInfo {
    public String mac = "";
    public String ip = "";
    public String apMac = "";
    public String deviceName = "";
    public String binderType = "";
    public int status = 0;
    public String ssid = "";
    public String bssid = "";
    public String rid = "-1";
    public int platformId = 0;
    public int operator = 0;
    public int wol = 0;
    public String miVersion = "";
    public String activeMac = "";
    public String milinkVer = "16777494";
    public int versionCode = 0;
    public String alias = "";
    public boolean aliasSet = false;
    public String wifiKeySet = "";
    String tvApMac = "";
    public String phoneApMac = "";
    public String phoneSsid = "";
    public long updateTime = 0L;
    public int bindType = 1;
    public String state = "normal";
    public String binderKey = BinderManager.binderKey;
    public int available = 0;
    private int local = 0;

    public BinderInfo() {
    }

    public BinderInfo(final ParcelDeviceData data) {
        this.deviceName = data.deviceId;
        this.binderType = data.deviceName;
        this.ip = data.address;
        this.platformId = data.port;
        this.mac = data.token;
        this.ssid = data.friendlyName;
        this.bssid = data.manufacturer;
        this.wifiKeySet = data.firmware;
        this.bindType = data.screenCount;
        this.alias = data.language;
        this.rid = data.sessionKey;
        this.apMac = data.region;
        this.operator = data.capabilities;
        this.wol = data.volumeLevel;
        this.miVersion = data.hostName;
        this.activeMac = data.macAddress;
        this.milinkVer = data.appVersion;
        this.versionCode = data.flags;
        this.updateTime = System.currentTimeMillis();
    }

    public BinderInfo(final JSONObject json) {
        this.mac = json.optString("mac");
        this.ip = json.optString("ip");
        this.apMac = json.optString("apMac");
        this.deviceName = json.optString("deviceName");
        this.binderType = json.optString("binderType");
        this.status = json.optInt("status");
        this.ssid = json.optString("ssid");
        this.bssid = json.optString("bssid");
        this.rid = json.optString("rid", "-1");
        this.platformId = json.optInt("platformId");
        this.operator = json.optInt("operator");
        this.wol = json.optInt("wol");
        this.miVersion = json.optString("miVersion");
        this.activeMac = json.optString("activeMac");
        this.milinkVer = json.optString("milinkVer", "16777494");
        this.versionCode = json.optInt("versionCode");
        this.alias = json.optString("alias");
        this.aliasSet = json.optBoolean("aliasSet");
        this.wifiKeySet = json.optString("wifiKeySet");
        this.tvApMac = json.optString("tvApMac");
        this.phoneApMac = json.optString("phoneApMac");
        this.phoneSsid = json.optString("phoneSsid");
        this.updateTime = json.optLong("updateTime");
        this.bindType = json.optInt("bindType", 1);
        this.state = json.optString("state", "normal");
        this.binderKey = json.optString("binderKey");
    }

    public final JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("mac", this.mac).put("ip", this.ip).put("apMac", this.apMac).put("deviceName", this.deviceName)
                    .put("binderType", this.binderType).put("status", this.status).put("ssid", this.ssid)
                    .put("bssid", this.bssid).put("rid", this.rid).put("platformId", this.platformId)
                    .put("operator", this.operator).put("wol", this.wol).put("miVersion", this.miVersion)
                    .put("activeMac", this.activeMac).put("milinkVer", this.milinkVer).put("versionCode", this.versionCode)
                    .put("alias", this.alias).put("aliasSet", this.aliasSet).put("wifiKeySet", this.wifiKeySet)
                    .put("tvApMac", this.tvApMac).put("phoneApMac", this.phoneApMac).put("phoneSsid", this.phoneSsid)
                    .put("updateTime", this.updateTime).put("bindType", this.bindType).put("state", this.state)
                    .put("binderKey", this.binderKey);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /** The device as the device lists carry it: online (channel) while local, connected (state) while available. */
    public final ParcelDeviceData toParcel() {
        final ParcelDeviceData data = new ParcelDeviceData(this.deviceName, this.binderType, this.ip, "", this.platformId, this.mac, this.rid);
        data.channel = this.isLocal() ? 1 : 0;
        data.state = this.available;
        data.friendlyName = this.ssid;
        data.manufacturer = this.bssid;
        data.firmware = this.wifiKeySet;
        data.screenCount = this.bindType;
        data.language = this.alias;
        data.region = this.apMac;
        data.capabilities = this.operator;
        data.volumeLevel = this.wol;
        data.hostName = this.miVersion;
        data.macAddress = this.activeMac;
        data.appVersion = this.milinkVer;
        data.flags = this.versionCode;
        return data;
    }

    public final String getBinderMac() {
        return this.mac;
    }

    public final String getIp() {
        return this.ip;
    }

    public final String getName() {
        return this.deviceName;
    }

    public final String getRid() {
        return this.rid;
    }

    public final String getPlatform() {
        return String.valueOf(this.platformId);
    }

    public final boolean isLocal() {
        return this.local == 1;
    }

    public final void setLocal(final int local) {
        this.local = local;
    }

    public final void setTvApMac(final String tvApMac) {
        this.tvApMac = tvApMac;
    }

    /** Only a binder with a real rid (32 characters) can be bound on the cloud binder service. */
    public final boolean isBindable() {
        return this.rid != null && !this.rid.equalsIgnoreCase("-1") && this.rid.length() == 32;
    }
}
