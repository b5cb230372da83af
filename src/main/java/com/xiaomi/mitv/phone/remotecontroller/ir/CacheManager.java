/*
 * Provides cached JSON lists of device types, brands and channels through up to three shared
 * instances, one per storage type. getCache picks the file-backed, DB or assets instance and
 * creates each once with the application context. File-backed instances read and write through
 * FileCacheUtil. The assets instance only reads bundled files under CACHE/<deviceKey>. Every cache
 * key ends with deviceKey. Building the file-backed instance wipes the file cache when the stored
 * cache version is below the app's version code, and then records the new version, so this happens
 * once per upgrade.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.ir.adapter.BrandListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKBrandResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.FileCacheUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.JsonUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;

import java.util.Collections;

import org.json.JSONObject;

public final class CacheManager {
    public static final String FILE_CACHE = "FILE_CACHE";
    public static final String DB_CACHE = "DB_CACHE";
    public static final String ASSETS = "ASSETS";
    public static final String CACHE = "CACHE";
    public static final String DEVICE_TYPE_LIST = "DEVICE_TYPE_LIST";
    public static final String BRAND_LIST = "BRAND_LIST";
    public static final String CHANNEL_LIST = "CHANNEL_LIST";
    private static final String TAG = "RCCacheManager";
    private static CacheManager instance = null;
    private static CacheManager dbInstance = null;
    private static CacheManager assetsInstance;
    /**
     * Shared by all instances and set when a FILE_CACHE or ASSETS instance is built; the methods
     * below call FileCacheUtil statically rather than through this field.
     */
    private static FileCacheUtil fileCache = null;
    /*
     * 设备类型列表缓存key
     */
    public String deviceTypeCacheKey;
    /*
     * 品牌列表缓存key
     */
    public String brandCacheKey;
    /*
     * 频道列表缓存key
     */
    public String channelCacheKey;
    /**
     * Resolved once at construction and appended to every cache key, so an existing instance keeps
     * the value it started with.
     */
    private String deviceKey;
    private Context context;
    public String cacheType;

    private CacheManager(Context context) {
        this(context, FILE_CACHE);
    }

    /**
     * Keys get the deviceKey suffix: if resolveCountry returns "US", brandCacheKey becomes
     * "BRAND_LIST_US", and a brand list for keyId 5 is then saved as "BRAND_LIST_US_5".
     */
    private CacheManager(Context context, String cacheType) {
        this.context = context;
        this.cacheType = cacheType;
        this.deviceKey = AppConfig.resolveCountry();
        this.deviceTypeCacheKey = DEVICE_TYPE_LIST + "_" + deviceKey;
        this.brandCacheKey = BRAND_LIST + "_" + deviceKey;
        this.channelCacheKey = CHANNEL_LIST + "_" + deviceKey;
        // DB_CACHE instances never touch FileCacheUtil, and every getter and writer in this class
        // returns null or does nothing for them.
        if (cacheType.equals(FILE_CACHE) || cacheType.equals(ASSETS)) {
            fileCache = FileCacheUtil.getInstance(this.context);
        }
		/*
		 * 版本号变化时，清理之前过期的缓存
		 */
        if (NetworkUtils2.getCacheVersion(context) < AppConfig.getVersionCode()) {
            // Only the file-backed instance clears the cache and saves the version, so building a
            // DB or assets instance first does not mark stale files as current.
            if (this.cacheType == FILE_CACHE) {
                FileCacheUtil.clear();
                NetworkUtils2.saveCacheVersion(context, AppConfig.getVersionCode());
            }
        }
    }

    /**
     * Lazily creates the file-backed singleton, and stores the application context instead of the
     * caller's context.
     */
    private synchronized static CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The type is matched case-insensitively; any value other than DB_CACHE or ASSETS, including
     * unknown strings, gets the file-backed instance. The class-level lock ensures each instance
     * is created only once.
     */
    public static synchronized CacheManager getCache(Context context, String cacheType) {
        CacheManager cacheManager;
        if (cacheType.equalsIgnoreCase(DB_CACHE)) {
            if (dbInstance == null) {
                dbInstance = new CacheManager(context.getApplicationContext(), DB_CACHE);
            }
            cacheManager = dbInstance;
        } else if (cacheType.equalsIgnoreCase(ASSETS)) {
            if (assetsInstance == null) {
                assetsInstance = new CacheManager(context.getApplicationContext(), ASSETS);
            }
            cacheManager = assetsInstance;
        } else {
            cacheManager = CacheManager.getInstance(context);
        }
        return cacheManager;
    }

    /**
     * Dispatches on the list name rather than the storage type; keyId is ignored for device types,
     * and unknown names yield null.
     */
    private JSONObject readCache(String cacheType, String keyId) {
        JSONObject jsonObject = null;
        switch (cacheType) {
            case DEVICE_TYPE_LIST:
                jsonObject = getDeviceTypeList();
                break;
            case BRAND_LIST:
                jsonObject = getBrandList(keyId);
                break;
            case CHANNEL_LIST:
                jsonObject = getChannelList(keyId);
                break;
            default:
                break;
        }
        return jsonObject;
    }

    /**
     * Same dispatch as readCache; an unknown list name writes nothing.
     */
    private void writeCache(String cacheType, String keyId, JSONObject jsonObject) {
        switch (cacheType) {
            case DEVICE_TYPE_LIST:
                writeDeviceTypeList(jsonObject);
                break;
            case BRAND_LIST:
                writeBrandList(keyId, jsonObject);
                break;
            case CHANNEL_LIST:
                writeChannelList(keyId, jsonObject);
                break;
            default:
                break;
        }
    }

    /**
     * Parses the JSON into DKBrandResponse and sorts its data with BrandComparator before
     * serializing it again, so the stored list is already in display order. The lock on the
     * BRAND_LIST constant is shared with getBrandList, so a read never overlaps a write.
     */
    private void writeBrandList(String keyId, JSONObject json) {
        synchronized (BRAND_LIST) {
            if (cacheType.equals(FILE_CACHE)) {
                DKBrandResponse br = BaseResponse.parseResponse(json.toString(),
                        DKBrandResponse.class);
                Collections.sort(br.data, new BrandListAdapter.BrandComparator());
                FileCacheUtil.save(JsonUtils.toJsonString(br),
                        brandCacheKey + "_" + keyId);
            }
        }
    }

    /**
     * Stores the JSON unchanged under a single key per deviceKey.
     */
    private void writeDeviceTypeList(JSONObject json) {
        synchronized (DEVICE_TYPE_LIST) {
            if (cacheType.equals(FILE_CACHE)) {
                FileCacheUtil.save(json.toString(), deviceTypeCacheKey);
            }
        }
    }

    /**
     * Clears the whole file cache, and only when called on the file-backed instance.
     */
    private void clearFileCache() {
        if (cacheType == FILE_CACHE) {
            FileCacheUtil.clear();
        }
    }

    /**
     * Channel lists are stored per keyId, under channelCacheKey_keyId.
     */
    private void writeChannelList(String keyId, JSONObject json) {
        synchronized (CHANNEL_LIST) {
            if (cacheType.equals(FILE_CACHE)) {
                FileCacheUtil.save(json.toString(), channelCacheKey + "_" + keyId);
            }
        }
    }

    /**
     * The file instance loads the saved key; the assets instance reads CACHE/<deviceKey> with an
     * empty third argument; a DB instance returns null.
     */
    public final JSONObject getDeviceTypeList() {
        JSONObject json = null;
        synchronized (DEVICE_TYPE_LIST) {
            if (cacheType.equals(FILE_CACHE)) {
                json = FileCacheUtil.load(deviceTypeCacheKey);
            } else if (cacheType.equals(ASSETS)) {
                json = FileCacheUtil.loadAsset(CACHE + "/" + deviceKey, deviceTypeCacheKey, "");
            }
        }
        return json;
    }

    /**
     * For assets, keyId is passed as a separate argument instead of being appended to the key as
     * in the file path.
     */
    public final JSONObject getBrandList(String keyId) {
        JSONObject json = null;
        synchronized (BRAND_LIST) {
            if (cacheType.equals(FILE_CACHE)) {
                json = FileCacheUtil.load(brandCacheKey + "_" + keyId);
            } else if (cacheType.equals(ASSETS)) {
                json = FileCacheUtil.loadAsset(CACHE + "/" + deviceKey, brandCacheKey, keyId);
            }
        }
        return json;
    }

    /**
     * Channel lists are read only from the file cache; assets and DB instances return null.
     */
    public final JSONObject getChannelList(String keyId) {
        JSONObject json = null;
        synchronized (CHANNEL_LIST) {
            if (cacheType.equals(FILE_CACHE)) {
                json = FileCacheUtil.load(channelCacheKey + "_" + keyId);
            }
        }
        return json;
    }
}
