/*
 * Holds the app's process-wide set of remotes in memory and keeps it in step with the local device
 * database, shared preferences and registered listeners. loadDevices fills the lists once: type
 * 100 rows go to milinkDevices and all others to devices. Selection, rooms, Wi-Fi discovery
 * merging and tag updates all build on that state, and most mutators write through
 * MyDeviceDbManager before calling every DeviceListener. Shared remotes wait in pendingDevices
 * while their IR codes are fetched one request at a time. A main-looper Handler relays room-change
 * notices and refresh runs, and static helpers start the controller activity for a remote and
 * manage home-screen shortcuts.
 */
package com.xiaomi.mitv.phone.remotecontroller.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.bluetooth.MiBtrcActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.MyDeviceDbManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.BoxDeviceType;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceType;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord.MatchSummary;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.event.AnalyticsRecord;
import com.xiaomi.mitv.phone.remotecontroller.event.DeviceStateEvent;
import com.xiaomi.mitv.phone.remotecontroller.event.ProgramViewEvent;
import com.xiaomi.mitv.phone.remotecontroller.event.ShareStateEvent;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.data.RemoteStatReporter;
import com.xiaomi.mitv.phone.remotecontroller.data.SwitchPanelCallback;
import com.xiaomi.mitv.phone.remotecontroller.event.program.ChannelNumber;
import com.xiaomi.mitv.phone.remotecontroller.event.program.DeviceStatus;
import com.xiaomi.mitv.phone.remotecontroller.event.shortcut.ShortcutCreated;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EPGHomePageV52;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKMatchLookup;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.ControlKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKRooms;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKUpgradeResponse;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote2.ZipMatchParser;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;
import com.xiaomi.mitv.phone.remotecontroller.ir.share.ShareRCManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;
import com.xiaomi.mitv.phone.remotecontroller.notification.NotificationHelper;
import com.xiaomi.mitv.phone.remotecontroller.peel.PeelManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.TaskPoster;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.JsonUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import miui.util.ShortcutUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeviceModelManager {

    private static final String TAG = "DeviceModelManager";
    /**
     * Upper bound on how many saved Wi-Fi devices mergeMilinkDevices lets auto-saving reach; the
     * trace there shows how the count is applied.
     */
    private static final int MAX_AUTO_SAVE_COUNT = 10;
    private static final int DEFAULT_FLAG = 1;

    /**
     * Reset to false on every selectDevice call and set again only in the non-India path, from the
     * selected record's isHdStb.
     */
    public boolean flagEnabled = false;
    /**
     * -1 means no selection. selectDevice falls back to -1 when the id does not resolve to an
     * accepted kind, and it saves the id as the last device only when asked to.
     */
    public int currentDeviceId;
    public RemoteDevice currentDevice;
    public String currentName;
    /**
     * Lineup of the selected set-top box remote, or "" otherwise. It is copied into every
     * ProgramViewEvent the channel-number methods send, and it is passed to the channel manager
     * when a selection is saved.
     */
    public String lineupId;
    /**
     * Saved remotes other than type 100, newest first because additions insert at index 0. Several
     * filters cast each entry's device to MatchRecord, so entries kept here are expected to carry
     * one.
     */
    public List<RemoteDevice> devices;
    /**
     * Saved type 100 entries whose device is a DeviceInfo. mergeMilinkDevices rebuilds this list
     * from discovery results, and the synchronized accessors read it under the instance lock.
     */
    private List<RemoteDevice> milinkDevices;
    /**
     * Latest discovery batch handed in by setMilinkDevices. It is kept by reference and cleared
     * after each merge.
     */
    private List<RemoteDevice> discoveredMilinkDevices;
    private List<RemoteDevice> recentDevices;
    private List<RemoteDevice> secondaryDevices;
    /**
     * True once loadDevices has read the database successfully. It gates both further loads and
     * the immediate merging of discovery results; the constructor replaces it with a fresh false
     * flag.
     */
    public static volatile AtomicBoolean loaded;
    /**
     * Remotes shown in the single room. The list is stored as remote ids under KEY_ROOM_INFO, and
     * it may hold null where a stored id no longer resolves to a saved remote.
     */
    public List<RemoteDevice> rooms;
    public DeviceSelectedListener deviceSelectedListener;
    public ChannelListener channelListener;
    /**
     * Added to buildDeviceJson's output only when PeelManager.isPeelInstalled() is true and this
     * string is non-empty.
     */
    public String peelInfo;

    public interface ChannelListener {
        void onChannelChanged(String channelName);
    }

    public interface DeviceSelectedListener {
        void onSelected(RemoteDevice device);
    }

    private static final String PREFS_ROOMS = "rooms_info";
    private static final String KEY_ROOM_INFO = "key_room_info";
    /**
     * Called on the caller's thread for device changes, and from the main-looper handler for room
     * changes; addListener skips duplicates.
     */
    List<DeviceListener> listeners;
    /**
     * Shared remotes waiting for IR data. setPendingDevices admits only share-level-0 records that
     * are not already saved. An entry leaves either by promotion into devices or by removal after
     * a failed fetch.
     */
    public List<RemoteDevice> pendingDevices;

    public interface DeviceListener {
        void onDevicesChanged();
        void onRoomsChanged();
    }

    private BroadcastReceiver channelReceiver;
    /**
     * Built once per instance and run on TaskPoster's executor each time MSG_REFRESH is handled.
     */
    Runnable refreshTask = ProgramFetchRunnable.create(this);
    /**
     * Message codes understood only by mHandler.
     */
    private final static int MSG_ROOMS_CHANGED = 90010;
    private final static int MSG_REFRESH = 90011;
    /**
     * Bound to the main looper, so onRoomsChanged always runs on the main thread, while
     * MSG_REFRESH only hands refreshTask to TaskPoster.execute. Both messages are sent with
     * sendEmptyMessage, so each send is handled.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MSG_ROOMS_CHANGED: {
                    for (DeviceListener listener : listeners) {
                        listener.onRoomsChanged();
                    }
                    break;
                }

                case MSG_REFRESH: {
                    TaskPoster.execute(refreshTask);
                    break;
                }
            }
        }
    };


    /**
     * Reached only through SingletonHolder. It starts with no selection (id -1, empty name) and
     * empty lists, builds the broadcast receiver that loadDevices registers later, and resets the
     * static loaded flag.
     */
    private DeviceModelManager() {
        currentDeviceId = -1;
        currentDevice = null;
        currentName = "";
        devices = new ArrayList<RemoteDevice>();
        milinkDevices = new ArrayList<RemoteDevice>();
        recentDevices = new ArrayList<RemoteDevice>();
        secondaryDevices = new ArrayList<RemoteDevice>();
        discoveredMilinkDevices = new ArrayList<RemoteDevice>();
        pendingDevices = new ArrayList<RemoteDevice>();
        channelReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.evlerio.airkan.remotecontroller.SEND_IR".equals(intent
                        .getAction())) {
                    try {
                        String data = intent.getStringExtra("data");
                        JSONObject json = new JSONObject(data);
                        String channel = json.optString("channel_number");
                        if (channel != null) {
                            sendChannelNumber(Integer.parseInt(channel), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        listeners = new ArrayList<DeviceListener>();
        loaded = new AtomicBoolean(false);
    }

    /**
     * Adds a type 99 remote built from a mi_brand MatchRecord when IR functions are shown, the
     * rcplugin preference preference_key_defaultmi_open is still true, and no type 99 entry
     * exists. removeDevice clears that preference when it removes a type 99 remote with updateWifi
     * set, so the default is not re-created on the next load.
     */
    private void ensureDefaultMiDevice() {
        if (AppConfig.isShowIrFunction()) {
            SharedPreferences prefs = XMRCApplication.getInstance().getSharedPreferences("rcplugin", Context.MODE_PRIVATE);
            if (prefs.getBoolean("preference_key_defaultmi_open", true)) {
                boolean haveMi = false;
                if (devices != null) {
                    for (RemoteDevice remote : devices) {
                        if (remote.type == 99) {
                            haveMi = true;
                            break;
                        }
                    }
                }
                if (!haveMi) {
                    Context ctx = XMRCApplication.getInstance().getApplicationContext();
                    MatchRecord mr = new MatchRecord(VendorCommon.MI_BRAND_ID, ctx.getString(R.string.mi_brand));
                    mr.setYellowPageId(VendorCommon.MI_YELLOW_ID);
                    RemoteDevice miRemote = new RemoteDevice(XMRCApplication.getInstance().getApplicationContext()
                            .getString(R.string.ir_device_mitv), 99, mr);
                    miRemote.setRecordTime(System.currentTimeMillis());
                    // addDevice stores the new remote in the database, puts it first and notifies
                    // listeners.
                    addDevice(miRemote);
                }
            }
        }
    }

    /**
     * Drops every type 106 entry, the type removeDeviceById gives a pending remote it turns away.
     * Entries leave memory first and the database second, in one batch; a database failure is
     * logged after they are already gone from memory.
     */
    private void removeDeletedDevices() {
        if (devices == null || devices.size() == 0) {
            return;
        }
        // Entries are collected first and removed with removeAll afterwards, so the list is never
        // changed while it is being walked.
        List<RemoteDevice> wifiDevices = new ArrayList<RemoteDevice>();
        for (int i = 0; i < devices.size(); i++) {
            RemoteDevice remote = devices.get(i);
            if (remote.type == 106) {
                wifiDevices.add(remote);
            }
        }
        devices.removeAll(wifiDevices);
        try {
            SQLiteDatabase db = MyDeviceDbManager.getDatabase();
            MyDeviceDbManager.deleteDevices(db, wifiDevices);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Excludes type 103, and type 99 unless includeAi is set, then keeps entries whose MatchRecord
     * has show set. The cast runs for every other entry, so a non-MatchRecord device there throws
     * ClassCastException.
     */
    public List<RemoteDevice> getDevicesFiltered(boolean includeAi) {
        ArrayList<RemoteDevice> filtered = new ArrayList<RemoteDevice>();
        for (RemoteDevice dev : devices) {
            if (dev.type != 103
                    && (includeAi || dev.type != 99)
                    && ((MatchRecord) dev.device).show) {
                filtered.add(dev);
            }
        }
        return filtered;
    }

    /**
     * Kind 2 remotes need show set, while kind 5 remotes are kept regardless. Because of the
     * short-circuit, the cast is reached only for kind 2.
     */
    private List<RemoteDevice> getTvRemotes() {
        ArrayList<RemoteDevice> filtered = new ArrayList<RemoteDevice>();
        for (RemoteDevice dev : devices) {
            if ((dev.getKind() == 2 && ((MatchRecord) dev.device).show)
                    || (dev.getKind() == 5)) {
                filtered.add(dev);
            }
        }
        return filtered;
    }

    /**
     * Type 101 remotes of kind 6.
     */
    private List<RemoteDevice> getIptvDevices() {
        ArrayList<RemoteDevice> filtered = new ArrayList<RemoteDevice>();
        for (RemoteDevice dev : devices) {
            if (dev.type == 101
                    && dev.getKind() == 6) {
                filtered.add(dev);
            }
        }
        return filtered;
    }

    /**
     * Type 101 remotes of kind 3.
     */
    private List<RemoteDevice> getAirConditionerDevices() {
        ArrayList<RemoteDevice> filtered = new ArrayList<RemoteDevice>();
        for (RemoteDevice dev : devices) {
            if (dev.type == 101
                    && dev.getKind() == 3) {
                filtered.add(dev);
            }
        }
        return filtered;
    }

    /**
     * Reconciles saved Wi-Fi devices with the latest discovery batch by MAC. Matched saved entries
     * take the fresh name, IP and platform id and are marked connected; unmatched saved entries
     * that were persisted stay but go offline; unknown discovered entries are appended. It then
     * auto-saves connected entries that are not yet persisted, may show a reminder notification,
     * clears the batch and notifies listeners. Both callers, setMilinkDevices and loadDevices,
     * hold the instance lock.
     */
    private void mergeMilinkDevices() {
        if (discoveredMilinkDevices == null) {
            return;
        }
        List<RemoteDevice> updateExisting = new ArrayList<RemoteDevice>();
        Set<String> existingMacs = new HashSet<String>();
        for (RemoteDevice device : milinkDevices) {
            DeviceInfo info = (DeviceInfo) device.device;
            // Saved entries without a MAC or an IP never reach updateExisting, so the clear below
            // drops them from milinkDevices.
            if (info.deviceMac == null || info.deviceIp == null) {
                continue;
            }
            boolean found = false;
            for (RemoteDevice onlineDevice : discoveredMilinkDevices) {
                DeviceInfo onlineInfo = (DeviceInfo) onlineDevice.device;
                if (info.deviceMac.equals(onlineInfo.deviceMac)) {
                    found = true;
                    // Empty strings in the discovery record never overwrite stored values.
                    if (onlineDevice.name != null && onlineDevice.name.length() > 0) {
                        device.name = onlineDevice.name;
                    }
                    if (onlineInfo.deviceIp != null && onlineInfo.deviceIp.length() > 0) {
                        info.deviceIp = onlineInfo.deviceIp;
                    }
                    if (onlineInfo.platformId != null && onlineInfo.platformId.length() > 0) {
                        info.platformId = onlineInfo.platformId;
                    }
                    info.connected = true;
                    break;
                }
            }
            // A saved entry not seen this round is kept only while info.discovered is set, which
            // saveDevice does. Otherwise the rebuild below drops it.
            if (!found && info.discovered) {
                found = true;
                info.connected = false;
            }
            if (found) {
                updateExisting.add(device);
                existingMacs.add(info.deviceMac);
            }
        }
        // Discovery entries already matched by MAC are not added a second time. Every valid
        // discovery entry is marked connected, including those whose values were copied into a
        // saved entry.
        List<RemoteDevice> newDevices = new ArrayList<RemoteDevice>();
        for (RemoteDevice onlineDevice : discoveredMilinkDevices) {
            DeviceInfo onlineInfo = (DeviceInfo) onlineDevice.device;
            if (onlineInfo.deviceMac == null || onlineInfo.deviceIp == null) {
                continue;
            }
            onlineInfo.connected = true;
            if (!existingMacs.contains(onlineInfo.deviceMac)) {
                newDevices.add(onlineDevice);
            }
        }
        milinkDevices.clear();
        milinkDevices.addAll(updateExisting);
        milinkDevices.addAll(newDevices);
        // saved counts entries already persisted; autoSave gathers connected entries that are not.
        List<RemoteDevice> autoSave = new ArrayList<RemoteDevice>();
        int saved = 0;
        for (RemoteDevice remote : milinkDevices) {
            DeviceInfo info = (DeviceInfo) remote.device;
            if (info.discovered) {
                saved++;
            } else if (info.connected) {
                autoSave.add(remote);
            }
        }
        // Auto-saving runs only while at most MAX_AUTO_SAVE_COUNT entries are persisted, and it
        // stops once the count passes that limit. Example: 9 persisted and 3 new connected
        // devices. The first save makes saved 10, the second makes it 11 and breaks, so 2 devices
        // are saved.
        if (saved <= MAX_AUTO_SAVE_COUNT && autoSave.size() > 0) {
            Analytics2.trackMilinkWithNumber("auto_save", autoSave.size());
            for (RemoteDevice remote : autoSave) {
                // With update set, saveDevice also notifies listeners once per device and sets
                // discovered, so later merges keep the entry.
                saveDevice(remote, true);
                if (++saved > MAX_AUTO_SAVE_COUNT) {
                    break;
                }
            }
        }
        if (discoveredMilinkDevices.size() > 0) {
            AssistantConfig config = AssistantConfig.getInstance();
            // The reminder needs the mainland region, NetworkUtils2 network type 1, and
            // AssistantConfig.showPushNotification returning false for this batch.
            if (AppConfig.isMainlandChinaRegion()
                    && NetworkUtils2.getNetworkType(XMRCApplication.getInstance()) == 1
                    && milinkDevices.size() != 0
                    && discoveredMilinkDevices.size() != 0
                    && !config.showPushNotification(discoveredMilinkDevices)) {
                // Both intervals are in days, read from the deviceNotify preferences with defaults
                // of 5 and 15. A check interval of 0 or less turns the reminder off.
                int checkInterval = XMRCApplication.getInstance().getSharedPreferences("deviceNotify", Context.MODE_PRIVATE)
                        .getInt("milink_check_interval", 5);
                int notifyInterval = XMRCApplication.getInstance().getSharedPreferences("deviceNotify", Context.MODE_PRIVATE)
                        .getInt("milink_last_use_interval", 15);
                if (checkInterval > 0) {
                    // Times are compared in seconds. With the default 5 days, the gap since the
                    // last reminder must reach 432000 s. lastNotifyTime is read from the stored
                    // time preference only while its static value is negative.
                    long now = System.currentTimeMillis() / 1000;
                    long intervalSeconds = ((long) checkInterval) * 24 * 3600;
                    if (AssistantConfig.lastNotifyTime < 0) {
                        AssistantConfig.lastNotifyTime = XMRCApplication.getInstance()
                                .getSharedPreferences("deviceNotify", Context.MODE_PRIVATE).getLong("time", 0);
                    }
                    if (now - AssistantConfig.lastNotifyTime >= intervalSeconds) {
                        // milink_dev_last_use is stored in milliseconds and divided down to
                        // seconds. A value of 0 suppresses the reminder. With the default 15 days,
                        // the device must have gone unused for more than 1296000 s.
                        long lastUseTime = XMRCApplication.getInstance()
                                .getSharedPreferences("deviceNotify", Context.MODE_PRIVATE).getLong("milink_dev_last_use", 0L) / 1000L;
                        RemoteDevice discoverdDevice = discoveredMilinkDevices.get(0);
                        if (lastUseTime != 0 && ((now - lastUseTime) > ((long) notifyInterval) * 24 * 3600)) {
                            Analytics2.uploadData("notify_old_user");
                            // The new reminder time goes into both the static cache and the
                            // preference (commit writes synchronously) before the notification is
                            // shown, so the next merge waits a full interval again.
                            AssistantConfig.lastNotifyTime = now;
                            XMRCApplication.getInstance()
                                    .getSharedPreferences("deviceNotify", Context.MODE_PRIVATE).edit().putLong("time", now).commit();
                            NotificationHelper.clearOldUserNotify(XMRCApplication.getInstance());
                            NotificationHelper.showOldUserNotify(XMRCApplication.getInstance(), discoverdDevice);
                        }
                    }
                }
            }
        }
        // Clearing the batch also empties the list object the caller passed to setMilinkDevices,
        // since it is held by reference.
        discoveredMilinkDevices.clear();
        for (DeviceListener listener : listeners) {
            listener.onDevicesChanged();
        }
    }

    /**
     * Moves every pending MatchRecord remote into devices as type 101 unless it duplicates a saved
     * air conditioner. The batch is written in one insert and listeners are notified, and then
     * pendingDevices is emptied in every case. It does not wait for IR data to arrive.
     */
    private void saveAutoDiscoveredDevices() {
        if (pendingDevices != null) {
            List<RemoteDevice> pending = pendingDevices;
            if (pending != null) {
                List<RemoteDevice> saveDevices = new ArrayList<RemoteDevice>();
                for (RemoteDevice device : pending) {
                    if (device.device != null && device.device instanceof MatchRecord) {
                        // The type is set before the duplicate check, so rejected records also
                        // leave with type 101.
                        device.type = 101;
                        if (!isDuplicateDevice(device)) {
                            saveDevices.add(device);
                        }
                    }
                }
                if (saveDevices.size() > 0) {
                    // The batch is inserted at the front in its original order, matching
                    // addDevice's newest-first order.
                    devices.addAll(0, saveDevices);
                    try {
                        SQLiteDatabase db = MyDeviceDbManager.getDatabase();
                        MyDeviceDbManager.insertDevices(db, saveDevices);
                        db.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (DeviceListener listener : listeners) {
                        listener.onDevicesChanged();
                    }
                }
            }
            pendingDevices.clear();
        }
    }

    /**
     * Only air conditioner remotes are compared, and only against the devices field, through
     * MatchRecord.matches; anything else is never a duplicate.
     */
    private boolean isDuplicateDevice(RemoteDevice device) {
        if (device.isAcDevice()) {
            for (RemoteDevice iterdevice : devices) {
                if (device.isAcDevice() && iterdevice.isAcDevice()
                        && ((MatchRecord) device.device).matches((MatchRecord) iterdevice.device)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static DeviceModelManager getInstance() {
        return DeviceModelManager.SingletonHolder.getInstance();
    }

    /**
     * Creates the single instance when the holder class is first initialised, which the JVM does
     * once and thread-safely; every static helper reaches the manager through it.
     */
    public static final class SingletonHolder {
        private static DeviceModelManager INSTANCE = new DeviceModelManager();

        private SingletonHolder() {
        }

        public static DeviceModelManager getInstance() {
            return INSTANCE;
        }
    }

    private static boolean isLoaded() {
        return loaded.get();
    }

    private static Runnable getRefreshTask(DeviceModelManager manager) {
        return manager.refreshTask;
    }

    private static List getListeners(DeviceModelManager manager) {
        return manager.listeners;
    }

    /**
     * Re-selects the current id with update set. That saves it as the last device and reloads the
     * EPG channels for its lineup; an id that no longer resolves becomes -1.
     */
    private void reconnectCurrentDevice() {
        selectDevice(currentDeviceId, true);
    }

    private boolean isFlagEnabled() {
        return flagEnabled;
    }

    private String getLineupId() {
        return lineupId;
    }

    private String getCurrentName() {
        return this.currentName;
    }

    /**
     * Passes no context and request code -1, so launchCurrentDevice starts the selected remote
     * from the application context as a new task.
     */
    private void refreshCurrentChannel() {
        launchCurrentDevice(null, -1, false);
    }

    /**
     * Scans type 101 remotes by their record type: 3, 1, 2 and 5 set the ac, tv, stb and iptv
     * flags. For each pair, the present tag goes to g.c and its opposite to g.d, so each call gets
     * exactly one tag of every pair. Other record types set no flag.
     */
    private void updateDeviceTypeTags() {
        boolean hasAirConditinoer = false;
        boolean hasTv = false;
        boolean hasStb = false;
        boolean hasIptv = false;
        for (RemoteDevice iterdevice : devices) {
            if (iterdevice.type == 101) {
                int kind = iterdevice.device.getType();
                if (kind == 3) {
                    hasAirConditinoer = true;
                } else if (kind == 1) {
                    hasTv = true;
                } else if (kind == 2) {
                    hasStb = true;
                } else if (kind == 5) {
                    hasIptv = true;
                }
            }
        }
        Context context = XMRCApplication.getInstance().getApplicationContext();
        if (hasTv) {
            com.xiaomi.mipush.sdk.g.c(context, "has_tv");
            com.xiaomi.mipush.sdk.g.d(context, "no_tv");
        } else {
            com.xiaomi.mipush.sdk.g.c(context, "no_tv");
            com.xiaomi.mipush.sdk.g.d(context, "has_tv");
        }
        if (hasAirConditinoer) {
            com.xiaomi.mipush.sdk.g.c(context, "has_ac");
            com.xiaomi.mipush.sdk.g.d(context, "no_ac");
        } else {
            com.xiaomi.mipush.sdk.g.c(context, "no_ac");
            com.xiaomi.mipush.sdk.g.d(context, "has_ac");
        }
        if (hasStb) {
            com.xiaomi.mipush.sdk.g.c(context, "has_stb");
            com.xiaomi.mipush.sdk.g.d(context, "no_stb");
        } else {
            com.xiaomi.mipush.sdk.g.c(context, "no_stb");
            com.xiaomi.mipush.sdk.g.d(context, "has_stb");
        }

        if (hasIptv) {
            com.xiaomi.mipush.sdk.g.c(context, "has_iptv");
            com.xiaomi.mipush.sdk.g.d(context, "no_iptv");
        } else {
            com.xiaomi.mipush.sdk.g.c(context, "no_iptv");
            com.xiaomi.mipush.sdk.g.d(context, "has_iptv");
        }
    }

    /**
     * Runs only in the mainland region. hasMitv is true when a type 101 remote has record type
     * 10001 or any Wi-Fi device is saved; hasWifiTv is true exactly when milinkDevices is
     * non-empty. The tags then go to g.c and g.d in the same paired way as in
     * updateDeviceTypeTags.
     */
    private void updateMitvTags() {
        if (AppConfig.isMainlandChinaRegion()) {
            boolean hasMitv = false;
            boolean hasWifiTv = true;
            for (RemoteDevice iterdevice : devices) {
                if (iterdevice.type == 101
                        && iterdevice.device.getType() == 10001) {
                    hasMitv = true;
                }
            }
            // Any saved milink device also counts as a Mi TV
            if (milinkDevices.size() > 0) {
                hasMitv = true;
            } else {
                hasWifiTv = false;
            }
            Context context = XMRCApplication.getInstance().getApplicationContext();
            if (hasMitv) {
                com.xiaomi.mipush.sdk.g.c(context, "has_mitv");
                com.xiaomi.mipush.sdk.g.d(context, "no_mitv");
            } else {
                com.xiaomi.mipush.sdk.g.c(context, "no_mitv");
                com.xiaomi.mipush.sdk.g.d(context, "has_mitv");
            }

            if (hasWifiTv) {
                com.xiaomi.mipush.sdk.g.c(context, "has_wifitv");
                com.xiaomi.mipush.sdk.g.d(context, "no_wifitv");
            } else {
                com.xiaomi.mipush.sdk.g.c(context, "no_wifitv");
                com.xiaomi.mipush.sdk.g.d(context, "has_wifitv");
            }
        }
    }

    private int getCurrentDeviceId() {
        return currentDeviceId;
    }

    private RemoteDevice getCurrentDevice() {
        return currentDevice;
    }

    /**
     * Type 101 entries only; the cast assumes their device is a MatchRecord.
     */
    private List<MatchSummary> getMatchSummaries() {
        List<MatchSummary> summaries = new ArrayList<MatchSummary>();
        for (RemoteDevice device : devices) {
            if (device.type == 101) {
                summaries.add(((MatchRecord) device.device).toSummary());
            }
        }
        return summaries;
    }

    /**
     * Starts at most one IR code request. It walks pendingDevices to the first MatchRecord that
     * has no IR data and a record type other than 10001 and 10000, and leaves the rest to
     * ProgramCallback, whose checkPendingDevices call repeats this walk. When the walk reaches the
     * end without making a request, MSG_ROOMS_CHANGED is posted.
     */
    private void requestPendingIrData() {
        if (pendingDevices == null) {
            return;
        }
        int i;
        for (i = 0; i < pendingDevices.size(); i++) {
            RemoteDevice data = pendingDevices.get(i);
            if (data.device instanceof MatchRecord) {
                MatchRecord record = (MatchRecord) data.device;
                if (record.getIrData() == null && record.getType() != 10001 &&
                        record.getType() != 10000) {
                    IRManager2.sendRemoteCode(record.getVendorId(), record.getType(),
                            record.getBrandId(), record.getBrandName(),
                            record.getMatchId(), new ProgramCallback(record, data));
                    break;
                }
            }
        }
        // i equals the size only when the loop ran out without a break; an empty list posts the
        // message at once.
        if (i >= pendingDevices.size()) {
            SingletonHolder.getInstance().mHandler.sendEmptyMessage(MSG_ROOMS_CHANGED);
        }
    }

    /**
     * Linear search of devices only; Wi-Fi devices are found through findMilinkDeviceById or
     * resolveDevice.
     */
    public RemoteDevice findDeviceById(int remoteId) {
        for (RemoteDevice iterdevice : devices) {
            if (iterdevice.remoteId == remoteId) {
                return iterdevice;
            }
        }
        return null;
    }

    /**
     * Finds a saved MatchRecord remote whose Wi-Fi BSSID equals ssid, whose record type equals
     * type, and whose entry type is 101, 102 or 106. A record without a BSSID, or a null ssid,
     * never matches. For types 10001 and 10000 the first such remote is returned without comparing
     * match ids.
     */
    public RemoteDevice findDeviceByCode(int type, String matchId, String ssid) {
        if (devices == null) {
            return null;
        }
        for (RemoteDevice d : devices) {
            DeviceType device = d.device;
            if (device instanceof MatchRecord) {
                String wifiBssid = ((MatchRecord) device).getWifiBssid();
                if (wifiBssid == null || !wifiBssid.equals(ssid)) {
                    continue;
                }
                if (type == device.getType()
                        && (d.type == 101 || d.type == 102 || d.type == 106)) {
                    if (type == 10001 || type == 10000) {
                        return d;
                    }
                    // A record with a null match id throws here; the catch logs it and the search
                    // moves on to the next remote.
                    try {
                        MatchRecord record = (MatchRecord) device;
                        String id = record.getMatchId();
                        if (id.equals(matchId)) {
                            return d;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null MAC returns null, and entries without a DeviceInfo are skipped.
     */
    public synchronized RemoteDevice findMilinkDevice(String deviceMac) {
        for (RemoteDevice device : milinkDevices) {
            DeviceInfo info = (DeviceInfo) device.device;
            if (info != null && deviceMac != null && deviceMac.equals(info.deviceMac)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Delegates to updateDeviceSelection, which removes the remote with this id through
     * removeDevice without the updateWifi handling.
     */
    private void refreshDevice(int deviceId) {
        updateDeviceSelection(deviceId, false);
    }

    /**
     * devices is searched before milinkDevices, so an id present in both resolves to the devices
     * entry.
     */
    private synchronized RemoteDevice resolveDevice(int remoteId) {
        RemoteDevice remote = findDeviceById(remoteId);
        if (remote == null) {
            remote = findMilinkDeviceById(remoteId);
        }
        return remote;
    }

    public synchronized RemoteDevice findMilinkDeviceById(int remoteId) {
        for (RemoteDevice device : milinkDevices) {
            if (device.remoteId == remoteId) {
                return device;
            }
        }
        return null;
    }

    /**
     * Compares matchId with each pending record's match id, despite the method name. A pending
     * record with a null match id throws NullPointerException.
     */
    private RemoteDevice findPendingDeviceByName(String matchId) {
        if (matchId == null || pendingDevices == null) {
            return null;
        }
        for (RemoteDevice iterdevice : pendingDevices) {
            if (iterdevice.device instanceof MatchRecord
                    && ((MatchRecord) iterdevice.device).getMatchId().equals(matchId)) {
                return iterdevice;
            }
        }
        return null;
    }

    /**
     * Parses the stored rooms JSON and uses only the first room. Each model id is mapped through
     * convertIds when it has an entry, skipped when already in this.rooms, and otherwise looked up
     * in devices; an id with no saved remote adds null, which buildRoomJson later skips. A missing
     * or empty room list throws inside the try, and an empty list is returned.
     */
    private List<RemoteDevice> loadRoomDevices(String info, SparseArray<Integer> convertIds) {
        List<RemoteDevice> newRooms = new ArrayList<RemoteDevice>();
        if (!info.isEmpty()) {
            try {
                DKRooms rooms = JsonUtils.parseJson(info, DKRooms.class);
                DKRooms.Room mRoom = rooms.rooms.get(0);
                if (mRoom != null && mRoom.modelIds != null) {
                    for (Integer id : mRoom.modelIds) {
                        int deviceId = id;
                        if (convertIds != null) {
                            // Example: when convertIds maps 12 to 40, a stored id 12 is looked up
                            // as 40; ids without a mapping are kept unchanged.
                            Integer localDeviceId = convertIds.get(deviceId);
                            if (localDeviceId != null) {
                                deviceId = localDeviceId;
                            }
                        }

                        boolean found = false;
                        if (this.rooms != null) {
                            for (RemoteDevice device : this.rooms) {
                                if (device.remoteId == deviceId) {
                                    found = true;
                                }
                            }
                        }

                        if (!found) {
                            newRooms.add(findDeviceById(deviceId));
                        }
                    }
                }
                // This saves the rooms field as it stands before the caller assigns the new list;
                // setRoomDevices saves again afterwards.
                saveRooms();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return newRooms;
    }

    /**
     * Plain launch, with no request code, no shortcut flags and no NO_HISTORY flag.
     */
    private static void openDevice(Context ctx, RemoteDevice remote) {
        openDeviceFromShortcut(ctx, remote, false);
    }

    private static void openDeviceWithRequest(Context ctx, RemoteDevice remote, int requestCode,
                                              boolean fromShortcut, boolean newTask) {
        openDeviceInternal(ctx, remote, requestCode, fromShortcut, newTask, null);
    }

    public static void openDeviceFromShortcut(Context ctx, RemoteDevice remote,
                                              boolean fromShortcut) {
        openDeviceWithRequest(ctx, remote, -1, fromShortcut, false);
    }

    /**
     * Chooses by entry type how to open a remote. Types 101, 107, 102 and 99 carry a MatchRecord
     * and open the activity DeviceInfoFactory picks from its record type and vendor id. Type 100
     * opens MiWifiRCActivity with the DeviceInfo's MAC, operator and type, and type 105 opens
     * MiBtrcActivity with the box device. Any call with a non-null context and remote ends by
     * tracking home_click with the entry type, plus the brand for record types.
     */
    public static void openDeviceInternal(Context ctx, RemoteDevice remote, int requestCode,
                                          boolean fromShortcut, boolean newTask, Fragment fragment) {
        if (ctx == null || remote == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("device", String.valueOf(remote.type));
        if (remote.type == 101
                || remote.type == 107
                || remote.type == 102
                || remote.type == 99) {
            Analytics2.reportDevice(remote);
            // A remote that needs syncing has its share marked used in the cloud, and a
            // ShareStateEvent with state 1 is dispatched before the launch.
            if (remote.needsSync()) {
                markShared(remote);
                ShareStateEvent shareEvent = new ShareStateEvent();
                shareEvent.state = 1;
                Analytics2.dispatch(shareEvent);
            }
            int brandId = remote.remoteId;
            MatchRecord record = (MatchRecord) remote.device;
            int yellowPageId = record.getVendorId();
            map.put("brand", record.getBrandName());

            Context appContext = ctx.getApplicationContext();
            // Location is requested only in the mainland region on NetworkUtils2 network type 1.
            // The SwitchPanelCallback gets the record, its match id and the value returned by
            // com.xiaomi.mistatistic.sdk.f.a. Any failure is only logged, so the launch still
            // happens.
            if (record != null && AppConfig.isMainlandChinaRegion()
                    && NetworkUtils2.getNetworkType(appContext) == 1) {
                try {
                    String matchId = record.getMatchId();
                    String deviceId = com.xiaomi.mistatistic.sdk.f.a(XMRCApplication.getInstance().getApplicationContext());
                    LocationHelper.getInstance().requestLocation(false, new SwitchPanelCallback(record, matchId, deviceId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Class<?> cls = DeviceInfoFactory
                    .getActivityClass(record.getType(), yellowPageId);
            Intent intent = new Intent(ctx, cls);
            // The extra named id carries the remote id. deleteShortcut rebuilds the same id and
            // name pair when it looks up the shortcut.
            intent.putExtra("id", brandId);
            intent.putExtra("name", remote.name);
            if (fromShortcut) {
                intent.putExtra("launchFromShortcut", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            // With a request code, the result goes to the fragment if one is given, otherwise to
            // an Activity context; any other context starts nothing. NO_HISTORY is added when
            // newTask is set, in both branches.
            if (requestCode >= 0) {

                if (newTask) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                }
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else if (ctx instanceof Activity) {
                    ((Activity) ctx).startActivityForResult(intent, requestCode);
                }
            } else {
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an Activity.
                if (!(ctx instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (newTask) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                }
                ctx.startActivity(intent);
            }
        } else if (remote.type == 100) {
            AnalyticsRecord record = new AnalyticsRecord();

            DeviceInfo value = (DeviceInfo) remote.device;
            map.put("jump to", "controller");
            Intent intentMilink = new Intent(ctx, MiWifiRCActivity.class);
            intentMilink.putExtra("mac", value.deviceMac);
            intentMilink.putExtra("ott", value.operator);
            intentMilink.putExtra("type", value.type);
            if (!(ctx instanceof Activity)) {
                intentMilink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intentMilink.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ctx.startActivity(intentMilink);

            record.deviceInfo = value;
            Analytics2.dispatch(record);
            // The Wi-Fi entry's record time is changed in memory only; nothing here writes it to
            // the database.
            remote.setRecordTime(System.currentTimeMillis());

        } else if (remote.type == 105) {
            Intent intent = new Intent(ctx, MiBtrcActivity.class);
            intent.putExtra("device", ((BoxDeviceType) remote.device).device);
            if (!(ctx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
            Analytics2.dispatch(new DeviceStateEvent(true));
        }
        Analytics2.trackEvent("home_click", "home_click_type", map);
    }

    // Prefers a connected milink device, otherwise falls back to the first saved one.
    public static void openMiwifiWithPushData(Context ctx, String data) {
        // Works on a copy taken under the instance lock, so the loop itself holds no lock.
        List<RemoteDevice> remoteDevices = SingletonHolder.getInstance().getMilinkDevicesCopy();
        DeviceInfo value = null;
        RemoteDevice remote = null;
        for (RemoteDevice remoteDevice : remoteDevices) {
            remote = remoteDevice;
            value = (DeviceInfo) remote.device;
            if (value.connected) {
                break;
            } else {
                value = null;
            }
        }
        // If no device is connected, the loop leaves remote on the last entry with value null, and
        // this fallback replaces both with the first entry. An empty list starts nothing.
        if (value == null && remoteDevices.size() > 0) {
            remote = remoteDevices.get(0);
            value = (DeviceInfo) remote.device;
        }
        if (value != null) {
            AnalyticsRecord record = new AnalyticsRecord();

            Intent intentMilink = new Intent(ctx, MiWifiRCActivity.class);
            intentMilink.putExtra("mac", value.deviceMac);
            intentMilink.putExtra("ott", value.operator);
            intentMilink.putExtra("type", value.type);
            // The push payload is passed through unchanged as mitv_push_data.
            intentMilink.putExtra("mitv_push_data", data);
            if (!(ctx instanceof Activity)) {
                intentMilink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intentMilink.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ctx.startActivity(intentMilink);

            record.deviceInfo = value;
            Analytics2.dispatch(record);
            remote.setRecordTime(System.currentTimeMillis());
        }
    }

    /**
     * When forceUpdate is set, copies the synced remote's IR data into record, takes the synced
     * name, makes record the local device and posts MSG_REFRESH; otherwise it does nothing. The
     * local remote is not written to the database here.
     */
    private static void applyUpdateIfChanged(MatchRecord record, RemoteDevice local, boolean forceUpdate, RemoteDevice synced) {
        if (forceUpdate) {
            record.setIrData(((MatchRecord) synced.device).getIrData());
            local.name = synced.name;
            local.device = record;
            SingletonHolder.getInstance().mHandler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    /**
     * Performs the same steps as applyUpdateIfChanged.
     */
    private static void applyUpdateIfChangedAlt(MatchRecord record, RemoteDevice local, boolean forceUpdate, RemoteDevice synced) {
        if (forceUpdate) {
            record.setIrData(((MatchRecord) synced.device).getIrData());
            local.name = synced.name;
            local.device = record;
            SingletonHolder.getInstance().mHandler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    /**
     * Only MatchRecord remotes with a non-zero add time and a non-empty source are marked; those
     * two values are passed to markUsed as the parent id and the time. When the cloud share helper
     * is missing, the call is skipped and an error is logged.
     */
    private static void markShared(RemoteDevice device) {
        if (device != null) {
            DeviceType stb = device.device;
            if (null == stb || !(stb instanceof MatchRecord)) {
                return;
            }

            long parentId = ((MatchRecord) stb).getAddTime();
            String time = ((MatchRecord) stb).getSource();
            if (parentId != 0 && !TextUtils.isEmpty(time)) {
                ShareRCManager manager = ShareRCManager.getInstance();
                if (manager.shareRCInCloud != null) {
                    manager.shareRCInCloud.markUsed(parentId, time);
                } else {
                    Log.e("ShareRCManager", "mShareRCInCloud is null");
                }
            }
        }
    }

    /**
     * Builds a shortcut intent to HoriWidgetMainActivityV2 with call_from set to shortcut plus one
     * key. A MatchRecord remote adds controller_id, a DeviceInfo adds mac, and null or any other
     * device adds room_id 0 and uses the my_room name with the launcher icon. A DeviceInfo always
     * gets the kind 10001 icon. Afterwards CreateShortcutRunnable is posted with the chosen name,
     * context and device.
     */
    public static void createShortcut(RemoteDevice device) {
        Context context = XMRCApplication.getInstance()
                .getApplicationContext();
        String shortcutName = null;
        Intent ishortcut;
        if (device != null && device.device instanceof MatchRecord) {
            shortcutName = device.name;
            ishortcut = new Intent(context, HoriWidgetMainActivityV2.class);
            ishortcut.putExtra("call_from", "shortcut");
            ishortcut.putExtra("controller_id", device.remoteId);
            ShortcutUtils
                    .createShortcut(context, shortcutName,
                            DeviceInfoFactory.getFasterIcon(device.getKind()),
                            ishortcut);
            Analytics2.dispatch(new ShortcutCreated());
        } else if (device != null && device.device instanceof DeviceInfo) {
            shortcutName = device.name;
            DeviceInfo info = (DeviceInfo) (device.device);
            ishortcut = new Intent(context, HoriWidgetMainActivityV2.class);
            ishortcut.putExtra("call_from", "shortcut");
            ishortcut.putExtra("mac", info.deviceMac);
            ShortcutUtils
                    .createShortcut(
                            context,
                            shortcutName,
                            DeviceInfoFactory
                                    .getFasterIcon(10001),
                            ishortcut);
            Analytics2.uploadData("create_shortcut");
        } else {
            ishortcut = new Intent(context, HoriWidgetMainActivityV2.class);
            ishortcut.putExtra("call_from", "shortcut");
            ishortcut.putExtra("room_id", 0);
            shortcutName = context.getString(R.string.my_room);
            ShortcutUtils.createShortcut(context, shortcutName,
                    R.mipmap.ic_launcher, ishortcut);
            Analytics2.dispatch(new ShortcutCreated());
        }

        TaskPoster.post(CreateShortcutRunnable.create(
                shortcutName, context, device));
    }

    private void setChannelListener(ChannelListener listener) {
        channelListener = listener;
    }

    private void setDeviceSelectedListener(DeviceSelectedListener listener) {
        deviceSelectedListener = listener;
    }

    /**
     * Rebuilds the controller intent that openDeviceInternal uses (the DeviceInfoFactory activity
     * with id and name extras) so ShortcutUtils can match the shortcut by name and intent. Record
     * types 2, 5 and 1 also have the tv program shortcut removed, with an empty id extra.
     * Non-MatchRecord devices are left alone, and a null device throws.
     */
    public static void deleteShortcut(RemoteDevice device) {
        if (device.device != null && device.device instanceof MatchRecord) {
            Context context = XMRCApplication.getInstance()
                    .getApplicationContext();
            String shortcutName = device.name;
            int brandId = device.remoteId;
            MatchRecord record = (MatchRecord) device.device;
            int yellowPageId = record.getVendorId();
            Class<?> cls = DeviceInfoFactory.getActivityClass(device.device.getType(), yellowPageId);
            Intent intent = new Intent(context, cls);
            intent.putExtra("id", brandId);
            intent.putExtra("name", shortcutName);
            ShortcutUtils.deleteShortCut(context, shortcutName, intent);
            if (device.device.getType() == 2
                    || device.device.getType() == 5
                    || device.device.getType() == 1) {
                shortcutName = context.getString(R.string.tv_program_shortcut_name);
                intent = new Intent(context, cls);
                intent.putExtra("id", "");
                intent.putExtra("name", shortcutName);
                ShortcutUtils.deleteShortCut(context, shortcutName, intent);
            }
        }
    }

    /**
     * Checks that a shortcut with this name now exists and shows a success or failure toast. On
     * success in the mainland region, record types 2, 5 and 1 also get the channel list shortcut.
     * Types 2 and 5 then become the selected remote with update set, which saves the selection and
     * reloads the EPG channels for its lineup.
     */
    private static void onShortcutCreated(String name, Context context, RemoteDevice device) {
        if (ShortcutUtils.isShortCutExist(name)) {
            Toast.makeText(context, R.string.create_shortcut_done, Toast.LENGTH_SHORT).show();
            // shortcut "tv program"
            if (AppConfig.isMainlandChinaRegion()
                    && device != null
                    && device.device != null
                    && (device.device.getType() == 2
                    || device.device.getType() == 5
                    || device.device.getType() == 1)) {
                Intent ishortcut;
                ishortcut = new Intent(context, HoriWidgetMainActivityV2.class);
                ishortcut.putExtra("call_from", "shortcut");
                ishortcut.putExtra("channel_list", "");
                ShortcutUtils.createShortcut(context,
                        context.getString(R.string.tv_program_shortcut_name), R.drawable.ic_ch_list_faster, ishortcut);
                if (device.device.getType() == 2
                        || device.device.getType() == 5) {
                    SingletonHolder.getInstance().selectDeviceById(device.remoteId);
                }
            }
        } else {
            Toast.makeText(context, R.string.create_shortcut_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same checks and steps as onShortcutCreated.
     */
    private static void onShortcutCreatedCallback(String name, Context context, RemoteDevice device) {
        if (ShortcutUtils.isShortCutExist(name)) {
            Toast.makeText(context, R.string.create_shortcut_done, Toast.LENGTH_SHORT).show();
            if (AppConfig.isMainlandChinaRegion() && device != null
                    && device.device != null
                    && (device.device.getType() == 2
                    || device.device.getType() == 5
                    || device.device.getType() == 1)) {
                Intent ishortcut;
                ishortcut = new Intent(context, HoriWidgetMainActivityV2.class);
                ishortcut.putExtra("call_from", "shortcut");
                ishortcut.putExtra("channel_list", "");
                ShortcutUtils.createShortcut(context,
                        context.getString(R.string.tv_program_shortcut_name), R.drawable.ic_ch_list_faster,
                        ishortcut);
                if (device.device.getType() == 2
                        || device.device.getType() == 5) {
                    SingletonHolder.getInstance().selectDeviceById(device.remoteId);
                }
            }
        } else {
            Toast.makeText(context, R.string.create_shortcut_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills pending remotes from a server reply whose data array holds one object per remote,
     * keyed by an _id equal to the pending record's match id. The vendor name picks the parser:
     * ids 0, 1003, 1004 and 1005 read a key object and frequency through DKMatchLookup, 1001 reads
     * an rc object through ZipMatchParser, and other ids yield nothing. A parsed profile is stored
     * as JSON with its version, and the remote is reset to type 101 and moved from pendingDevices
     * into devices.
     */
    private boolean applyRemoteCodes(JSONObject root) {
        if (root != null) {
            // One try surrounds the whole loop, so a malformed entry also stops every entry after
            // it.
            try {
                JSONArray array = root.optJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject remoteJson = array.getJSONObject(i);
                        String id = remoteJson.optString("_id");
                        RemoteDevice local = null;
                        if (id != null && pendingDevices != null) {
                            // The removal below happens only after this search has exited, so it
                            // cannot disturb this iteration.
                            for (RemoteDevice iterdevice : pendingDevices) {
                                if (iterdevice.device instanceof MatchRecord
                                        && ((MatchRecord) iterdevice.device).getMatchId().equals(id)) {
                                    local = iterdevice;
                                    break;
                                }
                            }
                        }

                        if (local != null) {
                            String vendor = remoteJson.optString("vendor");
                            int version = remoteJson.optInt("version");
                            RemoteProfile rc = null;
                            int vendorId = VendorCommon.getIdByName(vendor);
                            switch (vendorId) {
                                case 0:
                                case 1003:
                                case 1004:
                                case 1005: {
                                    JSONObject keyJson = remoteJson.optJSONObject("key");
                                    if (keyJson != null) {
                                        int frequency = remoteJson.optInt("frequency");
                                        rc = DKMatchLookup.getInstance().lookup(local.getKind(), keyJson,
                                                frequency, vendorId);
                                    }
                                    break;
                                }
                                case 1001: {
                                    JSONObject rcJson = remoteJson.optJSONObject("rc");
                                    if (rcJson != null) {
                                        rc = ZipMatchParser.parseRemoteData(local.getKind(), rcJson);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }

                            if (rc != null) {
                                DeviceType dt = local.device;
                                if (dt instanceof MatchRecord) {
                                    ((MatchRecord) dt).setIrData(rc.toJson());
                                    ((MatchRecord) dt).setVersion(String.valueOf(version));
                                    // addDevice still refuses an id that is already saved; in that
                                    // case the remote has left pendingDevices without joining
                                    // devices.
                                    local.reset();
                                    local.type = 101;
                                    if (pendingDevices != null) {
                                        pendingDevices.remove(local);
                                    }
                                    addDevice(local);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Parses the reply as DKUpgradeResponse. Each upgrade entry is applied to every saved
     * MatchRecord remote with the same match id, which is then flagged as upgraded, and all
     * changed remotes are written in one batch. A remote matched by two entries appears twice in
     * the batch. Any parse or database failure is only logged.
     */
    private void applyUpgradeInfo(JSONObject info) {
        if (info != null) {
            try {
                List<RemoteDevice> updates = new ArrayList<RemoteDevice>();
                DKUpgradeResponse uResponse = BaseResponse.parseResponse(info.toString(), DKUpgradeResponse.class);
                for (DKUpgradeResponse.UpgradeInfo upgrade : uResponse.data) {
                    for (RemoteDevice remote : devices) {
                        if (remote.device != null && remote.device instanceof MatchRecord) {
                            String matchId = ((MatchRecord) remote.device).getMatchId();
                            if (matchId != null && matchId.equals(upgrade.matchId)) {
                                ((MatchRecord) remote.device).applyUpgrade(upgrade);
                                ((MatchRecord) remote.device).setUpgrade(true);
                                updates.add(remote);
                            }
                        }
                    }
                }
                if (updates.size() > 0) {
                    SQLiteDatabase db = MyDeviceDbManager.getDatabase();
                    MyDeviceDbManager.updateDevices(db, updates);
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static version of requestPendingIrData that ProgramCallback uses to keep the chain going.
     * Example: pending A and B both lack codes, so A is requested. A's callback fills A, and this
     * walk skips it and requests B. B's callback fails and removes B, and the next walk reaches
     * the end and posts MSG_ROOMS_CHANGED.
     */
    private static void checkPendingDevices(DeviceModelManager manager) {
        if (manager.pendingDevices == null) {
            return;
        }
        int i;
        for (i = 0; i < manager.pendingDevices.size(); i++) {
            RemoteDevice data = manager.pendingDevices.get(i);
            if (data.device instanceof MatchRecord) {
                MatchRecord record = (MatchRecord) data.device;
                if (record.getIrData() == null && record.getType() != 10001 &&
                        record.getType() != 10000) {
                    IRManager2.sendRemoteCode(record.getVendorId(), record.getType(),
                            record.getBrandId(), record.getBrandName(),
                            record.getMatchId(), new ProgramCallback(record, data));
                    break;
                }
            }
        }
        if (i >= manager.pendingDevices.size()) {
            SingletonHolder.getInstance().mHandler.sendEmptyMessage(MSG_ROOMS_CHANGED);
        }
    }

    /**
     * The remote leaves the pending list first; addDevice may still refuse it when its id is
     * already saved.
     */
    private void promotePendingDevice(RemoteDevice device) {
        if (pendingDevices != null) {
            pendingDevices.remove(device);
        }
        addDevice(device);
    }

    /**
     * Counts type 101 and 102 remotes with show set; the cast is reached only for those two types.
     */
    public int countVisibleDevices() {
        int count = 0;
        for (RemoteDevice remote : devices) {
            if ((remote.type == 101 || remote.type == 102)
                    && ((MatchRecord) remote.device).show) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Returns the id of the first kind 2 or 5 remote whose lineup id equals the key, or -1 for an
     * empty or null key or when nothing matches.
     */
    public int findDeviceIdByCloudKey(String cloudKey) {
        if (TextUtils.isEmpty(cloudKey)) {
            return -1;
        }
        for (RemoteDevice localDev : devices) {
            if (localDev.getKind() != 2
                    && localDev.getKind() != 5) {
                continue;
            }
            DeviceType newStb = localDev.device;
            if (null != newStb && newStb instanceof MatchRecord) {
                String lineId = ((MatchRecord) newStb).getLineupId();
                if (lineId != null) {
                    if (lineId.equals(cloudKey)) {
                        return localDev.remoteId;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Persists the remote and notifies listeners.
     */
    public void commitDeviceUpdate(RemoteDevice remote) {
        updateDevice(remote, false);
    }

    /**
     * Copies the entries into the manager's own list, so later changes to the caller's list do not
     * show through; a null list throws from addAll.
     */
    public void setRecentDevices(List<RemoteDevice> list) {
        recentDevices.clear();
        recentDevices.addAll(list);
        for (DeviceListener listener : listeners) {
            listener.onDevicesChanged();
        }
    }

    /**
     * Kind 2 and 5 remotes with show set; unlike getTvRemotes, kind 5 remotes also need show here.
     */
    public List<RemoteDevice> getTvDeviceList() {
        ArrayList<RemoteDevice> tvList = new ArrayList<RemoteDevice>();
        for (RemoteDevice device : devices) {
            if (device.getKind() == 2
                    || device.getKind() == 5) {
                if (!((MatchRecord) device.device).show) {
                    continue;
                }
                tvList.add(device);
            }
        }
        return tvList;
    }

    /**
     * Reads the format that buildDeviceJson writes: the version must be 1, otherwise an empty list
     * comes back. Each data entry goes through RemoteDevice.fromJson, and nulls and air
     * conditioners that duplicate a saved remote are dropped. Nothing is saved, and any exception
     * ends parsing and returns what was read so far. The local list shadows the devices field,
     * while isDuplicateDevice still checks the field.
     */
    public List<RemoteDevice> parseDeviceList(String data) {
        List<RemoteDevice> devices = new ArrayList<RemoteDevice>();
        try {
            JSONObject root = new JSONObject(data);
            int version = root.getInt("version");
            if (version == 1) {
                JSONArray array = root.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    RemoteDevice remote = RemoteDevice.fromJson(item);
                    if (remote != null && !isDuplicateDevice(remote)) {
                        devices.add(remote);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devices;
    }

    /**
     * A listener already in the list is not added again, however often it is passed in.
     */
    public void addListener(DeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }


    /**
     * Sends a channel as digit keys to the current remote and then reports it. Every character
     * must be 0 to 9, or NumberFormatException is thrown before any key is sent. Example: "105"
     * sends keys 1, 0 and 5 with a 400 ms sleep after each, holding the calling thread about 1.2
     * s; then the listener gets "105" and analytics get 105. With no current remote nothing
     * happens.
     */
    public void sendNumberString(String channelNum, String location) {
        int channelNumValue = 0;
        if (currentDevice != null) {

            ArrayList<Integer> numberList = new ArrayList<Integer>();

            for (int i = 0; i < channelNum.length(); i++) {
                // Subtracting '0' maps '0' to '9' onto 0 to 9; any other character lands outside
                // that range.
                int numValue = (int) (channelNum.charAt(i) - '0');
                if (numValue < 0 || numValue > 9) {
                    throw new NumberFormatException();
                }
                numberList.add(numValue);
            }

            for (Integer cur : numberList) {
                currentDevice.sendKey(ControlKey.NUMS[cur]);

                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (channelListener != null) {
                channelListener.onChannelChanged(channelNum);
            }

            ProgramViewEvent event = new ProgramViewEvent();
            event.lineupId = lineupId;

            try {
                // Leading zeros vanish here ("007" reports 7), and an empty string fails and
                // reports 0.
                channelNumValue = Integer.parseInt(channelNum);
            } catch (Exception e) {
                e.printStackTrace();
            }

            event.channelNumber = channelNumValue;

            Analytics2.dispatch(event);

            // The confirming ok key is sent only when NetworkUtils2.isOnline returns true.
            if (NetworkUtils2.isOnline(XMRCApplication.getInstance().getApplicationContext())) {
                currentDevice.sendKey("ok");
            }

            // A null location is reported as an empty string.
            if (location == null) {
                location = "";
            }
            RemoteStatReporter.reportTuneIn(
                    XMRCApplication.getInstance().getApplicationContext(), channelNumValue, location);
            Analytics2.dispatch(new ChannelNumber());
        }
    }

    /**
     * Integer form of sendNumberString. Digits are peeled off with % 10 and / 10 and each is put
     * at the front: for 123 that is 3, then 2 before it, then 1, so the keys are 1, 2, 3. A
     * channel of 0 or below sends no digit keys, but the listener call, the ok key and the reports
     * still follow.
     */
    public void sendChannelNumber(int channel, String location) {
        if (currentDevice != null) {

            ArrayList<Integer> numberList = new ArrayList<Integer>();

            for (int rest = channel; rest > 0; rest = rest / 10) {
                numberList.add(0, rest % 10);
            }

            for (Integer cur : numberList) {
                currentDevice.sendKey(ControlKey.NUMS[cur]);

                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (channelListener != null) {
                channelListener.onChannelChanged(Integer.toString(channel));
            }

            ProgramViewEvent event = new ProgramViewEvent();
            event.lineupId = lineupId;
            int channelValue = channel;
            event.channelNumber = channelValue;

            Analytics2.dispatch(event);

            if (NetworkUtils2.isOnline(XMRCApplication.getInstance().getApplicationContext())) {
                currentDevice.sendKey("ok");
            }

            if (location == null) {
                location = "";
            }
            RemoteStatReporter.reportTuneIn(
                    XMRCApplication.getInstance().getApplicationContext(), channelValue, location);
            Analytics2.dispatch(new ChannelNumber());
        }
    }


    /**
     * Serialises rooms with buildRoomJson into the rooms_info preferences; apply writes
     * asynchronously.
     */
    public void saveRooms() {
        SharedPreferences prefs = XMRCApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences(PREFS_ROOMS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_ROOM_INFO, buildRoomJson());
        editor.apply();
    }

    private List<RemoteDevice> getRooms() {
        return rooms;
    }

    /**
     * Always builds one Room whose modelIds are the remote ids of the non-null rooms entries, in
     * order; when rooms is null or empty the id list is empty. loadRoomDevices reads the same
     * shape back.
     */
    private String buildRoomJson() {
        DKRooms.Room mRoom = new DKRooms.Room();
        mRoom.modelIds = new ArrayList<Integer>();
        if (rooms != null) {
            for (RemoteDevice val : rooms) {
                if (val != null) {
                    mRoom.modelIds.add(val.remoteId);
                }
            }
        }

        DKRooms mRooms = new DKRooms();
        mRooms.rooms = new ArrayList<DKRooms.Room>();
        mRooms.rooms.add(mRoom);

        return JsonUtils.toJsonString(mRooms);
    }

    /**
     * Without appends, the current rooms are dropped first, so every parsed id counts as new. With
     * appends and an existing list, only ids not already in rooms are added. Example: rooms is [3]
     * and info lists ids 3 and 5 with appends set; 3 is skipped and 5 added, giving [3, 5], which
     * is then saved.
     */
    public void setRoomDevices(String info, boolean appends, SparseArray<Integer> convertIds) {
        if (!appends) {
            rooms = null;
        }
        List<RemoteDevice> newRooms = loadRoomDevices(info, convertIds);
        if (appends && rooms != null) {
            rooms.addAll(newRooms);
        } else {
            rooms = newRooms;
        }
        saveRooms();
    }

    /**
     * Keeps the passed list itself, not a copy, and saves it.
     */
    private void setRooms(List<RemoteDevice> devices) {
        rooms = devices;
        saveRooms();
    }

    private void setPeelInfo(String info) {
        peelInfo = info;
    }

    /**
     * An empty stored string leaves rooms as an empty list.
     */
    private void loadRoomPreferences() {
        SharedPreferences prefs = XMRCApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences(PREFS_ROOMS, Context.MODE_PRIVATE);
        setRoomDevices(prefs.getString(KEY_ROOM_INFO, ""), false, null);
    }

    /**
     * Reads the database only while loaded is false. After the rows are split into the two lists,
     * listeners are told, the default brand remote is ensured, the last selected id is restored
     * without saving, the SEND_IR receiver is registered, discovery results are merged, mitv tags
     * are refreshed and rooms are read. A failed query leaves both lists cleared and loaded false,
     * so a later call retries.
     */
    public synchronized void loadDevices(Context context) {
        if (loaded.get() || context == null) {
            return;
        }
        List<RemoteDevice> deviceList = null;
        try {
            SQLiteDatabase db = MyDeviceDbManager.openDatabase(
                    context, true);
            deviceList = MyDeviceDbManager.queryAll(db);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        devices.clear();
        milinkDevices.clear();
        if (deviceList != null) {
            for (RemoteDevice device : deviceList) {
                if (device.type == 100) {
                    milinkDevices.add(device);
                } else {
                    devices.add(device);
                }
            }
            for (DeviceListener listener : listeners) {
                listener.onDevicesChanged();
            }
            // The default remote is ensured before the selection is restored, so a last-selected
            // id can resolve to it.
            SingletonHolder.getInstance().ensureDefaultMiDevice();
            selectDevice(NetworkUtils2.loadLastDeviceId(context), false);
            // Reached only on a successful load, after which loaded is set, so the receiver is
            // registered on the first successful load.
            context.registerReceiver(channelReceiver, new IntentFilter(
                    "com.evlerio.airkan.remotecontroller.SEND_IR"));
            // Discovery batches that arrived before loading were only stored by setMilinkDevices;
            // they are merged here.
            mergeMilinkDevices();
            updateMitvTags();
            setRoomDevices(XMRCApplication.getInstance()
                            .getApplicationContext().
                            getSharedPreferences(PREFS_ROOMS, Context.MODE_PRIVATE).getString(KEY_ROOM_INFO, "")
                    , false, null);
            loaded.set(true);
        }
    }

    /**
     * Clears the lineup, name and HD flag, then resolves the id. In India any saved or Wi-Fi
     * remote of kind 2, 5 or 101 is accepted and only its name is read. Elsewhere only devices
     * entries of kind 2 or 5 are accepted, and their lineup id and isHdStb value are read too.
     * Anything else sets the id to -1; the EPG reset and the listener call below run every time.
     */
    public void selectDevice(int deviceId, boolean update) {
        currentDeviceId = deviceId;
        lineupId = "";
        currentName = "";
        flagEnabled = false;
        if (AppConfig.isIndia()) {
            currentDevice = SingletonHolder.getInstance().resolveDevice(currentDeviceId);
            if (currentDevice == null || !(currentDevice.getKind() == 2
                    || currentDevice.getKind() == 5 || currentDevice.getKind() == 101)) {
                currentDeviceId = -1;
            } else {
                currentName = currentDevice.name;
            }
        } else {
            currentDevice = SingletonHolder.getInstance().findDeviceById(currentDeviceId);
            if (currentDevice != null
                    && (currentDevice.getKind() == 2 || currentDevice.getKind() == 5)) {
                currentName = currentDevice.name;
                lineupId = ((MatchRecord) currentDevice.device).getLineupId();
                flagEnabled = ((MatchRecord) currentDevice.device).isHdStb();
            } else {
                currentDeviceId = -1;
            }
        }
        // With update, the chosen id (possibly -1) is saved as the last device, and the EPG
        // channel manager drops its cache, takes the new lineup ("" when none) and reloads its
        // channels.
        if (update) {
            NetworkUtils2.saveLastDeviceId(XMRCApplication.getInstance().getApplicationContext(), currentDeviceId);
            ChannelManager manager = (ChannelManager) AppConfig.getEpgManager();
            manager.clearCache();
            manager.setLineupId(lineupId);
            manager.reloadChannels();
        }
        EPGHomePageV52.dataLoaded = false;
        if (deviceSelectedListener != null) {
            deviceSelectedListener.onSelected(currentDevice);
        }
    }


    /**
     * Opens the selected remote when the id is 0 or more, resolves in devices and is not type 103.
     * Without a context the application context is used, which is not an Activity: a requestCode
     * of 0 or more then starts nothing, while -1 starts a new task.
     */
    public void launchCurrentDevice(Context context, int requestCode, boolean newTask) {
        if (currentDeviceId >= 0) {
            RemoteDevice device = SingletonHolder.getInstance().findDeviceById(currentDeviceId);
            if (device != null && device.type != 103) {
                if (context != null) {
                    openDeviceWithRequest(context, device, requestCode, false, newTask);
                } else {
                    openDeviceWithRequest(XMRCApplication.getInstance().getApplicationContext(),
                            device, requestCode, false, newTask);
                }
            }
        }
    }

    /**
     * Removes the remote with this id, passing sync as removeDevice's updateWifi flag; an unknown
     * id does nothing.
     */
    public void updateDeviceSelection(int deviceId, boolean sync) {
        removeDevice(findDeviceById(deviceId), sync);
    }

    /**
     * Finds the saved remote with the same id, notifies listeners unless ignoreListeners is set,
     * writes the passed object to the database and refreshes currentName when it is the selected
     * remote. The entry in devices is not replaced, so in-memory edits show only if the passed
     * remote is that same instance. An unknown id does nothing.
     */
    public void updateDevice(RemoteDevice remote, boolean ignoreListeners) {
        if (remote == null) {
            return;
        }
        for (RemoteDevice local : devices) {
            if (local.remoteId == remote.remoteId) {
                if (!ignoreListeners) {
                    for (DeviceListener listener : listeners) {
                        listener.onDevicesChanged();
                    }
                }
                try {
                    SQLiteDatabase db = MyDeviceDbManager.getDatabase();
                    MyDeviceDbManager.updateDevice(db, remote);
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (currentDeviceId == local.remoteId) {
                    currentName = remote.name;
                }
                break;
            }
        }
    }

    public void removeListener(DeviceListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Replaces the pending queue with records of share level 0 that findDeviceByCode does not find
     * among the saved remotes by BSSID, type and match id. Every entry is cast to MatchRecord.
     * MSG_REFRESH is posted only when a list was given; null just empties the queue.
     */
    public void setPendingDevices(List<RemoteDevice> newDevices) {
        pendingDevices.clear();
        if (newDevices != null) {
            for (RemoteDevice newDevice : newDevices) {
                MatchRecord record = (MatchRecord) newDevice.device;
                if (record.getShareLevel() == 0
                        && findDeviceByCode(record.getType(),
                        record.getMatchId(), record.getWifiBssid()) == null) {
                    pendingDevices.add(newDevice);
                }
            }
            mHandler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    /**
     * Saves rooms to preferences and rewrites every type 101 row; other types and Wi-Fi devices
     * are left as stored.
     */
    public synchronized void saveDevicesToDb() {
        try {
            saveRooms();
            SQLiteDatabase db = MyDeviceDbManager.getDatabase();
            List<RemoteDevice> devicesSave = new ArrayList<RemoteDevice>();
            for (RemoteDevice device : devices) {
                if (device.type == 101) {
                    devicesSave.add(device);
                }
            }
            MyDeviceDbManager.updateDevices(db, devicesSave);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void selectDeviceById(int deviceId) {
        selectDevice(deviceId, true);
    }

    /**
     * Copies the entries into the manager's own list and notifies listeners; a null list throws
     * from addAll.
     */
    public void setSecondaryDevices(List<RemoteDevice> devices) {
        secondaryDevices.clear();
        secondaryDevices.addAll(devices);
        for (DeviceListener listener : listeners) {
            listener.onDevicesChanged();
        }
    }

    /**
     * Rejects a remote whose id equals a saved non-negative id, unless that saved entry is a type
     * 106 record without a Wi-Fi BSSID. Type 107 remotes get id -100 and are kept in memory only,
     * with no listener call. Others are inserted into the database, put first in devices and
     * announced. Example: a remote given id -1 by removeDeviceById can never equal a checked id,
     * since negative saved ids are skipped, so it is always added.
     */
    public void addDevice(RemoteDevice remote) {
        if (remote == null) {
            return;
        }
        if (devices == null) {
            devices = new ArrayList<RemoteDevice>();
        }
        for (RemoteDevice local : devices) {
            if (local.remoteId < 0) {
                continue;
            }
            if (local.remoteId == remote.remoteId) {
                // A deleted entry without a wifi bssid does not block re-adding
                if (local.type == 106
                        && local.device != null && local.device instanceof MatchRecord
                        && ((MatchRecord) local.device).getWifiBssid() == null) {
                    continue;
                }
                return;
            }
        }
        if (remote.type == 107) {
            remote.remoteId = -100;
            devices.add(0, remote);
            return;
        }
        try {
            SQLiteDatabase db = MyDeviceDbManager.getDatabase();
            // A database failure is logged and the remote is still added in memory.
            MyDeviceDbManager.insertDevice(db, remote);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        devices.add(0, remote);

        for (DeviceListener listener : listeners) {
            listener.onDevicesChanged();
        }
    }

    public void removeDeviceEntry(RemoteDevice remote) {
        removeDevice(remote, false);
    }

    /**
     * Looks only in pendingDevices. The loop breaks right after the removal, so the iterator never
     * advances over the changed list. With updateWifi, the remote is kept as a type 106 entry with
     * id -1 through addDevice, and removeDeletedDevices purges such entries later. Listeners are
     * notified even when no id matched.
     */
    public void removeDeviceById(int id, boolean updateWifi) {
        if (pendingDevices == null) {
            return;
        }
        for (RemoteDevice remote : pendingDevices) {
            if (remote.remoteId == id) {
                pendingDevices.remove(remote);
                if (updateWifi) {
                    remote.type = 106;
                    remote.remoteId = -1;
                    addDevice(remote);
                }
                break;
            }
        }
        for (DeviceListener listener : listeners) {
            listener.onDevicesChanged();
        }
    }

    /**
     * Removes the remote from devices and rooms; a type 107 entry stops there, since it was never
     * stored. Otherwise a selected remote is deselected, with the -1 selection saved, and its
     * cloud share and shortcut are removed. Without updateWifi listeners are notified; with it, a
     * type 99 remote turns off preference_key_defaultmi_open so ensureDefaultMiDevice will not add
     * it back. The database row is deleted last.
     */
    public void removeDevice(RemoteDevice remote, boolean updateWifi) {
        if (remote == null) {
            return;
        }
        devices.remove(remote);
        if (rooms != null) {
            rooms.remove(remote);
        }
        if (remote.type == 107) {
            return;
        }
        if (remote.remoteId == currentDeviceId) {
            selectDevice(-1, true);
        }

        unshareDevice(remote);
        deleteShortcut(remote);
        if (!updateWifi) {
            for (DeviceListener listener : listeners) {
                listener.onDevicesChanged();
            }
        } else {
            if (remote.type == 99) {
                SharedPreferences prefs = XMRCApplication.getInstance().getSharedPreferences("rcplugin", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("preference_key_defaultmi_open", false);
                editor.apply();
            }
        }

        try {
            SQLiteDatabase db = MyDeviceDbManager.getDatabase();
            MyDeviceDbManager.deleteDevice(db, remote);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists a Wi-Fi device: an update when it was already saved (discovered set), otherwise an
     * insert followed by a mitv tag refresh. discovered is set after the write, so the next call
     * updates; if the database throws first, the flag stays as it was. Listeners are called only
     * when update is true.
     */
    public synchronized void saveDevice(RemoteDevice remote, boolean update) {
        DeviceInfo info = (DeviceInfo) remote.device;

        try {
            SQLiteDatabase db = MyDeviceDbManager.getDatabase();
            if (info.discovered) {
                MyDeviceDbManager.updateDevice(db, remote);
            } else {
                MyDeviceDbManager.insertDevice(db, remote);
                updateMitvTags();
            }
            info.discovered = true;
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (update) {
            for (DeviceListener listener : listeners) {
                listener.onDevicesChanged();
            }
        }
    }

    /**
     * Drops the remote's share and shortcut, then removes it from both lists and the database.
     * reloadDevices calls loadDevices, which re-reads the database only while loaded is false.
     */
    public synchronized void deleteDevice(RemoteDevice remote) {
        if (remote == null) {
            return;
        }
        unshareDevice(remote);
        deleteShortcut(remote);
        milinkDevices.remove(remote);
        devices.remove(remote);
        try {
            SQLiteDatabase db = MyDeviceDbManager.getDatabase();
            MyDeviceDbManager.deleteDevice(db, remote);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        reloadDevices();
        for (DeviceListener listener : listeners) {
            listener.onDevicesChanged();
        }

    }

    public synchronized void reloadDevices() {
        loadDevices(XMRCApplication.getInstance());
    }

    /**
     * Listeners are notified only when a device changes from offline to online, not for one
     * already connected or for an unknown MAC.
     */
    public synchronized void markMilinkOnline(String mac) {
        DeviceInfo info = getMilinkDeviceInfo(mac);
        if (info != null) {
            if (!info.connected) {
                info.connected = true;
                for (DeviceListener listener : listeners) {
                    listener.onDevicesChanged();
                }
            }
        }
    }

    /**
     * Ignores a remote without a DeviceInfo or whose MAC is already saved. Otherwise it appends
     * and saves the remote, and the save notifies listeners.
     */
    public synchronized void addMilinkDevice(RemoteDevice remote) {
        if (remote == null) {
            return;
        }
        DeviceInfo info = (DeviceInfo) (remote.device);
        if (info == null || findMilinkDevice(info.deviceMac) != null) {
            return;
        }
        milinkDevices.add(remote);
        saveDevice(remote, true);
    }

    /**
     * Keeps the list object itself. Before the first load it only waits here until loadDevices
     * merges it; after that it is merged at once and then cleared.
     */
    public synchronized void setMilinkDevices(List<RemoteDevice> devices) {
        discoveredMilinkDevices = devices;
        if (loaded.get()) {
            mergeMilinkDevices();
        }
    }

    public synchronized DeviceInfo getMilinkDeviceInfo(String deviceMac) {
        RemoteDevice remote = findMilinkDevice(deviceMac);
        if (remote != null) {
            return (DeviceInfo) remote.device;
        }
        return null;
    }

    public List<RemoteDevice> getAllDevices() {
        return getDevicesFiltered(false);
    }

    public synchronized int getMilinkDeviceCount() {
        return milinkDevices.size();
    }

    /**
     * Counts saved Wi-Fi devices whose type differs from "_adb._airkan." ignoring case; a null
     * type is counted as well.
     */
    public synchronized int getNonAirkanCount() {
        int count = 0;
        for (RemoteDevice device : milinkDevices) {
            if (device != null) {
                DeviceInfo info = (DeviceInfo) device.device;
                if (info != null && !"_adb._airkan.".equalsIgnoreCase(info.type)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Keeps only entries whose DeviceInfo type is 101 and that are connected.
     */
    public synchronized List<RemoteDevice> getOnlineMilinkDevices() {
        List<RemoteDevice> online = new ArrayList<RemoteDevice>();
        for (RemoteDevice device : milinkDevices) {
            if (device == null) {
                continue;
            }
            DeviceInfo info = (DeviceInfo) device.device;
            if (info != null && 101 == info.getType()
                    && info.connected) {
                online.add(device);
            }
        }
        return online;
    }

    /**
     * The copy is taken under the lock so callers can iterate it without holding the lock; the
     * remote objects themselves are shared, not copied.
     */
    public synchronized List<RemoteDevice> getMilinkDevicesCopy() {
        ArrayList<RemoteDevice> remotes = new ArrayList<RemoteDevice>();
        remotes.addAll(milinkDevices);
        return remotes;
    }

    public List<RemoteDevice> getPendingDevicesCopy() {
        ArrayList<RemoteDevice> copy = new ArrayList<RemoteDevice>();
        copy.addAll(pendingDevices);
        return copy;
    }

    public List<RemoteDevice> getRecentDevicesCopy() {
        ArrayList<RemoteDevice> copy = new ArrayList<RemoteDevice>();
        copy.addAll(recentDevices);
        return copy;
    }

    public int getRecentCount() {
        return recentDevices.size();
    }

    public int getSecondaryCount() {
        return secondaryDevices.size();
    }

    public List<RemoteDevice> getSecondaryDevicesCopy() {
        ArrayList<RemoteDevice> copy = new ArrayList<RemoteDevice>();
        copy.addAll(secondaryDevices);
        return copy;
    }

    /**
     * Applies the rules of saveAutoDiscoveredDevices to a given list. Each MatchRecord entry is
     * made type 101 and dropped if it duplicates a saved air conditioner, and the rest are
     * inserted first in devices and in the database, with one round of listener calls. Entries in
     * the same batch are not compared with each other.
     */
    public void addNewDevices(List<RemoteDevice> devices) {
        if (devices != null) {
            List<RemoteDevice> saveDevices = new ArrayList<RemoteDevice>();
            for (RemoteDevice device : devices) {
                if (device.device != null && device.device instanceof MatchRecord) {
                    device.type = 101;
                    if (!isDuplicateDevice(device)) {
                        saveDevices.add(device);
                    }
                }
            }
            if (saveDevices.size() > 0) {
                this.devices.addAll(0, saveDevices);
                try {
                    SQLiteDatabase db = MyDeviceDbManager.getDatabase();
                    MyDeviceDbManager.insertDevices(db, saveDevices);
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (DeviceListener listener : listeners) {
                    listener.onDevicesChanged();
                }
            }
        }
    }

    /**
     * Requires a positive id, so 0 counts as invalid here, plus IR functions shown and a saved
     * remote that is not type 103.
     */
    public boolean isCurrentDeviceValid() {
        RemoteDevice remote = findDeviceById(currentDeviceId);
        return currentDeviceId > 0 && AppConfig.isShowIrFunction()
                && remote != null && remote.type != 103;
    }

    /**
     * Dispatches DeviceStatus whenever the id is positive and IR functions are shown. enabled is
     * set only for a saved remote that is not type 103 and whose record has a stb bind id of 0 or
     * more. A failed cast is logged and the event still goes out.
     */
    public void updateRcControlState() {
        if (currentDeviceId > 0 && AppConfig.isShowIrFunction()) {
            RemoteDevice remote = findDeviceById(currentDeviceId);
            DeviceStatus event = new DeviceStatus();
            if (remote != null && remote.type != 103) {
                try {
                    MatchRecord record = (MatchRecord) remote.device;
                    if (record.getStbBindId() >= 0) {
                        event.enabled = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Analytics2.dispatch(event);
        }
    }

    /**
     * Serialises type 101 and 102 remotes into an object with version 1, a data array and
     * room_info, the shape parseDeviceList reads; room_info holds the room JSON as a string.
     * Remotes whose toJson throws are left out. Returns null when no remote qualifies or building
     * the root fails.
     */
    public String buildDeviceJson() {
        JSONArray array = new JSONArray();
        for (RemoteDevice device : devices) {
            switch (device.type) {
                case 101:
                case 102:
                    try {
                        array.put(device.toJson());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
        if (array.length() > 0) {
            try {
                JSONObject root = new JSONObject();
                root.put("version", 1);
                root.put("data", array);
                root.put("room_info", buildRoomJson());
                if (PeelManager.isPeelInstalled() && !TextUtils.isEmpty(peelInfo)) {
                    root.put("peelInfo", peelInfo);
                }
                return root.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Kinds 1 and 10001 with show set.
     */
    public List<RemoteDevice> getRemoteDevices() {
        ArrayList<RemoteDevice> filtered = new ArrayList<RemoteDevice>();
        for (RemoteDevice dev : devices) {
            if ((dev.getKind() == 1
                    || dev.getKind() == 10001)
                    && ((MatchRecord) dev.device).show) {
                filtered.add(dev);
            }
        }
        return filtered;
    }

    /**
     * Kind 2 needs show set; kinds 5, 12 and 10000 are always kept; kind 10001 is kept unless its
     * remote id is 1. The show cast runs only for kind 2.
     */
    public List<RemoteDevice> getFavoriteDevices() {
        ArrayList<RemoteDevice> filtered = new ArrayList<RemoteDevice>();
        for (RemoteDevice dev : devices) {
            if ((dev.getKind() == 2
                    && ((MatchRecord) dev.device).show)
                    || dev.getKind() == 5
                    || dev.getKind() == 12
                    || dev.getKind() == 10000
                    || (dev.getKind() == 10001 &&
                    dev.remoteId != 1)) {
                filtered.add(dev);
            }
        }
        return filtered;
    }

    /**
     * Acts only on a ready MatchRecord remote. It deletes the cloud share keyed by add time and
     * source, sets the share level to -1 and saves through updateDevice, which writes and notifies
     * only while the remote is still in devices. A missing cloud helper only logs an error, and
     * the share level is still reset.
     */
    public void unshareDevice(RemoteDevice device) {
        if (device != null && device.isReady() && device.device != null && device.device instanceof MatchRecord) {
            ShareRCManager manager = ShareRCManager.getInstance();
            long parentId = ((MatchRecord) device.device).getAddTime();
            String time = ((MatchRecord) device.device).getSource();

            if (manager.shareRCInCloud != null) {
                manager.shareRCInCloud.deleteShared(parentId, time);
            } else {
                Log.e("ShareRCManager", "mShareRCInCloud is null");
            }
            ((MatchRecord) device.device).setShareLevel(-1);
            updateDevice(device, false);
        }
    }

    /**
     * Same filter as getRemoteDevices, but leaves out type 99.
     */
    public List<RemoteDevice> getTvOnlyDevices() {
        ArrayList<RemoteDevice> filtered = new ArrayList<RemoteDevice>();
        for (RemoteDevice dev : devices) {
            if ((dev.getKind() == 1 || dev.getKind() == 10001)
                    && dev.type != 99
                    && ((MatchRecord) dev.device).show) {
                filtered.add(dev);
            }
        }
        return filtered;
    }

    public void addDeviceListener(DeviceListener listener) {
        addListener(listener);
    }

    public void removeDeviceListener(DeviceListener listener) {
        removeListener(listener);
    }

    public RemoteDevice getDevice(int remoteId) {
        return findDeviceById(remoteId);
    }

    /** The Wi-Fi device with this id (its MAC). */
    public RemoteDevice getDevice(String deviceMac) {
        return findMilinkDevice(deviceMac);
    }

    public RemoteDevice getDeviceByMac(String deviceMac) {
        return findMilinkDevice(deviceMac);
    }

    public DeviceInfo getDeviceData(String deviceMac) {
        return getMilinkDeviceInfo(deviceMac);
    }

    public int getDeviceCount() {
        return countVisibleDevices();
    }

    /**
     * Sum of the recent and secondary list sizes.
     */
    public int getVirtualDeviceCount() {
        return getRecentCount() + getSecondaryCount();
    }

    /** Whether a set-top box (kind 2 or 5, the devices the guide follows) is among the remotes. */
    public boolean hasStbDevice() {
        for (RemoteDevice device : devices) {
            if (device.getKind() == 2 || device.getKind() == 5) {
                return true;
            }
        }
        return false;
    }

    public void deleteRemoteDevice(RemoteDevice remote) {
        deleteDevice(remote);
    }

    public void removeVirtualDevice(RemoteDevice remote) {
        deleteDevice(remote);
    }

    /** A device's settings changed: select it again, which reloads its lineup and HD flag. */
    public void notifyDeviceChanged(int deviceId, boolean update) {
        selectDevice(deviceId, update);
    }

    public void sendNumber(String channelNum, String location) {
        sendNumberString(channelNum, location);
    }

    public static void launchDevice(Context ctx, RemoteDevice remote, boolean fromShortcut) {
        openDeviceFromShortcut(ctx, remote, fromShortcut);
    }

    public static void launchDevice(Context ctx, RemoteDevice remote, int requestCode, boolean fromShortcut,
                                    boolean newTask, Fragment fragment) {
        openDeviceInternal(ctx, remote, requestCode, fromShortcut, newTask, fragment);
    }

    /**
     * Opens the remote passed in, not the current selection.
     */
    public static void launchCurrentDevice(Context ctx, RemoteDevice remote, boolean fromShortcut) {
        openDeviceFromShortcut(ctx, remote, fromShortcut);
    }

    /**
     * Opens the given remote with no request code.
     */
    public static void openController(Context ctx, RemoteDevice remote, boolean fromShortcut) {
        openDeviceFromShortcut(ctx, remote, fromShortcut);
    }

    public static void removeShortcut(RemoteDevice device) {
        deleteShortcut(device);
    }

    /**
     * Fills a pending (shared) remote with the IR codes fetched for it, or drops it when none
     * came, then fetches the next pending one.
     */
    static final class ProgramCallback implements IRManager2.ResultCallback {
        /**
         * The pending remote's own MatchRecord; it is filled in place on success, so the next walk
         * skips it.
         */
        private final MatchRecord record;
        /**
         * Removed from the manager's pending queue when the fetch fails.
         */
        private final RemoteDevice pending;

        ProgramCallback(MatchRecord record, RemoteDevice pending) {
            this.record = record;
            this.pending = pending;
        }

        /**
         * The result counts only when it carries a MatchRecord with IR data; anything else is
         * treated as a failure. Either way checkPendingDevices runs, and that call is what moves
         * the queue on to its next request.
         */
        @Override
        public void onResult(boolean result, RemoteDevice deviceModel) {
            DeviceModelManager manager = SingletonHolder.getInstance();
            if (result && deviceModel != null && deviceModel.device instanceof MatchRecord
                    && ((MatchRecord) deviceModel.device).getIrData() != null) {
                record.setIrData(((MatchRecord) deviceModel.device).getIrData());
            } else {
                manager.pendingDevices.remove(pending);
            }
            checkPendingDevices(manager);
        }
    }

    /** The set-top box remote that follows this lineup, -1 when none does. */
    public int findDeviceIdByLineup(String lineup) {
        for (RemoteDevice device : devices) {
            if (device.device instanceof MatchRecord && lineup != null
                    && lineup.equals(((MatchRecord) device.device).getLineupId())) {
                return device.remoteId;
            }
        }
        return -1;
    }
}
