/*
 * Wraps an Android PackageInfo, a UDTApplicationInfo and a PackageStats as one record that
 * converts to and from JSON, with a Filter choosing which fields are written. The Filter works on
 * two levels: first-level 1 gates the package fields and first-level 2 gates the nested
 * application info, while second-level values under level 1 pick single package fields by bit.
 * CREATOR rebuilds a record from JSON and records in the filter a bit for each key it found, so
 * toJSONObject on the result can write those keys back. Size keys carry internal plus external
 * totals, and CREATOR subtracts the external part when reading.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.datamodel;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;

import com.xiaomi.mitv.socialtv.common.udt.channel.message.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UDTPackageInfo implements JsonSerializable {
    public static final String TAG = "UDTPackageInfo";
    private final PackageInfo mInfo;
    /**
     * Never null after construction, because the constructor substitutes an empty ApplicationInfo
     * and the only replacement passes a checked non-null value, so the delegating getters below
     * need no null check.
     */
    private UDTApplicationInfo mAppInfo;
    /**
     * Starts as a PackageStats holding only the package name, so every size getter returns 0 until
     * setPackageStats supplies real figures.
     */
    private PackageStats mStats;
    /**
     * The same Filter instance is handed to the UDTApplicationInfo built in the constructor, and
     * CREATOR adds bits to it as it reads keys.
     */
    private final Filter mFilter;

    public long getFirstInstallTime() {
        return mInfo.firstInstallTime;
    }

    public long getLastUpdateTime() {
        return mInfo.lastUpdateTime;
    }

    public String getPackageName() {
        return mInfo.packageName;
    }

    public PackageInfo getPackageInfo() {
        return mInfo;
    }

    public int getVersionCode() {
        return mInfo.versionCode;
    }

    public String getVersionName() {
        return mInfo.versionName;
    }

    public long getCacheSize() {
        return mStats.cacheSize;
    }

    public String getClassName() {
        return mAppInfo.getClassName();
    }

    public long getCodeSize() {
        return mStats.codeSize;
    }

    public long getDataSize() {
        return mStats.dataSize;
    }

    public long getExternalCacheSize() {
        return mStats.externalCacheSize;
    }

    public long getExternalCodeSize() {
        return mStats.externalCodeSize;
    }

    public long getExternalDataSize() {
        return mStats.externalDataSize;
    }

    public int getFlags() {
        return mAppInfo.getFlags();
    }

    public byte[] getIconData() {
        return mAppInfo.getIconData();
    }

    public String getLabel() {
        return mAppInfo.getLabel();
    }

    public byte[] getLogoData() {
        return mAppInfo.getLogoData();
    }

    public boolean isSystem() {
        return mAppInfo.isSystem();
    }

    /**
     * Sums internal and external cache bytes; toJSONObject writes this total under cacheBytes
     * rather than getCacheSize alone.
     */
    public long getTotalCacheSize() {
        return getCacheSize() + getExternalCacheSize();
    }

    public long getTotalCodeSize() {
        return getCodeSize() + getExternalCodeSize();
    }

    public long getTotalDataSize() {
        return getDataSize() + getExternalDataSize();
    }

    public UDTPackageInfo(PackageInfo info) {
        // 2047 is 1+2+4+...+1024, the OR of all eleven package bits that toJSONObject tests,
        // passed under first-level 1 only; first-level 2, which gates the application info, is not
        // passed.
        this(info, new Filter(1, new Integer[]{2047}));
    }

    public UDTPackageInfo(PackageInfo info, int level, Integer[] seconds) {
        this(info, new Filter(level, seconds));
    }

    public UDTPackageInfo(PackageInfo info, int level, List<Integer> seconds) {
        this(info, new Filter(level, seconds));
    }

    public UDTPackageInfo(PackageInfo pkgInfo, Filter filter) {
        mInfo = pkgInfo;
        mFilter = filter;
        mStats = new PackageStats(mInfo.packageName);
        // A PackageInfo may lack applicationInfo, as the new PackageInfo built in CREATOR does;
        // the empty ApplicationInfo fallback keeps mAppInfo non-null.
        if (mInfo.applicationInfo != null) {
            mAppInfo = new UDTApplicationInfo(mInfo.applicationInfo, mFilter);
        } else {
            mAppInfo = new UDTApplicationInfo(new ApplicationInfo(), mFilter);
        }
    }

    /**
     * Only CREATOR calls this, with a parsed non-null value, to replace the placeholder built from
     * an empty ApplicationInfo.
     */
    private void setUDTApplicationInfo(UDTApplicationInfo appInfo) {
        mAppInfo = appInfo;
    }

    public UDTApplicationInfo getUDTApplicationInfo(){
        return mAppInfo;
    }

    public void setIconData(byte[] iconData) {
        mAppInfo.setIconData(iconData);
    }

    public void setLogoData(byte[] logoData) {
        mAppInfo.setLogoData(logoData);
    }

    /**
     * Replaces the zeroed stats from the constructor; the size getters read whichever object was
     * set last.
     */
    public void setPackageStats(PackageStats stats) {
        mStats = stats;
    }

    public void setLabel(String label) {
        mAppInfo.setLabel(label);
    }

    public long getUsageTime() {
        return mAppInfo.getUsageTime();
    }

    public int getLaunchCount() {
        return mAppInfo.getLaunchCount();
    }

    public void setLaunchCount(int count) {
        mAppInfo.setLaunchCount(count);
    }

    public void setUageTime(long lastTimeUsed) {
        mAppInfo.setUageTime(lastTimeUsed);
    }

    public Filter getFilter() {
        return mFilter;
    }

    private static final String KEY_APPLICATION_INFO = "appInfo";
    private static final String KEY_FIRST_INSTALL_TIME = "installTime";
    private static final String KEY_LAST_UPDATE_TIME = "updateTime";
    private static final String KEY_PACKAGE_NAME = "pkgName";
    private static final String KEY_VERSION_CODE = "verCode";
    private static final String KEY_VERSION_NAME = "verName";
    private static final String KEY_CACHE_SIZE = "cacheBytes";
    private static final String KEY_CODE_SIZE = "codeBytes";
    private static final String KEY_DATA_SIZE = "dataBytes";
    private static final String KEY_EX_CACHE_SIZE = "exCacheBytes";
    private static final String KEY_EX_CODE_SIZE = "exCodeBytes";
    private static final String KEY_EX_DATA_SIZE = "exDataBytes";

    /**
     * Rebuilds a UDTPackageInfo from JSON, returning null for null input or when any read throws
     * JSONException.
     */
    public static final StringDeserializer<UDTPackageInfo> CREATOR = new StringDeserializer<UDTPackageInfo>() {

        @Override
        public UDTPackageInfo fromJSONObject(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            PackageInfo pkgInfo = new PackageInfo();
            List<Integer> filters = new ArrayList<Integer>();

            try {
                // Collects one bit per package key found; for example pkgName and verCode present
                // give 1|2 = 3, passed as the only second-level value for first-level 1.
                int pkgflags = 0;

                // isNull is true both for a missing key and for JSON null, and either case leaves
                // the PackageInfo default of null or 0.
                if (!jsonObject.isNull(KEY_PACKAGE_NAME)) {
                    pkgInfo.packageName = jsonObject.getString(KEY_PACKAGE_NAME);
                    
                    pkgflags |= 1;
                }

                if (!jsonObject.isNull(KEY_VERSION_CODE)) {
                    // getInt throws JSONException for a non-numeric value, which makes the whole
                    // method return null.
                    pkgInfo.versionCode = jsonObject.getInt(KEY_VERSION_CODE);
                    pkgflags |= 2;
                }

                if (!jsonObject.isNull(KEY_VERSION_NAME)) {
                    pkgInfo.versionName = jsonObject.getString(KEY_VERSION_NAME);
                    pkgflags |= 4;
                }

                if (!jsonObject.isNull(KEY_FIRST_INSTALL_TIME)) {
                    pkgInfo.firstInstallTime = jsonObject.getLong(KEY_FIRST_INSTALL_TIME);
                    pkgflags |= 8;
                }

                if (!jsonObject.isNull(KEY_LAST_UPDATE_TIME)) {
                    pkgInfo.lastUpdateTime = jsonObject.getLong(KEY_LAST_UPDATE_TIME);
                    pkgflags |= 0x10;
                }
                filters.add(pkgflags);
                // Built before the application info and size keys are read, because those steps
                // add their bits to this object's filter through addFilters and addPkgFilter.
                UDTPackageInfo info = new UDTPackageInfo(pkgInfo, 1, filters);

                if (!jsonObject.isNull(KEY_APPLICATION_INFO)) {
                    // The nested value is read back as JSON text and parsed by
                    // UDTApplicationInfo's own CREATOR; a null result keeps the empty placeholder
                    // and adds no level-2 filter.
                    UDTApplicationInfo appInfo = UDTApplicationInfo.CREATOR
                            .fromJSONString(jsonObject.getString(KEY_APPLICATION_INFO));
                    if (appInfo != null) {
                        info.setUDTApplicationInfo(appInfo);
                        // Adds first-level 2 with the parsed app's own filter value, so
                        // toJSONObject can write appInfo again.
                        info.addFilters(2, appInfo.getAppFilter());
                    }
                }

                // All six size keys are checked first so that a PackageStats is created only when
                // at least one exists; otherwise the zeroed stats from the constructor stay.
                boolean cacheSize = false;
                boolean codeSize = false;
                boolean dataSize = false;
                boolean externalCacheSize = false;
                boolean externalCodeSize = false;
                boolean externalDataSize = false;

                if (!jsonObject.isNull(KEY_CACHE_SIZE)) {
                    cacheSize = true;
                }
                if (!jsonObject.isNull(KEY_CODE_SIZE)) {
                    codeSize = true;
                }
                if (!jsonObject.isNull(KEY_DATA_SIZE)) {
                    dataSize = true;
                }
                if (!jsonObject.isNull(KEY_EX_CACHE_SIZE)) {
                    externalCacheSize = true;
                }
                if (!jsonObject.isNull(KEY_EX_CODE_SIZE)) {
                    externalCodeSize = true;
                }
                if (!jsonObject.isNull(KEY_EX_DATA_SIZE)) {
                    externalDataSize = true;
                }

                if (cacheSize || codeSize || dataSize || externalCacheSize
                        || externalCodeSize || externalDataSize) {
                    PackageStats packageStats = new PackageStats(pkgInfo.packageName);
                    if (cacheSize) {
                        packageStats.cacheSize = jsonObject.getLong(KEY_CACHE_SIZE);
                        // Each size bit is set only for a key actually present, matching the bit
                        // that toJSONObject tests for that key.
                        info.addPkgFilter(32);
                    }
                    if (codeSize) {
                        packageStats.codeSize = jsonObject.getLong(KEY_CODE_SIZE);
                        info.addPkgFilter(64);

                    }
                    if (dataSize) {
                        packageStats.dataSize = jsonObject.getLong(KEY_DATA_SIZE);
                        info.addPkgFilter(128);

                    }
                    if (externalCacheSize) {
                        packageStats.externalCacheSize = jsonObject
                                .getLong(KEY_EX_CACHE_SIZE);
                        info.addPkgFilter(256);

                    }
                    if (externalCodeSize) {
                        packageStats.externalCodeSize = jsonObject
                                .getLong(KEY_EX_CODE_SIZE);
                        info.addPkgFilter(512);
                    }
                    if (externalDataSize) {
                        packageStats.externalDataSize = jsonObject
                                .getLong(KEY_EX_DATA_SIZE);
                        info.addPkgFilter(1024);

                    }
                    // cacheBytes, codeBytes and dataBytes carry totals, so take the external part out.
                    if (cacheSize) {
                        // These run after every size key is read, so the external value is in
                        // place; if exCacheBytes was absent, externalCacheSize is still 0 and
                        // cacheSize keeps the full cacheBytes value.
                        packageStats.cacheSize -= packageStats.externalCacheSize;
                    }
                    if (codeSize) {
                        packageStats.codeSize -= packageStats.externalCodeSize;
                    }
                    if (dataSize) {
                        packageStats.dataSize -= packageStats.externalDataSize;
                    }
                    info.setPackageStats(packageStats);
                }
                return info;
            } catch (JSONException e) {
                // A failed read discards the partly built record and returns null.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public UDTPackageInfo fromJSONString(String jsonString) {
            // A null string, or text that is not a JSON object, gives null.
            if (jsonString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    return fromJSONObject(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };

    /**
     * Sets the first-level flag as well as the second-level value, since records from CREATOR are
     * built with first-level 1 only.
     */
    private void addFilters(int level, int filter) {
        mFilter.addFirstLevelFilter(level);
        mFilter.addSecondLevelFilter(level, filter);
    }

    // First-level filter 1 holds the package fields, 2 the application info.
    private void addPkgFilter(int filter) {
        // Only the second-level value is added, because the constructor that CREATOR uses already
        // passes first-level 1.
        mFilter.addSecondLevelFilter(1, filter);

    }

    private boolean hasPkgFilter(int filter) {
        return mFilter.hasSecondLevelFilter(1, filter);
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {

            // Application info is written only when first-level 2 is set, whatever the package
            // bits say.
            if (mFilter.hasFirstLevelFilter(2)) {
                UDTApplicationInfo appInfo = getUDTApplicationInfo();
                if (appInfo != null) {
                    jsonObject.put(KEY_APPLICATION_INFO, appInfo.toJSONObject());
                }
            }

            if (mFilter.hasFirstLevelFilter(1)) {
                // pkgName and verName are skipped while null even if their bit is set, whereas
                // numeric fields are written even when 0.
                if (hasPkgFilter(1) && getPackageName() != null) {
                    jsonObject.put(KEY_PACKAGE_NAME, getPackageName());
                }

                if (hasPkgFilter(2)) {
                    jsonObject.put(KEY_VERSION_CODE, getVersionCode());
                }

                if (hasPkgFilter(4) && getVersionName() != null) {
                    jsonObject.put(KEY_VERSION_NAME, getVersionName());
                }

                if (hasPkgFilter(8)) {
                    jsonObject.put(KEY_FIRST_INSTALL_TIME, getFirstInstallTime());
                }

                if (hasPkgFilter(16)) {
                    jsonObject.put(KEY_LAST_UPDATE_TIME, getLastUpdateTime());
                }

                // cacheBytes carries the total. For example, cacheSize 100 and externalCacheSize
                // 20 give cacheBytes 120 and exCacheBytes 20. CREATOR subtracts exCacheBytes from
                // cacheBytes to get cacheSize back.
                if (hasPkgFilter(32)) {
                    jsonObject.put(KEY_CACHE_SIZE, getTotalCacheSize());
                }

                if (hasPkgFilter(64)) {
                    jsonObject.put(KEY_CODE_SIZE, getTotalCodeSize());
                }

                if (hasPkgFilter(128)) {
                    jsonObject.put(KEY_DATA_SIZE, getTotalDataSize());
                }

                // External sizes are written on their own, so a reader can subtract them from the
                // totals above.
                if (hasPkgFilter(256)) {
                    jsonObject.put(KEY_EX_CACHE_SIZE, getExternalCacheSize());
                }

                if (hasPkgFilter(512)) {
                    jsonObject.put(KEY_EX_CODE_SIZE, getExternalCodeSize());
                }

                if (hasPkgFilter(1024)) {
                    jsonObject.put(KEY_EX_DATA_SIZE, getExternalDataSize());
                }
            }
        } catch (JSONException e) {
            // On a JSONException the keys put so far are kept and the partly filled object is
            // returned.
            e.printStackTrace();
        }

        return jsonObject;
    }
}
