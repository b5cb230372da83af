/*
 * Keeps the app's remote configuration and the state of the connected TV in one shared instance,
 * created on first use. initConfig requests a JSON config from a server once, and parseConfig
 * reads its entries into fields and preferences, then tells the config listeners, which are held
 * weakly. refreshState detects a change of connected TV by address and notifies the device
 * listeners. checkVersion then asks the TV for its version to decide whether to fetch its
 * Bluetooth MAC and VIP status through the two callback classes. checkMilinkNotify and
 * showPushNotification use intervals and timestamps kept in the deviceNotify preferences to decide
 * whether to post a media push or a reminder notification.
 */
package com.xiaomi.mitv.phone.assistant;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.xiaomi.mitv.http.HttpRequest;
import com.xiaomi.mitv.http.NetExecutor;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.social.ResultCallback;
import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.assistant.request.HttpClientHolder;
import com.xiaomi.mitv.phone.assistant.request.SocialCheckCallback;
import com.xiaomi.mitv.phone.assistant.request.TVRequest;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.phone.remotecontroller.notification.NotificationHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AssistantConfig {
    private static final String EPG_CHANNEL_SORT_KEY = "epg_channel_sort";
    private static final String MISHOP_BANNER_KEY = "mishop_banner";
    private static final String PREFS_NAME = "deviceNotify";
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int STATE_UNKNOWN = -1;
    private static final String TAG = "AssistantDelegate";
    private static final String VIDEO_THIRDPARTY_KEY = "video_thirdparty";
    private static AssistantConfig instance;
    /**
     * Static gate for initConfig: it becomes true once a load was started, or skipped outside the
     * mainland region. resetAndNotify or notifyBoundListeners sets it back to false, which lets
     * the next initConfig call request the config again.
     */
    public static boolean configLoading = false;
    public boolean appSearchDbEnabled = true;
    public boolean appSearchSfEnabled = true;
    public boolean appSearchEnabled = true;
    public String deviceId;
    /**
     * TV software version from the last successful getVersion reply; it stays 0 until then, or
     * when the reply lacks it, and 0 keeps both follow-up fetches in checkVersion off.
     */
    public int version = 0;
    /**
     * Starts at -1, the same value as STATE_UNKNOWN. VipStatusCallback sets it to 1 for a reply
     * with isVip 1 and to 0 for any other parsed reply.
     */
    public int vipStatus = -1;
    /**
     * Address of the TV that refreshState last saw; null makes the next refreshState treat the
     * device as changed, and checkVersion's error path relies on that.
     */
    public String lastDeviceId = null;
    public String searchSource;
    /**
     * Set from search_allsrc: true only when canSearch is non-zero and searchSrc is non-empty.
     */
    boolean searchAllEnabled = false;
    public boolean showSearchInDetail = false;
    public boolean adVisible = true;
    /**
     * Default used until an ad_config entry supplies close_duration.
     */
    public int adCloseDuration = 30;
    /**
     * Held weakly so a listener can be garbage-collected without unregistering; cleared references
     * stay in the list and are skipped when notifying.
     */
    private List<WeakReference<DeviceStateListener>> deviceStateListeners = new ArrayList<>();

    public interface ConfigChangeListener {
        void onConfigChanged();
    }

    public interface DeviceStateListener {
        void onDeviceStateChanged();
    }

    /** Told when the connected TV changes (ids are the TVs' addresses). */
    public interface IAssistantConfig {
        void onDeviceChanged(String oldDevice, String oldName, String newDevice, String name);
    }

    private static final String SEARCH_ALL_SOURCE_KEY = "search_allsrc";

    int mishopCount;
    /**
     * Filled from the mishop_banner entry; parseConfig shows how count and order combine.
     */
    ArrayList<Integer> mishopOrder;

    private static final String KEY_TIME = "time";
    private static final String KEY_MEDIA_NOTIFY_TIME = "mediaNotifyTime";
    /**
     * Seconds since the epoch of the last reminder. -1 means not yet loaded, so checkMilinkNotify
     * reads KEY_TIME from preferences once and then keeps the value in memory.
     */
    public static long lastNotifyTime = -1;
    private static final String KEY_CHECK_INTERVAL = "milink_check_interval";
    private static final String KEY_LAST_USE_INTERVAL = "milink_last_use_interval";
    private static final String KEY_DEV_LAST_USE = "milink_dev_last_use";
    private static final long ONE_DAY_SECONDS = 86400;
    private static final int DEFAULT_CHECK_INTERVAL = 5;
    private static final int DEFAULT_LAST_USE_INTERVAL = 15;
    /**
     * Raw push_media_* values keyed by id. Being a TreeMap, showPushNotification tries them in key
     * order. It is null before the first loadConfigFromServer and recreated by each one.
     */
    public TreeMap<String, String> pushMessages;
    private static final String KEY_RC_SLOGAN = "rc_slogan";
    private static final String PREFIX_PUSH_MEDIA = "push_media_";
    public String slogan;
    private static final String KEY_APP_SEARCH = "app_search";
    private static final String KEY_AD_CONFIG = "ad_config";
    /**
     * Third-party name to index, from video_thirdparty; a later load overwrites the names it
     * contains again and keeps the others.
     */
    HashMap<String, Integer> thirdpartyIndexMap = new HashMap<>();

    public List<WeakReference<ConfigChangeListener>> configListeners = new ArrayList<>();
    /**
     * Held by strong references, unlike the two weakly held listener lists.
     */
    private final List<IAssistantConfig> deviceChangeListeners = new ArrayList<>();
    /** The mac of the TV the Wi-Fi remote screen shows, null when none. */
    public String currentMac;

    private AssistantConfig() {
    }

    /**
     * Tells every device-state listener still alive, then reopens the initConfig gate so the
     * config can be loaded again after the device change.
     */
    private void resetAndNotify() {
        for (WeakReference<DeviceStateListener> weak : this.deviceStateListeners) {
            DeviceStateListener listener = weak.get();
            if (listener != null) {
                listener.onDeviceStateChanged();
            }
        }
        configLoading = false;
    }

    /**
     * Only an empty filter or "all" counts as a match, so showPushNotification treats any other
     * filter as not matching.
     */
    private static boolean isAllFilter(String jsonString) {
        return jsonString.isEmpty() || jsonString.equals("all");
    }

    /**
     * Creates the single instance on the first call, with no locking.
     */
    public static AssistantConfig getInstance() {
        if (instance == null) {
            instance = new AssistantConfig();
        }
        return instance;
    }

    /**
     * Stores milliseconds; checkMilinkNotify divides by 1000 before comparing with seconds, and a
     * stored 0 (never marked) suppresses the reminder.
     */
    public static void markDeviceUsed() {
        long milliseconds = System.currentTimeMillis();

        SharedPreferences.Editor editor = XMRCApplication.getInstance().getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putLong(KEY_DEV_LAST_USE, milliseconds);
        editor.apply();
    }

    // The remote configuration is requested only once, and only in the mainland region.
    public void initConfig() {
        if (!configLoading) {
            if (AppConfig.isMainlandChinaRegion()) {
                loadConfigFromServer();
            }
            // Set even outside the mainland region, so no later call requests the config until the
            // gate is reopened.
            configLoading = true;
        }
    }

    private void loadConfigFromServer() {
        // Replaces the earlier push messages before the reply arrives, so parsing this load's
        // reply only adds its own entries.
        this.pushMessages = new TreeMap<>();
        XMRCApplication application = XMRCApplication.getInstance();
        ResultConsumer consumer = new ResultConsumer(this);
        HttpRequest request = new HttpRequest.Builder("config-host.example", "/config").build();
        // Allows up to three retries; the string reply is handed to a ResultConsumer built on this
        // instance.
        new NetExecutor(application, request, HttpClientHolder.getClient()).setRetryCount(3).asString().loadAsync(consumer);
    }

    private void addConfigListener(ConfigChangeListener listener) {
        this.configListeners.add(new WeakReference<>(listener));
    }

    public void addConfigListener(IAssistantConfig listener) {
        this.deviceChangeListeners.add(listener);
    }

    /**
     * Compares the connected TV's address with the last one seen. With no TV both are null, so the
     * test passes on every call: listeners fire each time, while checkVersion returns at once for
     * the empty id. Listeners always receive null for both names. Installed apps and the
     * connection type are refreshed on every call, whether or not the device changed.
     */
    public void refreshState() {
        AssistantConfig.getInstance();
        String curDeviceId = getCurrentDeviceId();
        if (this.lastDeviceId == null || !this.lastDeviceId.equals(curDeviceId)) {
            String oldDeviceId = this.lastDeviceId;
            this.lastDeviceId = curDeviceId;
            for (IAssistantConfig listener : this.deviceChangeListeners) {
                listener.onDeviceChanged(oldDeviceId, null, curDeviceId, null);
            }
            resetAndNotify();
            // retry true lets one failed version request be tried once more.
            checkVersion(true, curDeviceId);
        }
        AppLocalManager.getInstance().refreshInstalled(false);
        AppLocalManager.getInstance();
        AppLocalManager.clearCurrentCache();
        AssistantConfig.getInstance();
        ParcelDeviceData cd = AirkanManager.getInstance().getConnectedDevice();
        if (cd != null) {
            VideoUtil.setConnectionType(cd.connectionType);
        }
    }

    /**
     * Address of the connected TV, or null when none; this address serves as the device id used
     * throughout the class.
     */
    public static String getCurrentDeviceId() {
        ParcelDeviceData device = AirkanManager.getInstance().getConnectedDevice();
        return device != null ? device.address : null;
    }

    /**
     * Does nothing for a null or empty id. The deviceId argument is reused only for the retry; the
     * checkSocial request goes to whichever TV is connected when the error arrives.
     */
    public final void checkVersion(final boolean retry, final String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            TVRequest.getProvider().getVersion().subscribe(new ResultCallback() {
                @Override
                public final void onError(int code, String msg) {
                    new StringBuilder("failed code:").append(code).append(",msg:").append(msg);
                    // Clearing lastDeviceId makes the next refreshState treat the same TV as new
                    // and ask for its version again.
                    AssistantConfig.this.lastDeviceId = null;
                    String curDeviceId = AssistantConfig.getInstance().getCurrentDeviceId();
                    if (curDeviceId != null) {
                        // Plain HTTP to port 6095 at the TV's address, with action=checkSocial;
                        // the reply goes to SocialCheckCallback.
                        HttpRequest request = new HttpRequest.Builder(curDeviceId, "/controller").schemeAndPort(HttpRequest.Scheme.HTTP, 6095).build();
                        request.addParam("action", "checkSocial");
                        new NetExecutor(XMRCApplication.getInstance().getApplicationContext(), request).asString().loadAsync(SocialCheckCallback.getInstance());
                    }
                    if (retry) {
                        // Passing retry false ends the chain after this second attempt.
                        AssistantConfig.this.checkVersion(false, deviceId);
                    }
                }

                @Override
                public final void onSuccess(String result, byte[] data) {
                    JsonBuilder jbuilder = new JsonBuilder(result);
                    JSONObject response = jbuilder.toJsonObject();
                    // optInt gives 0 when version is missing, so neither fetch runs. Example:
                    // version 33 fetches only the Bluetooth MAC, and version 37 fetches both.
                    AssistantConfig.this.version = response.optInt("version");
                    if (AssistantConfig.this.version > 32) {
                        AssistantConfig.this.fetchBluetoothMac();
                    }
                    if (AssistantConfig.this.version > 36) {
                        AssistantConfig.this.fetchAccountVip();
                    }
                }
            });
        }
    }

    /**
     * Requires version 32 or more and a connected TV with a deviceId. It looks up the stored
     * device record by the TV's token and asks the TV for its Bluetooth MAC only when the record
     * has none yet. BluetoothMacCallback saves the answer under the same token.
     */
    public void fetchBluetoothMac() {
        final ParcelDeviceData cd = AirkanManager.getInstance().getConnectedDevice();
        if (this.version < 32 || cd == null || cd.deviceId == null) {
            return;
        }

        final String deviceId = cd.token; // the MAC its service record carries, under which the phone keeps the TV
        final String version = cd.appVersion;

        DeviceInfo deviceInfo = DeviceModelManager.getInstance().getMilinkDeviceInfo(deviceId);
        if (deviceInfo != null) {
            // Copies the TV's reported app version onto the stored record when the record's value
            // is empty or different.
            if (deviceInfo.tvVersion == null || deviceInfo.tvVersion.isEmpty() || !deviceInfo.tvVersion.equals(version)) {
                deviceInfo.tvVersion = version;
            }
            if (deviceInfo.btMac == null || deviceInfo.btMac.isEmpty()) {
                TVRequest.getProvider().getBluetoothMac().subscribe(new BluetoothMacCallback(this, deviceId));
            }
        }
    }

    /**
     * VipStatusCallback writes the answer into vipStatus.
     */
    private void fetchAccountVip() {
        TVRequest.getProvider().getAccount().subscribe(new VipStatusCallback(this));
    }

    /**
     * Reads the reply's data array, in which each element has an id and a value, and dispatches on
     * the id. Most values are JSON encoded as a string and parsed a second time. Any exception
     * stops the loop, so entries after a bad one are skipped, yet the config listeners are still
     * told at the end.
     */
    void parseConfig(Result result) {
        JSONObject config;
        int i;
        String type;
        String value;
        int interval;
        int j;
        try {
            config = new JSONObject((String) result.getValue());
            JSONArray array = config.getJSONArray("data");
            i = 0;
            while (i < array.length()) {
                JSONObject o = array.getJSONObject(i);
                type = o.getString("id");
                if (type.equals(KEY_CHECK_INTERVAL)) {
                    // Interval in days, default 5, saved to preferences for checkMilinkNotify.
                    interval = o.optInt("value", DEFAULT_CHECK_INTERVAL);
                    AssistantConfig.getInstance();
                    saveCheckInterval(interval);
                } else if (type.equals(KEY_LAST_USE_INTERVAL)) {
                    // Allowed days without use, default 15, saved for checkMilinkNotify.
                    interval = o.optInt("value", DEFAULT_LAST_USE_INTERVAL);
                    AssistantConfig.getInstance();
                    saveLastUseInterval(interval);
                } else if (type.equals(KEY_RC_SLOGAN)) {
                    // If the entry has no value, the slogan becomes the literal key name.
                    this.slogan = o.optString("value", KEY_RC_SLOGAN);
                } else if (type.startsWith(PREFIX_PUSH_MEDIA)) {
                    value = o.optString("value", "");
                    this.pushMessages.put(type, value);
                } else if (type.equals(KEY_APP_SEARCH)) {
                    String mongoStr = o.optString("value");
                    int dbKernel;
                    int airKernel;
                    // An empty value leaves all three flags as they were. Example: {"db":2,"sf":1}
                    // turns on db, sf and app search, since 0 < 1 <= 2; {"db":1,"sf":2} keeps db
                    // and sf on but turns app search off.
                    if (mongoStr != null && mongoStr.length() > 0) {
                        JSONObject jObj = new JSONObject(mongoStr);
                        dbKernel = jObj.optInt("db", 2);
                        airKernel = jObj.optInt("sf", 1);
                        this.appSearchDbEnabled = dbKernel > 0;
                        this.appSearchSfEnabled = airKernel > 0;
                        this.appSearchEnabled = airKernel > 0 && airKernel <= dbKernel;
                    }

                } else if (type.equals(SEARCH_ALL_SOURCE_KEY)) {
                    String mongoStr = o.optString("value");
                    if (mongoStr != null && mongoStr.length() > 0) {
                        JSONObject jObj = new JSONObject(mongoStr);
                        int whetherSearchInTencentHttp = jObj.optInt("canSearch", 0);
                        this.searchSource = jObj.optString("searchSrc");
                        // Search-all needs both a non-zero canSearch and a non-empty searchSrc;
                        // showInDetail is read independently.
                        this.searchAllEnabled = whetherSearchInTencentHttp != 0 && this.searchSource != null && this.searchSource.length() > 0;
                        this.showSearchInDetail = jObj.optInt("showInDetail", 0) != 0;
                    }

                } else if (type.equals(VIDEO_THIRDPARTY_KEY)) {
                    String indexStr = o.optString("value");
                    if (indexStr != null && indexStr.length() > 0) {
                        JSONArray jArray = new JSONArray(indexStr);
                        if (jArray.length() > 0) {
                            // Entries without a name are skipped; a missing index becomes 0.
                            for (int m = 0; m < jArray.length(); m++) {
                                JSONObject jObj = jArray.getJSONObject(m);
                                String name = jObj.optString("name");
                                int index = jObj.optInt("index");
                                if (name != null && name.length() > 0) {
                                    this.thirdpartyIndexMap.put(name, index);
                                    new StringBuilder("name = ").append(name).append(", index = ").append(index);
                                }
                            }
                        }
                    }
                } else if (type.equals(MISHOP_BANNER_KEY)) {
                    String mishop = o.optString("value");
                    if (mishop != null && mishop.length() > 0) {
                        JSONObject mishopJson = new JSONObject(mishop);
                        JSONArray orderArray = mishopJson.optJSONArray("order");
                        // Without an order array, nothing changes. Otherwise the list is rebuilt:
                        // if count exceeds the order's length the order is ignored and 0 to
                        // count-1 is used, else the first count entries of the order are taken.
                        // Example: count 5 with [3,1] gives [0,1,2,3,4]; count 2 with [3,1,4]
                        // gives [3,1]; count 0 gives an empty list.
                        if (orderArray != null) {
                            this.mishopOrder = new ArrayList<>();
                            this.mishopCount = mishopJson.optInt("count", 0);
                            if (this.mishopCount > 0) {
                                if (this.mishopCount > orderArray.length()) {
                                    for (j = 0; j < this.mishopCount; j++) {
                                        this.mishopOrder.add(Integer.valueOf(j));
                                    }
                                } else {
                                    for (j = 0; j < orderArray.length() && j < this.mishopCount; j++) {
                                        this.mishopOrder.add(Integer.valueOf(orderArray.getInt(j)));
                                    }
                                }
                            }
                        }
                    }
                } else if (type.equals(EPG_CHANNEL_SORT_KEY)) {
                    String channelOrder = o.optString("value");
                    if (channelOrder != null && channelOrder.length() > 0) {
                        JSONArray channelArray = new JSONArray(channelOrder);
                        ArrayList<String> order = new ArrayList<>();
                        for (j = 0; j < channelArray.length(); j++) {
                            order.add(channelArray.getString(j));
                        }
                        // Hands the channel names to ChannelManager in the order the server gave
                        // them.
                        ChannelManager.setChannelOrder(order);
                    }
                } else if (type.equals(KEY_AD_CONFIG)) {
                    String adStr = o.optString("value");
                    if (adStr != null && adStr.length() > 0) {
                        JSONObject adJson = new JSONObject(adStr);
                        // getBoolean and getInt throw when a field is missing, which ends the
                        // parsing of every remaining entry through the catch below.
                        this.adVisible = adJson.getBoolean("visibility");
                        this.adCloseDuration = adJson.getInt("close_duration");
                        new StringBuilder("mIsAdVisible = ").append(this.adVisible).append("closeDuration = ").append(this.adCloseDuration);
                    }
                }
                i++;
            }
        } catch (Exception except) {
            except.printStackTrace();
        }
        new StringBuilder("tvmore mConfigChangeListener size = ").append(this.configListeners.size());
        // Runs even after a parse failure, so listeners may see only part of the new config
        // applied.
        for (WeakReference<ConfigChangeListener> weak : this.configListeners) {
            ConfigChangeListener listener = weak.get();
            if (listener != null) {
                listener.onConfigChanged();
            }
        }
    }

    /**
     * Same effect as resetAndNotify: tells the device-state listeners that are still alive and
     * reopens the initConfig gate.
     */
    private void notifyBoundListeners() {
        for (WeakReference<DeviceStateListener> weak : this.deviceStateListeners) {
            DeviceStateListener listener = weak.get();
            if (listener != null) {
                listener.onDeviceStateChanged();
            }
        }
        configLoading = false;
    }

    /**
     * Posts a reminder only in the mainland region, on network type 1, with at least one milink
     * and one online device. It also requires that showPushNotification posted no media push,
     * since a posted push takes the place of the reminder for this call.
     */
    private void checkMilinkNotify(List<RemoteDevice> milinks, List<RemoteDevice> onlines) {
        new StringBuilder("milink devices: ").append(milinks.size());
        new StringBuilder("online devices: ").append(onlines.size());
        if (!(!AppConfig.isMainlandChinaRegion() || NetworkUtils2.getNetworkType(XMRCApplication.getInstance()) != 1 || milinks.size() == 0 || onlines.size() == 0 || showPushNotification(onlines))) {
            int interval = XMRCApplication.getInstance().getSharedPreferences(PREFS_NAME, 0).getInt(KEY_CHECK_INTERVAL, DEFAULT_CHECK_INTERVAL);
            int lastUseInterval = XMRCApplication.getInstance().getSharedPreferences(PREFS_NAME, 0).getInt(KEY_LAST_USE_INTERVAL, DEFAULT_LAST_USE_INTERVAL);
            // A check interval of 0 or less turns reminders off entirely.
            if (interval > 0) {
                long currentTime = System.currentTimeMillis() / 1000;
                if (lastNotifyTime < 0) {
                    lastNotifyTime = XMRCApplication.getInstance().getSharedPreferences(PREFS_NAME, 0).getLong(KEY_TIME, 0);
                }
                // Intervals are in days and times in seconds. Example: with the default 5, at
                // least 432000 seconds must pass since the last reminder; with the default 15, the
                // device must have gone unused for more than 1296000 seconds.
                if (((long) interval) * ONE_DAY_SECONDS <= currentTime - lastNotifyTime) {
                    long devLastUse = XMRCApplication.getInstance().getSharedPreferences(PREFS_NAME, 0).getLong(KEY_DEV_LAST_USE, 0) / 1000;
                    RemoteDevice device = onlines.get(0);
                    // A devLastUse of 0 means markDeviceUsed never ran, so no reminder is shown.
                    if (devLastUse != 0 && ((long) lastUseInterval) * ONE_DAY_SECONDS < currentTime - devLastUse) {
                        Analytics2.uploadData("notify_old_user");
                        lastNotifyTime = currentTime;
                        // The time is stored before both notifications are shown so the next call
                        // waits a full interval; commit writes synchronously.
                        XMRCApplication.getInstance().getSharedPreferences(PREFS_NAME, 0).edit().putLong(KEY_TIME, currentTime).commit();
                        NotificationHelper.showReminder(XMRCApplication.getInstance());
                        NotificationHelper.showReminder(XMRCApplication.getInstance(), device);
                    }
                }
            }
        }
    }

    /**
     * Posts at most one media push and returns true when it did. An entry qualifies when its
     * expire time, parsed as yyyy-MM-dd HH:mm:ss in the default time zone, is in the future and
     * later than the expiry of the last push shown, its filter is empty or all, and it has both a
     * title and a desc. That expiry is then saved, so each later push must expire later still.
     */
    public final boolean showPushNotification(List<RemoteDevice> onlineDevices) {
        if (this.pushMessages != null && !this.pushMessages.isEmpty()) {
            long currentTime = System.currentTimeMillis() / 1000;
            long pushedTime = XMRCApplication.getInstance().getSharedPreferences(PREFS_NAME, 0).getLong(KEY_MEDIA_NOTIFY_TIME, 0);
            for (Map.Entry<String, String> msgEntry : this.pushMessages.entrySet()) {
                msgEntry.getKey();
                String value = msgEntry.getValue();
                // Any failure skips just this entry, whether a missing mitv_push_data object, an
                // unparsable date, or an empty device list.
                try {
                    JSONObject endObj = new JSONObject(value).optJSONObject("mitv_push_data");

                    String endDate = endObj.optString("expire");
                    String filter = endObj.optString("filter");
                    Long endTS = Long.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endDate).getTime() / 1000);

                    if (endTS > currentTime) {
                        if (endTS > pushedTime) {
                            boolean filterMatchDevice;

                            if (!isAllFilter(filter)) {
                                filterMatchDevice = false;
                            } else {
                                filterMatchDevice = true;
                            }
                            if (filterMatchDevice) {
                                // The notification is tied to the first online device.
                                RemoteDevice milink = onlineDevices.get(0);
                                String title = endObj.optString("title");
                                String desc = endObj.optString("desc");
                                if (!(title.isEmpty() || desc.isEmpty())) {
                                    NotificationHelper.showPush(XMRCApplication.getInstance(), milink, title, desc, value);
                                    XMRCApplication.getInstance().getSharedPreferences(PREFS_NAME, 0).edit().putLong(KEY_MEDIA_NOTIFY_TIME, endTS).commit();
                                    Analytics2.uploadData("notify_media");
                                    return true;
                                }
                            }
                        }
                    }
                } catch (Exception except) {
                    Log.e(TAG, "Failed to parse media push message");
                    except.printStackTrace();
                }
            }
            return false;
        }
        return false;
    }

    private static void saveLastUseInterval(int interval) {
        SharedPreferences.Editor editor = XMRCApplication.getInstance().getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putInt(KEY_LAST_USE_INTERVAL, interval);
        editor.apply();
    }

    private static void saveCheckInterval(int interval) {
        SharedPreferences.Editor editor = XMRCApplication.getInstance().getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putInt(KEY_CHECK_INTERVAL, interval);
        editor.apply();
    }

    private static int getLastUseInterval() {
        return XMRCApplication.getInstance().getSharedPreferences(PREFS_NAME, 0).getInt(KEY_LAST_USE_INTERVAL, DEFAULT_LAST_USE_INTERVAL);
    }

    private static int getCheckInterval() {
        return XMRCApplication.getInstance().getSharedPreferences(PREFS_NAME, 0).getInt(KEY_CHECK_INTERVAL, DEFAULT_CHECK_INTERVAL);
    }

    private static long getDevLastUse() {
        return XMRCApplication.getInstance().getSharedPreferences(PREFS_NAME, 0).getLong(KEY_DEV_LAST_USE, 0);
    }

    /**
     * Returns the connected device, or null when there is none.
     */
    public static ParcelDeviceData getMilinkDevice() {
        ParcelDeviceData airkanDevice = AirkanManager.getInstance().getConnectedDevice();
        if (airkanDevice == null) {
            return null;
        }
        return airkanDevice;
    }

    private int getVersion() {
        return this.version;
    }

    private int getVipStatus() {
        return this.vipStatus;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private String getDeviceId() {
        return this.deviceId;
    }

    private static void refreshDeviceState() {
        getInstance();
        ParcelDeviceData cd = AirkanManager.getInstance().getConnectedDevice();
        if (cd != null) {
            VideoUtil.setConnectionType(cd.connectionType);
        }
    }

    private static void refreshAppLocal() {
        AppLocalManager.getInstance().refreshInstalled(false);
        AppLocalManager.getInstance();
        AppLocalManager.clearCurrentCache();
    }

    /**
     * Like refreshState, but it neither notifies either listener list nor refreshes apps or the
     * connection type.
     */
    private void refreshDeviceIdState() {
        AssistantConfig.getInstance();
        String curDeviceId = getCurrentDeviceId();
        if (this.lastDeviceId == null || !this.lastDeviceId.equals(curDeviceId)) {
            this.lastDeviceId = curDeviceId;
            checkVersion(true, curDeviceId);
        }
    }

    private String getSlogan() {
        return this.slogan;
    }

    private String getSearchSource() {
        return this.searchSource;
    }

    private boolean isAppSearchSfEnabled() {
        return this.appSearchSfEnabled;
    }

    private boolean isAppSearchDbEnabled() {
        return this.appSearchDbEnabled;
    }

    private boolean isAppSearchEnabled() {
        return this.appSearchEnabled;
    }

    /**
     * True only when the detail flag is on and at least one of the db and sf app searches is
     * enabled.
     */
    private boolean isSearchInDetailVisible() {
        return this.showSearchInDetail && (this.appSearchDbEnabled || this.appSearchSfEnabled);
    }

    /**
     * name must not be null; the result is -1 for an empty or unknown name.
     */
    public final int getThirdpartyIndex(String name) {
        if (name.length() == 0 || !this.thirdpartyIndexMap.containsKey(name)) {
            return -1;
        }
        return ((Integer) this.thirdpartyIndexMap.get(name)).intValue();
    }

    private boolean isAdVisible() {
        return this.adVisible;
    }

    private int getAdCloseDuration() {
        return this.adCloseDuration;
    }

    /**
     * Held weakly, so the caller must keep its own reference for the listener to go on receiving
     * calls.
     */
    public final void addDeviceStateListener(DeviceStateListener listener) {
        this.deviceStateListeners.add(new WeakReference<>(listener));
    }

    /**
     * Needs search-all from the config plus at least one of the db and sf app searches.
     */
    public final boolean isSearchAllVisible() {
        return this.searchAllEnabled && (this.appSearchDbEnabled || this.appSearchSfEnabled);
    }

    private int getMishopCount() {
        return this.mishopCount;
    }

    private ArrayList<Integer> getMishopOrder() {
        return this.mishopOrder;
    }

    /**
     * When count is positive, the last mishop_banner parse put exactly count indexes into
     * mishopOrder.
     */
    private boolean hasMishopOrder() {
        return this.mishopCount > 0;
    }
}
