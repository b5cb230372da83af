/*
 * One matched infrared remote as the app stores it: the ids it was matched by, its brand and
 * vendor, where and on which Wi-Fi it was added, and its raw IR code data. fromJson, reached
 * through FACTORY, and toJson or toJsonCompact convert the record to and from stored JSON.
 * toRecord and fromRecord map it to and from RemoteDevice.RemoteRecord, and toSummary builds a
 * smaller MatchSummary. The key map parsed from irData is built lazily by loadIrCache and held
 * only weakly. hasKey, findIrKey and getIrCache all go through that cache, so a collected map is
 * rebuilt on the next call.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

import android.text.TextUtils;

import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKUpgradeResponse;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.VendorRemote;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.profiles.KeyMapProfile;
import com.xiaomi.mitv.phone.remotecontroller.utils.PinyinUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.JsonUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class MatchRecord extends DeviceType implements RemoteProfile, Serializable {

    public static final String KEY_VERSION = "version";

    public static final String KEY_ADD_TIME = "add_time";
    public static final String KEY_YELLOW_PAGE_ID = "yellow_page_id";
    public static final String KEY_SOURCE = "source";

    public static final String KEY_ADDRESS = "address";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_WIFI_SSID = "wifiSsid";
    public static final String KEY_WIFI_BSSID = "wifiBssid";

    public static final String KEY_SHARE_LEVEL = "share_level";
    public static final String KEY_TVSTB_BIND_ID = "tvstb_bind_id";
    public static final String KEY_VENDOR_ID = "vendorId";
    public static final String KEY_TYPE_NAME = "typeName";
    public static final String KEY_TYPE_IDS = "typeIds";
    public static final String KEY_BRAND_ID = "brandId";
    public static final String KEY_TP_BRAND_ID = "tpBrandId";
    public static final String KEY_BRAND_NAME = "brandName";
    public static final String KEY_MATCH_ID = "matchId";
    public static final String KEY_LINEUP_ID = "lineupId";
    public static final String KEY_LINEUP = "lineup";
    public static final String KEY_SP_ID = "spId";
    public static final String KEY_IR_DATA = "irData";
    public static final String KEY_IR_UPGRADE = "irUpgrade";
    public static final String KEY_IR_FROM_SHARE = "irFromShare";
    public static final String KEY_IR_HD_STB = "irHdStb";
    public static final String KEY_KEY = "key";
    public static final String KEY_SHOW = "show";
    public static final String KEY_MODEL_NAME = "modelName";
    public static final String KEY_MATCH_PATH_INFO = "match_path_info";
    /**
     * A shared ModelJsonFactory whose parse method simply calls fromJson.
     */
    public static final RemoteProfile.JsonParser<MatchRecord> FACTORY = ModelJsonFactory.getInstance();

    /**
     * The JSON keys each field is written under are listed above. Most ints default to -1 or 0 in
     * the no-argument constructor, and the serializers below depend on those defaults.
     */
    protected int brandId;
    protected int tpBrandId;
    protected int typeId;
    protected int vendorId;
    protected int yellowPageId;
    public boolean show;
    protected long addTime;
    protected double latitude;
    protected double longitude;
    protected int shareLevel;
    protected String address;
    protected String brandName;
    protected String matchId;
    protected String source;
    protected String version;
    protected JSONObject irData;
    protected String wifiSsid;
    protected String wifiBssid;
    protected int sortOrder;
    protected int sortGroup;
    protected int stbBindId;
    protected boolean fromShare;
    protected boolean upgrade;
    protected boolean hdStb;
    /**
     * The profile is referenced weakly, so the garbage collector may clear it at any time. Setting
     * the reference to null, as resetCache does, forces the next access to rebuild it.
     */
    public WeakReference<KeyMapProfile> irCacheRef;
    protected String key;
    protected String modelName;
    public MatchPathInfo matchPathInfo;
    protected String lineupId;
    protected String spId;
    // How the remote was matched and by whom, kept with the record.
    protected String codeId;
    protected String rcId;
    protected String userId;
    protected int matchType;
    protected int matchedCount;

    /**
     * The defaults act as "unset" markers that the serializers check. -10000 lies outside any real
     * latitude or longitude, and stbBindId -1 is left out of the JSON because of the stbBindId >=
     * 0 test. version "0" parses cleanly in toSummary.
     */
    protected MatchRecord() {
        this.show = true;
        this.addTime = 0;
        this.latitude = -10000;
        this.longitude = -10000;
        this.yellowPageId = -1;
        this.shareLevel = -1;
        this.tpBrandId = -1;
        this.vendorId = -1;
        this.address = "";
        this.sortOrder = 0;
        this.sortGroup = 0;
        this.stbBindId = -1;
        this.brandId = 0;
        this.typeId = 0;
        this.version = "0";
        this.fromShare = false;
        this.upgrade = false;
        this.hdStb = false;
    }

    /**
     * Builds a record from matched IR data. Every field not listed here keeps the default from the
     * no-argument constructor.
     */
    public MatchRecord(JSONObject jsObjIRData, int iTypeIds, int iBrandId, String strBrandName, int iVendorId, String strMatchedId, String strVersion) {
        this();

        this.irData = jsObjIRData;
        this.typeId = iTypeIds;
        this.brandId = iBrandId;
        this.brandName = strBrandName;
        this.vendorId = iVendorId;
        matchId = strMatchedId;
        version = strVersion;
    }

    /**
     * Builds a record with type 10001 and no IR data. loadIrCache therefore uses
     * KeyMapProfile.createDefault instead of parsing irData, and toRecord replaces the brand,
     * vendor and code id with fixed values.
     */
    public MatchRecord(int iBrandId, String strBrandName) {
        this();

        this.irData = null;
        this.typeId = 10001;
        this.brandId = iBrandId;
        this.brandName = strBrandName;
        this.vendorId = 0;
    }

    public final int getTpBrandId() {
        return tpBrandId;
    }

    public final String getMatchId() {
        return matchId;
    }

    public final int getVendorId() {
        return vendorId;
    }

    public final String getLineupId() {
        return lineupId;
    }

    public final String getSpId() {
        return spId;
    }

    public final int getStbBindId() {
        return stbBindId;
    }

    /**
     * A null object yields a record with only the constructor defaults. Most keys are read only
     * when present so that an absent key keeps its default, but version, wifiSsid, wifiBssid,
     * source, address, brandName and key use optString. That sets them to "" when the key is
     * missing.
     */
    static MatchRecord fromJson(JSONObject obj) {

        MatchRecord item = new MatchRecord();

        if (obj != null) {
            if (obj.has(KEY_IR_UPGRADE)) {
                item.upgrade = obj.optBoolean(KEY_IR_UPGRADE);
            }
            if (obj.has(KEY_IR_FROM_SHARE)) {
                item.fromShare = obj.optBoolean(KEY_IR_FROM_SHARE);
            }
            if (obj.has(KEY_IR_HD_STB)) {
                item.hdStb = obj.optBoolean(KEY_IR_HD_STB);
            }
            // A missing version becomes "". toSummary then fails to parse it and leaves the
            // summary version at 0.
            item.version = obj.optString(KEY_VERSION);
            if (obj.has(KEY_ADD_TIME)) {
                item.addTime = obj.optLong(KEY_ADD_TIME);
            }
            if (obj.has(KEY_YELLOW_PAGE_ID)) {
                item.yellowPageId = obj.optInt(KEY_YELLOW_PAGE_ID);
            } else {
                // An absent key gives -100, not the constructor's -1, so records parsed from JSON
                // without this key can be told apart.
                item.yellowPageId = -100;
            }
            // Both coordinates must be present. If only one is present, both stay at -10000.
            if (obj.has(KEY_LATITUDE) && obj.has(KEY_LONGITUDE)) {
                item.setLocation(obj.optDouble(KEY_LATITUDE), obj.optDouble(KEY_LONGITUDE));
            }
            item.wifiSsid = obj.optString(KEY_WIFI_SSID);
            item.wifiBssid = obj.optString(KEY_WIFI_BSSID);
            item.source = obj.optString(KEY_SOURCE);

            item.address = obj.optString(KEY_ADDRESS);

            if (obj.has(KEY_SHARE_LEVEL)) {
                item.shareLevel = obj.optInt(KEY_SHARE_LEVEL);
            }
            if (obj.has(KEY_TYPE_IDS)) {
                item.typeId = obj.optInt(KEY_TYPE_IDS);

            }
            if (obj.has(KEY_MATCH_ID)) {
                item.matchId = obj.optString(KEY_MATCH_ID);
            }
            if (obj.has(KEY_VENDOR_ID)) {
                item.vendorId = obj.optInt(KEY_VENDOR_ID);
            }
            if (obj.has(KEY_BRAND_ID)) {
                item.brandId = obj.optInt(KEY_BRAND_ID);
            }
            if (obj.has(KEY_TP_BRAND_ID)) {
                item.tpBrandId = obj.optInt(KEY_TP_BRAND_ID);
            }
            item.brandName = obj.optString(KEY_BRAND_NAME);
            if (obj.has(KEY_IR_DATA)) {
                item.irData = obj.optJSONObject(KEY_IR_DATA);
            }
            if (obj.has(KEY_MATCH_PATH_INFO)) {
                // toJson writes matchPathInfo as a JSON string and not as a nested object, so it
                // is read back here with optString and parsed again.
                item.matchPathInfo = JsonUtils.parseJson(obj.optString(KEY_MATCH_PATH_INFO), MatchPathInfo.class);
            }
            item.key = obj.optString(KEY_KEY);

            // Prefers the string lineupId. If only the integer lineup key exists, it is converted,
            // so {"lineup": 42} gives lineupId "42".
            if (obj.has(KEY_LINEUP_ID)) {
                item.lineupId = obj.optString(KEY_LINEUP_ID);
            } else if (obj.has(KEY_LINEUP)) {
                item.lineupId = String.valueOf(obj.optInt(KEY_LINEUP));

            }

            if (obj.has(KEY_SP_ID)) {
                item.spId = obj.optString(KEY_SP_ID);
            }

            if (obj.has(KEY_TVSTB_BIND_ID)) {
                item.stbBindId = obj.optInt(KEY_TVSTB_BIND_ID);
            }

            if (obj.has(KEY_MODEL_NAME)) {
                item.modelName = obj.optString(KEY_MODEL_NAME);
            }

            if (obj.has(KEY_SHOW)) {
                // getBoolean accepts a boolean or the strings "true" and "false". Any other value
                // throws, and the catch leaves show at the constructor's true.
                try {
                    item.show = obj.getBoolean(KEY_SHOW);
                } catch (JSONException e) {
                    // nothing.
                }
            } else {
                item.show = true;

            }
        }

        return item;
    }

    public final void markFromShare() {
        fromShare = true;
    }

    /**
     * info must be non-null. Its integer version is stored as a string, for example 7 becomes "7".
     */
    public final void applyUpgrade(DKUpgradeResponse.UpgradeInfo info) {
        version = String.valueOf(info.version);
        yellowPageId = info.yellowPageId;
        spId = info.spId;
    }

    public final void resetTypeToXiaomi() {
        typeId = 10001;
    }

    /**
     * The profile is rebuilt only when there is no reference or the referent has been collected.
     * Types 10000 and 10001 get the default key map, and every other type parses irData through
     * VendorRemote.PARSER.
     */
    private void loadIrCache() {
        if ((irCacheRef == null || irCacheRef.get() == null)) {
            KeyMapProfile profile = null;

            if (typeId == 10001 || typeId == 10000) {
                profile = KeyMapProfile.createDefault();
            } else {
                VendorRemote remote = VendorRemote.PARSER.parse(irData);
                profile = remote.keyMap;
            }

            irCacheRef = new WeakReference<KeyMapProfile>(profile);
        }
    }

    public final void setLineupId(String lineupId) {
        this.lineupId = lineupId;
    }

    public final void setSpId(String spId) {
        this.spId = spId;
    }

    public final void setStbBindId(int stbBindId) {
        this.stbBindId = stbBindId;
    }

    public final String getModelName() {
        return modelName;
    }

    public final void setModelName(String modelName) {
        this.modelName = modelName;
    }

    private void setShow(boolean show) {
        this.show = show;
    }

    private MatchPathInfo getMatchPathInfo() {
        return matchPathInfo;
    }

    private void setMatchPathInfo(MatchPathInfo matchPathInfo) {
        this.matchPathInfo = matchPathInfo;
    }

    /**
     * Full serialization, the inverse of fromJson. Empty strings are left out so that a round trip
     * keeps them as "". Numeric ids are always written, including -1 defaults.
     */
    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_VERSION, this.version);
        obj.put(KEY_IR_UPGRADE, this.upgrade);
        obj.put(KEY_IR_FROM_SHARE, this.fromShare);
        obj.put(KEY_IR_HD_STB, this.hdStb);
        obj.put(KEY_ADD_TIME, this.addTime);
        obj.put(KEY_LATITUDE, this.latitude);
        obj.put(KEY_LONGITUDE, this.longitude);
        obj.put(KEY_YELLOW_PAGE_ID, this.yellowPageId);
        if (!TextUtils.isEmpty(this.wifiSsid)) {
            obj.put(KEY_WIFI_SSID, this.wifiSsid);
        }
        if (!TextUtils.isEmpty(this.wifiBssid)) {
            obj.put(KEY_WIFI_BSSID, this.wifiBssid);
        }
        if (!TextUtils.isEmpty(this.source)) {
            obj.put(KEY_SOURCE, this.source);
        }
        if (!TextUtils.isEmpty(this.address)) {
            obj.put(KEY_ADDRESS, this.address);
        }
        obj.put(KEY_SHARE_LEVEL, this.shareLevel);

        obj.put(KEY_VENDOR_ID, this.vendorId);
        obj.put(KEY_TYPE_IDS, this.typeId);
        obj.put(KEY_BRAND_ID, this.brandId);
        obj.put(KEY_TP_BRAND_ID, this.tpBrandId);
        if (!TextUtils.isEmpty(this.brandName)) {
            obj.put(KEY_BRAND_NAME, this.brandName);
        }
        if (!TextUtils.isEmpty(this.matchId)) {
            obj.put(KEY_MATCH_ID, this.matchId);
        }
        if (irData != null) {
            obj.put(KEY_IR_DATA, this.irData);
        }
        if (matchPathInfo != null) {
            obj.put(KEY_MATCH_PATH_INFO, JsonUtils.toJsonString(matchPathInfo));
        }
        // JSONObject.put with a null value removes the name, so a null lineupId or spId leaves the
        // key out instead of writing null.
        obj.put(KEY_LINEUP_ID, this.lineupId);
        obj.put(KEY_SP_ID, this.spId);
        if (key != null) {
            obj.put(KEY_KEY, this.key);
        }
        // Omits the default -1, and fromJson then restores -1 through the constructor.
        if (stbBindId >= 0) {
            obj.put(KEY_TVSTB_BIND_ID, this.stbBindId);
        }
        if (modelName != null) {
            obj.put(KEY_MODEL_NAME, this.modelName);
        }
        obj.put(KEY_SHOW, this.show);

        return obj;
    }

    /**
     * Writes the same keys as toJson except irData and modelName, so it is much smaller than
     * toJson when irData holds a large code set.
     */
    public final JSONObject toJsonCompact() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_IR_UPGRADE, this.upgrade);
        obj.put(KEY_IR_FROM_SHARE, this.fromShare);
        obj.put(KEY_IR_HD_STB, this.hdStb);
        obj.put(KEY_VERSION, this.version);
        obj.put(KEY_ADD_TIME, this.addTime);
        obj.put(KEY_LATITUDE, this.latitude);
        obj.put(KEY_LONGITUDE, this.longitude);
        obj.put(KEY_YELLOW_PAGE_ID, this.yellowPageId);
        if (!TextUtils.isEmpty(this.wifiSsid)) {
            obj.put(KEY_WIFI_SSID, this.wifiSsid);
        }
        if (!TextUtils.isEmpty(this.wifiBssid)) {
            obj.put(KEY_WIFI_BSSID, this.wifiBssid);
        }
        if (!TextUtils.isEmpty(this.source)) {
            obj.put(KEY_SOURCE, this.source);
        }
        if (!TextUtils.isEmpty(this.address)) {
            obj.put(KEY_ADDRESS, this.address);
        }
        obj.put(KEY_SHARE_LEVEL, this.shareLevel);

        obj.put(KEY_VENDOR_ID, this.vendorId);
        obj.put(KEY_TYPE_IDS, this.typeId);
        obj.put(KEY_BRAND_ID, this.brandId);
        obj.put(KEY_TP_BRAND_ID, this.tpBrandId);
        if (!TextUtils.isEmpty(this.brandName)) {
            obj.put(KEY_BRAND_NAME, this.brandName);
        }
        if (!TextUtils.isEmpty(this.matchId)) {
            obj.put(KEY_MATCH_ID, this.matchId);
        }

        obj.put(KEY_LINEUP_ID, this.lineupId);
        obj.put(KEY_SP_ID, this.spId);
        if (key != null) {
            obj.put(KEY_KEY, this.key);
        }
        if (stbBindId >= 0) {
            obj.put(KEY_TVSTB_BIND_ID, this.stbBindId);
        }
        if (matchPathInfo != null) {
            obj.put(KEY_MATCH_PATH_INFO, JsonUtils.toJsonString(matchPathInfo));
        }
        obj.put(KEY_SHOW, this.show);

        return obj;
    }

    /**
     * Maps the record onto RemoteDevice.RemoteRecord. shareLevel goes to level, addTime to userKey
     * and hdStb to flag. sortOrder and sortGroup are not copied.
     */
    public final RemoteDevice.RemoteRecord toRecord() {
        RemoteDevice.RemoteRecord rec = new RemoteDevice.RemoteRecord();
        rec.level = this.shareLevel;

        rec.deviceTypeId = this.typeId;


        rec.userKey = this.addTime;
        rec.address = this.address;
        rec.ssid = this.wifiSsid;
        rec.bssid = this.wifiBssid;
        rec.latitude = this.latitude;
        rec.longitude = this.longitude;
        rec.yellowPageId = this.yellowPageId;

        rec.flag = this.hdStb;
        rec.brandId = this.brandId;
        rec.tpBrandId = this.tpBrandId;
        rec.source = this.source;
        // For type 10001 the brand, vendor and code id are replaced with fixed values, and lineup
        // and spId are left unset on the result.
        if (this.typeId == 10001) {
            rec.brandName = "xiaomi";
            rec.vendor = -1;
            rec.ircodeId = "mibox_or_mitv";
        } else {
            rec.brandName = this.brandName;
            rec.vendor = this.vendorId;
            rec.ircodeId = this.matchId;
            rec.lineup = this.lineupId;
            rec.spId = this.spId;
        }

        return rec;
    }

    /**
     * Copies the ids into a MatchSummary and turns vendorId into a name with
     * VendorCommon.getNameById.
     */
    public final MatchSummary toSummary() {
        MatchSummary summary = new MatchSummary();
        try {
            // A version of "3" gives 3. A version of "", null or non-numeric throws
            // NumberFormatException, which is caught and leaves version at 0.
            summary.version = Integer.parseInt(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        summary.typeId = typeId;
        summary.brandId = brandId;
        summary.matchId = matchId;
        summary.vendorName = VendorCommon.getNameById(vendorId);
        summary.lineupId = lineupId;
        summary.spId = spId;
        return summary;
    }

    /**
     * Reverses toRecord and returns null for a null record. It also reads the good and bad counts
     * into sortOrder and sortGroup. Fields the record lacks, such as irData, key and modelName,
     * keep the constructor defaults.
     */
    public static MatchRecord fromRecord(RemoteDevice.RemoteRecord record) {
        if (record == null) {
            return null;
        }

        MatchRecord match = new MatchRecord();
        match.typeId = record.deviceTypeId;

        match.brandId = record.brandId;
        match.brandName = record.brandName;
        match.vendorId = record.vendor;
        match.matchId = record.ircodeId;
        match.hdStb = record.flag;

        match.tpBrandId = record.tpBrandId;
        match.lineupId = record.lineup;
        match.spId = record.spId;
        match.shareLevel = record.level;
        match.addTime = record.userKey;
        match.source = record.source;

        match.setLocation(record.latitude, record.longitude);
        match.wifiBssid = record.bssid;
        match.wifiSsid = record.ssid;
        match.address = record.address;
        match.yellowPageId = record.yellowPageId;
        match.sortOrder = record.good;
        match.sortGroup = record.bad;
        return match;
    }

    /**
     * The type code is the matched typeId, so records with different typeId values report
     * different types.
     */
    @Override
    public final int getType() {
        return typeId;
    }

    /**
     * Loading first guarantees that irCacheRef is non-null. The referent can still be collected
     * before get, which is why null is checked here.
     */
    public final boolean hasKey(String keyName) {
        loadIrCache();
        KeyMapProfile localKeyMapProfile = irCacheRef.get();
        return localKeyMapProfile != null && localKeyMapProfile.getKey(keyName) != null;
    }

    /**
     * Returns null when the profile is unavailable or has no entry for key.
     */
    public final IrKey findIrKey(String key) {
        loadIrCache();

        KeyMapProfile profile = irCacheRef.get();

        return profile != null ? profile.getKey(key) : null;
    }

    private void resetCache() {
        irCacheRef = null;
    }

    private boolean isShow() {
        return show;
    }

    /**
     * Can return null if the weakly held profile is collected between loading and get. Callers
     * should check the result.
     */
    public final KeyMapProfile getIrCache() {
        loadIrCache();
        return irCacheRef.get();
    }

    /**
     * Prints the full toJson form. It returns null instead of throwing when serialization fails.
     */
    @Override
    public final String toString() {
        JSONObject obj = null;
        try {
            obj = this.toJson();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return (obj != null ? obj.toString() : null);
    }

    public final void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final void setShareLevel(int level) {
        this.shareLevel = level;
    }

    public final long getAddTime() {
        return this.addTime;
    }

    public final void setAddTime(long timeMills) {
        this.addTime = timeMills;
    }

    /**
     * other must be non-null. Two records match only when matchId, address, wifiBssid and wifiSsid
     * are all equal under PinyinUtil.isEqual. Brand, type and location are not compared.
     */
    public final boolean matches(MatchRecord other) {
        if (!PinyinUtil.isEqual(matchId, other.matchId)) {
            return false;
        }

        if (!PinyinUtil.isEqual(address, other.address)) {
            return false;
        }

        if (!PinyinUtil.isEqual(wifiBssid, other.wifiBssid)) {
            return false;
        }

        if (!PinyinUtil.isEqual(wifiSsid, other.wifiSsid)) {
            return false;
        }

        return true;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    private void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public final void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public final void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final void setIrData(JSONObject irData) {
        this.irData = irData;
    }

    public final void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public final void setWifiBssid(String wifiBssid) {
        this.wifiBssid = wifiBssid;
    }

    public final int getBrandId() {
        return brandId;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final int getYellowPageId() {
        return yellowPageId;
    }

    public final void setYellowPageId(int yellowPageId) {
        this.yellowPageId = yellowPageId;
    }

    public final int getSortOrder() {
        return sortOrder;
    }

    public final void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final int getSortGroup() {
        return sortGroup;
    }

    public final void setSortGroup(int sortGroup) {
        this.sortGroup = sortGroup;
    }

    public final void setTpBrandId(int tpBrandId) {
        this.tpBrandId = tpBrandId;
    }

    public final void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public final void setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    public final void setHdStb(boolean hd) {
        this.hdStb = hd;
    }

    public final boolean isUpgrade() {
        return upgrade;
    }

    public final boolean isFromShare() {
        return fromShare;
    }

    public final boolean isHdStb() {
        return hdStb;
    }

    public final String getBrandName() {
        return brandName;
    }

    public final String getWifiSsid() {
        return wifiSsid;
    }

    public final String getWifiBssid() {
        return wifiBssid;
    }

    public final int getShareLevel() {
        return shareLevel;
    }

    public final String getAddress() {
        return address;
    }

    public final String getSource() {
        return source;
    }

    private String getKey() {
        return key;
    }

    private void setKey(String key) {
        this.key = key;
    }

    public final JSONObject getIrData() {
        return irData;
    }

    private String getVersion() {
        return version;
    }

    /**
     * A serializable subset of a record's ids and names built by toSummary. version stays 0 when
     * the record's version string cannot be parsed.
     */
    public static final class MatchSummary implements Serializable {

        public int typeId = 0;
        public String matchId;
        public String vendorName;
        public int brandId = 0;
        public int version;
        public String lineupId;
        public String spId;
    }


    public final void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public final void setRcId(String rcId) {
        this.rcId = rcId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    public final void setMatchedCount(int matchedCount) {
        this.matchedCount = matchedCount;
    }

    /** An AC code set without the state engine's codes ("exts" under "ac") keeps no state string. */
    public final boolean isStateless() {
        // A null irData also counts as stateless. For example {"ac":{}} gives true and
        // {"ac":{"exts":{}}} gives false.
        JSONObject ac = irData == null ? null : irData.optJSONObject("ac");
        return ac == null || !ac.has("exts");
    }
}
