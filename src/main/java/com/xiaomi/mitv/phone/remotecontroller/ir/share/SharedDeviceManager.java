/*
 * Finds IR remotes shared near the user: it gets the phone's location, asks a cloud service for
 * remotes shared at that location and Wi-Fi BSSID, and converts the returned records into
 * RemoteDevice objects. There are two entry paths. checkShareOnNetwork sends results through the
 * default callback into DeviceModelManager's pending devices, while requestLocationShare delivers
 * them to a caller's callback. Adapter classes carry each asynchronous step back into the
 * package-private static handlers here. A private preferences file separately records which BSSIDs
 * were checked, which device keys were notified or clicked, and the last notify time.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceType;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SharedDeviceManager {
    private static final String KEY_CLICKED_MODEL_ID = "clicked_model_id";
    private static final String KEY_NOTIFIED_MODEL_ID = "notified_model_id";
    private static final String KEY_LAST_NOTIFY_TIME = "last_notify_time";
    private static final String KEY_CHECKED_BSSID_SET = "checked_bssid_set";

    /**
     * This is opened during class initialisation, so XMRCApplication.getInstance() must already
     * return the application before any member of this class is first used.
     */
    private static SharedPreferences prefs = XMRCApplication.getInstance().getSharedPreferences("shared_device_pref", Context.MODE_PRIVATE);
    private static final String TAG = "SharedRCDeviceManager";
    /**
     * Holds a weak reference to the callback of the latest requestLocationShare call. The success
     * path in onRequestedLocationResult reads it, and that handler clears it after every result.
     */
    static WeakReference<ShareResultCallback> pendingCallback;
    static ShareResultCallback defaultCallback = DefaultShareResultCallback.getInstance();
    /**
     * Becomes true when a requested location succeeds and false when it fails. Finishing the share
     * query does not change it.
     */
    static boolean sharing = false;


    public static boolean isSharing() {
        return sharing;
    }

    private static boolean isWifiConnected() {
        ConnectivityManager conman = (ConnectivityManager) XMRCApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conman.getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        return connected && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static boolean isBssidChecked(String bssid) {
        Set<String> checkedSet = prefs.getStringSet(KEY_CHECKED_BSSID_SET, new HashSet<String>());
        return checkedSet.contains(bssid);
    }

    static void deliverPendingDevices(List devices) {
        DeviceModelManager.getInstance().setPendingDevices(devices);
    }

    /**
     * When the IR feature is shown and the region is mainland China, this asks for a location and
     * lets LocationCallbackAdapter start a type-0 share query. Otherwise it delivers null straight
     * away as the pending devices.
     */
    private static void requestShareIfOnline() {
        if (AppConfig.isShowIrFunction() &&
                AppConfig.isMainlandChinaRegion()) {
            LocationHelper.getInstance().requestLocation(false, new LocationCallbackAdapter(0));
        } else {
            deliverPendingDevices(null);
        }
    }

    /**
     * Runs the default flow only for a non-empty BSSID that is not yet in the checked set. It does
     * not mark the BSSID itself, so repeated calls on the same network query again until
     * markBssidChecked is called.
     */
    public static void checkShareOnNetwork() {
        String bssid = NetworkUtils.getBssid();
        if (!TextUtils.isEmpty(bssid) &&
                !isBssidChecked(bssid)) {
            requestShareIfOnline();
        }
    }

    public static void clearCheckedBssids() {
        prefs.edit().remove(KEY_CHECKED_BSSID_SET).apply();
    }

    /**
     * Copies the stored set before adding, so the set returned by SharedPreferences is not changed
     * in place. The write happens even when the BSSID was already present.
     */
    public static void markBssidChecked(String bssid) {
        Set<String> checkedSet = new HashSet<>(prefs.getStringSet(KEY_CHECKED_BSSID_SET, new HashSet<String>()));
        if (!checkedSet.contains(bssid)) {
            checkedSet.add(bssid);
        }
        prefs.edit().putStringSet(KEY_CHECKED_BSSID_SET, checkedSet).apply();
    }

    public static void setLastNotifyTime(long time) {
        prefs.edit().putLong(KEY_LAST_NOTIFY_TIME, time).apply();
    }

    public static long getLastNotifyTime() {
        return prefs.getLong(KEY_LAST_NOTIFY_TIME, 0L);
    }

    /**
     * Adds each device's key and writes the merged set back through one editor. Duplicate keys are
     * absorbed by the set.
     */
    public static void markNotified(List<RemoteDevice> devices) {
        Set<String> notifiedSet = new HashSet<>(prefs.getStringSet(KEY_NOTIFIED_MODEL_ID, new HashSet<String>()));
        for (RemoteDevice device : devices) {
            String modelId = getDeviceKey(device);
            if (!notifiedSet.contains(modelId)) {
                notifiedSet.add(modelId);
            }
        }
        prefs.edit()
                .remove(KEY_NOTIFIED_MODEL_ID)
                .putStringSet(KEY_NOTIFIED_MODEL_ID, notifiedSet)
                .apply();
    }

    /**
     * Unlike markNotified, this writes only when the key is new.
     */
    public static void markClicked(RemoteDevice device) {
        Set<String> clickedSet = new HashSet<>(prefs.getStringSet(KEY_CLICKED_MODEL_ID, new HashSet<String>()));
        String modelId = getDeviceKey(device);
        if (!clickedSet.contains(modelId)) {
            clickedSet.add(modelId);
            prefs.edit()
                    .remove(KEY_CLICKED_MODEL_ID)
                    .putStringSet(KEY_CLICKED_MODEL_ID, clickedSet)
                    .apply();
        }
    }

    /**
     * Returns true when the key is absent, which includes the case where nothing has been stored
     * yet, since the default is an empty set.
     */
    public static boolean isUnnotified(RemoteDevice device) {
        String id = getDeviceKey(device);
        Set<String> notifiedSet = prefs.getStringSet(KEY_NOTIFIED_MODEL_ID, new HashSet<String>());
        return !notifiedSet.contains(id);
    }

    public static boolean isUnclicked(RemoteDevice device) {
        String id = getDeviceKey(device);
        Set<String> clickedSet = prefs.getStringSet(KEY_CLICKED_MODEL_ID, new HashSet<String>());
        return !clickedSet.contains(id);
    }

    /**
     * Builds the key used in the notified and clicked sets. For kinds 10000 and 10001 the key is
     * the device type number as text, and for other kinds it is the match id. Device info that is
     * not a MatchRecord yields null.
     */
    private static String getDeviceKey(RemoteDevice device) {
        DeviceType deviceInfo = device.device;
        String key = null;
        if (deviceInfo instanceof MatchRecord) {
            if (device.getKind() == 10001 || device.getKind() == 10000)
                key = String.valueOf(deviceInfo.getType());
            else key = ((MatchRecord) deviceInfo).getMatchId();
        } else {
            new StringBuilder("WRONG DEVICE INFO ").append(deviceInfo).append(" for device ").append(device.name);
        }
        return key;
    }

    /**
     * Starts a share driven by the caller, but only when the IR feature is shown, the domestic
     * build flag is set and a network is available. If any of these checks fails, nothing is
     * requested and the callback is never called.
     */
    public static void requestLocationShare(ShareResultCallback callback) {
        if (AppConfig.isShowIrFunction() &&
                AppConfig.isDomesticBuildFlag() &&
                NetworkUtils2.isNetworkAvailable(XMRCApplication.getInstance().getApplicationContext())) {
            // The callback is stored weakly here, while the adapter below holds it strongly.
            // onRequestedLocationResult uses this reference on success and the adapter's copy on
            // failure.
            pendingCallback = new WeakReference<>(callback);
            LocationHelper.getInstance().requestLocation(false,
                    new LocationResultAdapter(callback));
        }
    }

    /**
     * The cloud call takes latitude before longitude. When the cloud client is null, only an error
     * is logged and the callback is never invoked.
     */
    public static void shareRemoteAt(double longitude, double latitude, int deviceType, ShareResultCallback callback) {
        ShareRCManager shareRCManager = ShareRCManager.getInstance();
        String bssid = NetworkUtils.getBssid();
        ShareResultAdapter resultCallback = new ShareResultAdapter(callback);
        if (shareRCManager.mShareRCInCloud != null) {
            shareRCManager.mShareRCInCloud.queryShareRC(bssid, latitude, longitude, deviceType, resultCallback);
        } else {
            Log.e("ShareRCManager", "mShareRCInCloud is null");
        }
    }

    static void onLocationResult(int deviceType, Boolean isSucc, double longitude, double latitude) {
        new StringBuilder("getLocation isSuccess: ").append(isSucc).append(" ").append(longitude).append(" ").append(latitude);
        shareRemoteAt(longitude, latitude, deviceType, defaultCallback);
    }

    /**
     * On success, this sets sharing and queries with device type 1. On failure, it clears the flag
     * and reports null to the callback. pendingCallback is cleared in both cases.
     */
    static void onRequestedLocationResult(ShareResultCallback callback, Boolean isSucc, double longitude, double latitude) {
        if (isSucc) {
            sharing = true;
            shareRemoteAt(longitude, latitude, 1, pendingCallback.get());
        } else {
            sharing = false;
            callback.onResult(null);
        }
        pendingCallback = null;
    }

    /**
     * Does nothing for a null callback. Otherwise it calls back once with a list, which is empty
     * when resultList is null. Null records are skipped and use no id, so the records [A, null, B]
     * give A the id -101 and B the id -102.
     */
    static void onShareResult(ShareResultCallback callback, List resultList) {
        if (callback != null) {
            List<RemoteDevice> rcList = new ArrayList<>();
            if (resultList != null) {
                new StringBuilder("onShareRCResult: ").append(resultList.size());
                // shared devices get temporary negative ids, counting down from -101
                int i = -100;
                for (RemoteDevice.RemoteRecord record : (List<RemoteDevice.RemoteRecord>) resultList) {
                    new StringBuilder("onShareRCResult: ").append(record.name).append(" Dtype: ").append(record.deviceTypeId)
                            .append(" yellow: ").append(record.yellowPageId).append(" brand: ").append(record.brandName)
                            .append(" source: ").append(record.source);
                    RemoteDevice device = transformRemoteRecordToRemoteDevice(record);
                    if (device != null) {
                        device.remoteId = --i;
                        rcList.add(device);
                    }
                }
            }
            callback.onResult(rcList);
        }
    }

    private static RemoteDevice transformRemoteRecordToRemoteDevice(RemoteDevice.RemoteRecord record) {
        // Returns null only for a null record; every other record becomes a RemoteDevice built
        // from its name, the fixed value 104 and MatchRecord.fromRecord(record).
        if (record == null) return null;
        return new RemoteDevice(record.name, 104,
                MatchRecord.fromRecord(record));
    }

    public interface ShareResultCallback {
        void onResult(List<RemoteDevice> resultList);
    }
}
