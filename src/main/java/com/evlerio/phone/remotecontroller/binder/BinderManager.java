/*
 * Keeps the list of bound remote devices ("binders"), stores it as JSON in a private app file,
 * reconciles it with a cloud binding service through CloudBinderClient, and refreshes it when
 * Wi-Fi changes. syncBinders is the entry point: on a background thread it loads the file, applies
 * the new key and credentials, pings every binder and resends pending cloud binds or unbinds. It
 * then posts checkSsid, queryServer and a delayed receiver registration to the handler. From then
 * on, wifiReceiver reloads the list on each connect and marks local binders gone on disconnect.
 * bssid, binderKey, isMacKey, loading and loadState are static and shared by every instance, the
 * binders list is guarded by its own lock, and outcomes reach the caller only through adapter
 * callbacks with integer status codes.
 */
package com.evlerio.phone.remotecontroller.binder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.network.NetworkUtils;
import com.evlerio.phone.remotecontroller.api.RemoteDeviceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BinderManager {
    /**
     * Set to sdLoading when a file load or save starts and to sdLoaded when it ends. A load that
     * finds an empty file or fails to parse returns early and leaves it at sdLoading.
     */
    static String loadState;
    /**
     * Persisted under "isMac". pingAll uses it to choose between local quick checks and a server
     * query, and addNewBinder uses it to choose between a local-only binder and a cloud upload.
     */
    public static volatile AtomicBoolean isMacKey = new AtomicBoolean(false);
    /**
     * Single-flight guard for queryServer: set before a query task is created and cleared only in
     * that task's callback, so a callback that never arrives blocks every later query.
     */
    public static volatile AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Persisted under "binderKey" and compared case-insensitively in syncBinders, so "AB" and "ab"
     * count as the same key.
     */
    public static String binderKey = "";
    /**
     * Written by the receiver, checkSsid and both load paths, each of which stores an empty string
     * instead of null.
     */
    public static String bssid = "";
    static String TAG = "BinderManager";
    /**
     * File name relative to getFilesDir; openFileOutput and openFileInput resolve it there, and
     * the load paths build the same absolute path to check its length.
     */
    static String FILE_NAME = "binders";
    public RemoteDeviceManager.BinderCallbackAdapter adapter = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * that thread must have one; every posted task below runs there.
     */
    public Handler handler = new Handler();
    /**
     * Guarded by synchronizing on the list itself. Several methods also hold the instance monitor.
     * Entries marked "removed" stay here until the server confirms the unbind.
     */
    public ArrayList<BinderInfo> binders = new ArrayList<BinderInfo>();
    public Context context = null;
    public CloudBinderClient cloudClient = null;
    /**
     * Keeps the receiver from being registered twice and from being unregistered when it never
     * was.
     */
    public boolean receiverRegistered = false;
    public String ssid = "";
    /**
     * On a connect it captures the plain SSID, the BSSID and the key-management set, then reloads
     * the binders. A disconnect, or any Wi-Fi state other than enabled, schedules the disconnect
     * handling instead.
     */
    public BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, Intent intent) {
            // Without a WifiManager the cached network identity is cleared, so later binders are
            // stamped with empty values.
            WifiManager wMgr = (WifiManager) context.getSystemService(Context
                    .WIFI_SERVICE);
            if (wMgr == null) {
                AirkanLog.logWarning(TAG, "wifi manager is not ready, reinit " +
                        "service");
                ssid = "";
                bssid = "";
                wifiKeySet = "";
                return;
            }
            // Any state other than WIFI_STATE_ENABLED, including enabling or disabling, is handled
            // as a lost network.
            int wifiState = wMgr.getWifiState();
            if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
                final String action = intent.getAction();
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    final Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager
                            .EXTRA_NETWORK_INFO);
                    if (null != parcelableExtra) {
                        final NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                        final NetworkInfo.State state = networkInfo.getState();
                        final boolean isConnected = state == NetworkInfo.State.CONNECTED;
                        if (isConnected) {
                            final WifiInfo connectionInfo = wMgr.getConnectionInfo();
                            ssid = connectionInfo.getSSID();
                            // getSSID wraps the name in double quotes, so a reported "Home" with
                            // quotes is stored as Home.
                            ssid = ssid.replace("\"", "");
                            // An empty SSID is only reported as status -3. The BSSID and keyset
                            // are still read and the reload still runs.
                            if (ssid.isEmpty()) {
                                AirkanLog.logWarning(TAG, "empty ssid");
                                adapter.onStatusChanged(-3);
                            }

                            final List<WifiConfiguration> configuredNetworks = wMgr
                                    .getConfiguredNetworks();
                            bssid = connectionInfo.getBSSID();

                            // A null BSSID is stored as empty and reported as status -1.
                            if (bssid == null) {
                                bssid = "";
                                adapter.onStatusChanged(-1);
                            }

                            // The quoted form is kept because WifiConfiguration.SSID holds the
                            // name in quotes. If several configurations match, the last one
                            // decides the keyset.
                            final String quotedSsid = connectionInfo.getSSID();
                            if (configuredNetworks != null) {
                                for (final WifiConfiguration wifiConfiguration : configuredNetworks) {
                                    if (wifiConfiguration != null && quotedSsid != null && quotedSsid
                                            .equals(wifiConfiguration.SSID)) {
                                        // allowedKeyManagement is a BitSet, so the stored keyset
                                        // is its text form, for example {1}. updateBinder compares
                                        // it case-insensitively with each binder's saved keyset.
                                        wifiKeySet = wifiConfiguration.allowedKeyManagement
                                                .toString();
                                    }
                                }
                            }
                            // Clears the list and starts an asynchronous reload from the file, so
                            // for a short time the list is empty.
                            reloadBinders();
                        } else {
                            // Intermediate states such as CONNECTING are ignored; only
                            // DISCONNECTED triggers the cleanup.
                            if (state == NetworkInfo.State.DISCONNECTED) {
                                scheduleDisconnect();
                            }
                        }
                    }
                }
            } else {
                scheduleDisconnect();
            }
        }
    };
    BinderPinger pinger = null;
    String wifiKeySet = "";
    private boolean ready = false;

    /**
     * Only creates the pinger and cloud client, which share the context and adapter. No receiver
     * is registered and nothing is loaded until syncBinders runs.
     */
    public BinderManager(final Context context, final RemoteDeviceManager.BinderCallbackAdapter adapter) {
        this.context = null;
        this.cloudClient = null;
        this.context = context;
        this.adapter = adapter;
        this.pinger = new BinderPinger(this.context, adapter);
        this.cloudClient = new CloudBinderClient(this.context);
    }

    private static void placeholder() {
    }

    /**
     * Returns whatever the last Wi-Fi read stored; after a disconnect or a failed read that is an
     * empty string.
     */
    public static String getBssid() {
        new StringBuilder("current bssid: ").append(BinderManager.bssid);
        return BinderManager.bssid;
    }

    private String getSsid() {
        return this.ssid;
    }

    /**
     * Empties the list before unregistering, and only unregisters when the flag shows an active
     * registration.
     */
    private void stopListening() {
        synchronized (this.binders) {
            this.binders.clear();
        }
        if (this.receiverRegistered) {
            this.context.unregisterReceiver(this.wifiReceiver);
            this.receiverRegistered = false;
        }
    }

    /**
     * Synchronous version of the receiver's connect branch, run on the handler after a sync. It
     * checks for a connection through ConnectivityManager instead of a broadcast and does not
     * reload the binders.
     */
    private void checkSsid() {
        final WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            AirkanLog.logWarning(TAG, "wifi manager is not ready, reinit service");
            this.ssid = "";
            BinderManager.bssid = "";
            this.wifiKeySet = "";
            return;
        }
        try {
            final int wifiState = wifiManager.getWifiState();
            if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
                final ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    AirkanLog.logWarning(TAG, "connectivity manager is not ready, reinit service");
                    this.ssid = "";
                    BinderManager.bssid = "";
                    this.wifiKeySet = "";
                    return;
                }
                final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && networkInfo.isConnected()) {
                    final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    this.ssid = connectionInfo.getSSID();
                    this.ssid = this.ssid.replace("\"", "");
                    if (this.ssid.isEmpty()) {
                        AirkanLog.logWarning(TAG, "empty ssid2");
                        this.adapter.onStatusChanged(-3);
                    }
                    // A null result from getConfiguredNetworks throws inside the loop below and
                    // lands in the catch, which clears ssid, bssid and keyset.
                    final List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                    BinderManager.bssid = connectionInfo.getBSSID();
                    if (BinderManager.bssid == null) {
                        BinderManager.bssid = "";
                        this.adapter.onStatusChanged(-1);
                    }
                    // configured networks keep the quoted SSID, as returned by getSSID()
                    final String currentSsid = connectionInfo.getSSID();
                    for (final WifiConfiguration wifiConfiguration : configuredNetworks) {
                        if (currentSsid != null && currentSsid.equals(wifiConfiguration.SSID)) {
                            this.wifiKeySet = wifiConfiguration.allowedKeyManagement.toString();
                        }
                    }
                    new StringBuilder("in CheckSSID: ").append(this.ssid);
                    new StringBuilder("BSSID: ").append(BinderManager.bssid);
                    new StringBuilder("keyset: ").append(this.wifiKeySet);
                }
            }
        } catch (Exception ex) {
            this.ssid = "";
            BinderManager.bssid = "";
            this.wifiKeySet = "";
            ex.printStackTrace();
        }
    }

    /**
     * The action string is the value of WifiManager.NETWORK_STATE_CHANGED_ACTION. The flag makes
     * repeated calls, such as one per sync, register only once.
     */
    private void registerWifiReceiver() {
        if (this.receiverRegistered) {
            return;
        }
        this.context.registerReceiver(this.wifiReceiver, new IntentFilter("android.net.wifi.STATE_CHANGE"));
        this.receiverRegistered = true;
    }

    /**
     * Runs on the handler. Local binders are reported removed only while a BSSID is known, so a
     * second disconnect after the first one has cleared bssid sends no removals.
     */
    private void scheduleDisconnect() {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (BinderManager.bssid != null && !BinderManager.bssid.isEmpty()) {
                    for (int i = 0; i < BinderManager.this.binders.size(); i++) {
                        if (BinderManager.this.binders.get(i).isLocal()) {
                            // The parcel is built before the binder's flags are cleared; its
                            // channel and state are then set to 0 before onDeviceRemoved receives
                            // it.
                            final ParcelDeviceData data = BinderManager.this.binders.get(i).toParcel();
                            data.channel = 0;
                            data.state = 0;
                            BinderManager.this.binders.get(i).setLocal(0);
                            BinderManager.this.binders.get(i).available = 0;
                            BinderManager.this.adapter.onDeviceRemoved(data);
                        }
                    }
                }
                BinderManager.this.ssid = "";
                BinderManager.bssid = "";
                BinderManager.this.wifiKeySet = "";
            }
        });
    }

    /**
     * Registration waits 3000 ms, so the receiver's reloads begin only after the handler has run
     * checkSsid and issued the server query.
     */
    private void scheduleReload() {
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                BinderManager.this.registerWifiReceiver();
            }
        }, 3000L);
    }

    /**
     * Holds the instance monitor only while the list is cleared and the load thread starts; the
     * actual file read happens later on that thread.
     */
    public final synchronized void reloadBinders() {
        synchronized (this.binders) {
            this.binders.clear();
        }
        BinderManager.loadState = "sdLoading";
        this.startLoad();
    }

    /**
     * Persists the empty list synchronously on the caller's thread, while clearAndSave below
     * persists it on a background thread.
     */
    private synchronized void clearBinders() {
        synchronized (this.binders) {
            this.binders.clear();
        }
        this.saveToFile();
    }

    private synchronized void clearAndSave() {
        synchronized (this.binders) {
            this.binders.clear();
        }
        this.saveBinders();
    }

    /**
     * Writes {"isMac":…, "binderKey":…, "jarray":[…]} over the whole file on the calling thread.
     * The entries are copied to JSON under the list lock, and the file is written after the lock
     * is released. A write failure is only printed, and loadState still becomes sdLoaded.
     */
    private void saveToFile() {
        final JSONArray jsonArray = new JSONArray();
        synchronized (this.binders) {
            for (int size = this.binders.size(), i = 0; i < size; ++i) {
                jsonArray.put(this.binders.get(i).toJson());
            }
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isMac", BinderManager.isMacKey.get());
            jsonObject.put("binderKey", BinderManager.binderKey);
            jsonObject.put("jarray", jsonArray);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        try {
            FileOutputStream openFileOutput = this.context.openFileOutput(BinderManager.FILE_NAME, Context.MODE_PRIVATE);
            openFileOutput.write(jsonObject.toString().getBytes());
            openFileOutput.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        BinderManager.loadState = "sdLoaded";
    }

    /**
     * Synchronous load used by syncBinders. A null BSSID is reported as -1 and an empty one as -2.
     * A missing or empty file leaves the current list untouched. Otherwise the list is replaced by
     * the file's entries.
     */
    private void loadFromFile() {
        BinderManager.bssid = NetworkUtils.getWifiBssid(this.context);
        if (BinderManager.bssid == null) {
            BinderManager.bssid = "";
            AirkanLog.logError(TAG, "get bssid error, null");
            this.adapter.onStatusChanged(-1);
        } else if (BinderManager.bssid.isEmpty()) {
            AirkanLog.logError(TAG, "get bssid error, empty");
            this.adapter.onStatusChanged(-2);
        }
        final String fileName = BinderManager.FILE_NAME;
        final File file = new File(this.context.getFilesDir().getAbsolutePath() + "/" + fileName);
        if (file.exists() && file.length() != 0L) {
            try {
                final byte[] bytes = new byte[(int) file.length()];
                final FileInputStream openFileInput = this.context.openFileInput(fileName);
                openFileInput.read(bytes);
                openFileInput.close();
                final JSONObject jsonObject = new JSONObject(new String(bytes));
                // getBoolean, getString and getJSONArray throw when a key is missing. A file with
                // "isMac" but no "binderKey" therefore updates isMacKey and then stops, leaving
                // the list unchanged.
                BinderManager.isMacKey.set(jsonObject.getBoolean("isMac"));
                BinderManager.binderKey = jsonObject.getString("binderKey");
                final JSONArray jsonArray = jsonObject.getJSONArray("jarray");
                final int length = jsonArray.length();
                synchronized (this.binders) {
                    this.binders.clear();
                    for (int i = 0; i < length; ++i) {
                        final JSONObject binderJson = jsonArray.getJSONObject(i);
                        final BinderInfo binderInfo = new BinderInfo(binderJson);
                        // Only entries with a non-empty MAC, a non-empty IP and a state other than
                        // "removed" are kept, so an entry with IP "" is dropped on load.
                        if (binderInfo.getBinderMac() != null && !binderInfo.getBinderMac().isEmpty() && binderInfo.getIp() != null && !binderInfo.getIp().isEmpty() && !binderInfo.state.equalsIgnoreCase("removed")) {
                            this.binders.add(binderInfo);
                            AirkanLog.logError(TAG, "test binder added 4,size: " + binders.size());
                        }
                    }
                }
                new StringBuilder("loadbindersSync done, old isMacKey? ").append(BinderManager.isMacKey).append(" : ").append(BinderManager.binderKey);
                BinderManager.loadState = "sdLoaded";
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Background load used by reloadBinders. File.length returns 0 for a missing file, so that
     * case also returns early. Unlike loadFromFile it appends without clearing, because
     * reloadBinders has already cleared the list. It also tells the adapter and the pinger about
     * every valid entry.
     */
    private void startLoad() {
        BinderManager.loadState = "sdLoading";
        new Thread() {
            @Override
            public final void run() {
                BinderManager.bssid = NetworkUtils.getWifiBssid(BinderManager.this.context);
                if (BinderManager.bssid == null) {
                    BinderManager.bssid = "";
                    AirkanLog.logError(BinderManager.TAG, "get bssid error, null");
                    BinderManager.this.adapter.onStatusChanged(-1);
                } else if (BinderManager.bssid.isEmpty()) {
                    AirkanLog.logError(BinderManager.TAG, "get bssid error, empty");
                    BinderManager.this.adapter.onStatusChanged(-1);
                }
                final String fileName = BinderManager.FILE_NAME;
                final File file = new File(BinderManager.this.context.getFilesDir().getAbsolutePath() + "/" + fileName);
                if (file.length() == 0L) {
                    return;
                }
                try {
                    final byte[] bytes = new byte[(int) file.length()];
                    final FileInputStream openFileInput = BinderManager.this.context.openFileInput(fileName);
                    openFileInput.read(bytes);
                    openFileInput.close();
                    final JSONObject jsonObject = new JSONObject(new String(bytes));
                    BinderManager.isMacKey.set(jsonObject.getBoolean("isMac"));
                    BinderManager.binderKey = jsonObject.getString("binderKey");
                    final JSONArray jsonArray = jsonObject.getJSONArray("jarray");
                    final int length = jsonArray.length();
                    synchronized (BinderManager.this.binders) {
                        for (int n = 0; n < length; ++n) {
                            final JSONObject binderJson = jsonArray.getJSONObject(n);
                            final BinderInfo binderInfo = new BinderInfo(binderJson);
                            if (binderInfo.getBinderMac() != null && !binderInfo.getBinderMac().isEmpty() && binderInfo.getIp() != null && !binderInfo.getIp().isEmpty()) {
                                // Entries marked "removed" are not added, but the two calls after
                                // this block still report and ping them.
                                if (!binderInfo.state.equalsIgnoreCase("removed")) {
                                    BinderManager.this.binders.add(binderInfo);
                                    AirkanLog.logError(BinderManager.TAG, "test binder added 5,size: " + binders.size());
                                }
                                BinderManager.this.adapter.onDeviceUpdated(binderInfo.toParcel());
                                BinderManager.this.pinger.pingBinder(binderInfo);
                            }
                        }
                    }
                    BinderManager.loadState = "sdLoaded";
                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns early when a sync has already run with the same key, compared case-insensitively,
     * and each credential is null or equal to the client's. For example: ready, stored key "AB", a
     * call with "ab", a null appKey and the same secretKey changes nothing.
     */
    public final synchronized void syncBinders(final boolean binderKeyIsMac, final String binderKey, final String appKey, final String secretKey) {
        // skip the sync when already loaded with the same key and credentials
        if (this.ready && BinderManager.binderKey != null && BinderManager.binderKey.equalsIgnoreCase(binderKey)) {
            final CloudBinderClient client = this.cloudClient;
            if ((appKey == null || appKey.equals(client.appKey)) && (secretKey == null || secretKey.equals(client.secretKey))) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public final void run() {
                AirkanLog.logError(BinderManager.TAG, "start load binder in sync");
                // ready is set when the thread starts, so a second call with the same key made
                // while this one is still running returns early.
                BinderManager.this.ready = true;
                // Loading first means oldKey below is the key saved in the file, which is what a
                // key change is measured against.
                BinderManager.this.loadFromFile();
                final String oldKey = BinderManager.binderKey;
                BinderManager.isMacKey.set(binderKeyIsMac);
                BinderManager.binderKey = binderKey;
                final CloudBinderClient cloudBinderClient = BinderManager.this.cloudClient;
                cloudBinderClient.appKey = appKey;
                cloudBinderClient.secretKey = secretKey;
                // A new MAC-based key discards every binder. Any other new key re-tags the binders
                // for cloud upload through markBinders. Either way the result is written
                // synchronously before pinging.
                if (oldKey != null && !oldKey.equalsIgnoreCase(BinderManager.binderKey)) {
                    if (binderKeyIsMac) {
                        synchronized (BinderManager.this.binders) {
                            BinderManager.this.binders.clear();
                        }
                    } else {
                        BinderManager.this.markBinders(false, binderKey);
                    }
                    BinderManager.this.saveToFile();
                }
                final int size;
                // Every binder is pinged while the list lock is held, and the count taken here is
                // what onStatusChangedLocal receives.
                synchronized (BinderManager.this.binders) {
                    size = BinderManager.this.binders.size();
                    for (int i = 0; i < size; ++i) {
                        BinderManager.this.pinger.pingBinder(BinderManager.this.binders.get(i));
                    }
                }
                BinderManager.this.adapter.onStatusChangedLocal(size);
                synchronized (BinderManager.this.binders) {
                    // The list is walked from the end. Cloud-bound entries (bindType 2) get their
                    // pending work resent: "removed" becomes an unbind task, "new" or "modified" a
                    // bind task, and "normal" needs nothing.
                    for (int j = BinderManager.this.binders.size() - 1; j >= 0; --j) {
                        final BinderInfo binderInfo = BinderManager.this.binders.get(j);
                        if (binderInfo.bindType == 2) {
                            final String state = binderInfo.state;
                            if (state.equalsIgnoreCase("removed")) {
                                final UnbindListener unbindListener = new UnbindListener(binderInfo.getBinderMac());
                                BinderManager.this.cloudClient.createUnbindTask(binderInfo, unbindListener);
                            } else if (state.equalsIgnoreCase("new") || state.equalsIgnoreCase("modified")) {
                                final BinderListener binderListener = new BinderListener(binderInfo);
                                BinderManager.this.cloudClient.createBindTask(binderInfo, binderListener, false);
                            }
                        }
                    }
                }
                // Posted to the handler so the Wi-Fi read, the server query and the delayed
                // receiver registration run in that order on the handler's thread.
                BinderManager.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        BinderManager.this.checkSsid();
                        BinderManager.this.queryServer();
                        BinderManager.this.scheduleReload();
                    }
                });
            }
        }).start();
    }

    /**
     * The parcel's token is looked up as a binder MAC, so removed entries never count as bound.
     */
    public final synchronized boolean hasBinder(final ParcelDeviceData parcelDeviceData) {
        final BinderInfo binder = this.findBinder(parcelDeviceData.token);
        boolean b = false;
        if (binder != null) {
            b = true;
        }
        return b;
    }

    public final synchronized boolean hasBinder(final String s) {
        return this.findBinder(s) != null;
    }

    /**
     * Returns the first entry whose MAC matches case-insensitively, skipping entries marked
     * "removed". A null key returns null without scanning.
     */
    public final synchronized BinderInfo findBinder(final String s) {
        BinderInfo binderInfo = null;
        if (s == null) {
            binderInfo = null;
        } else {
            for (int size = this.binders.size(), i = 0; i < size; ++i) {
                if (!"removed".equalsIgnoreCase(this.binders.get(i).state)) {
                    if (s.equalsIgnoreCase(this.binders.get(i).getBinderMac())) {
                        binderInfo = this.binders.get(i);
                        break;
                    }
                }
            }
        }
        return binderInfo;
    }

    /**
     * Unlike findBinder it also matches entries marked "removed", which UnbindListener needs
     * because its target was marked removed before the unbind request.
     */
    private synchronized BinderInfo findBinderByMac(final String s) {
        BinderInfo binderInfo = null;
        if (s == null) {
            binderInfo = null;
        } else {
            for (int size = this.binders.size(), i = 0; i < size; ++i) {
                if (s.equalsIgnoreCase(this.binders.get(i).getBinderMac())) {
                    binderInfo = this.binders.get(i);
                    break;
                }
            }
        }
        return binderInfo;
    }

    /**
     * Same JSON layout and overwrite as saveToFile, but done on a new thread so callers holding
     * the instance monitor are not blocked by file I/O.
     */
    public final void saveBinders() {
        BinderManager.loadState = "sdLoading";
        new Thread() {
            @Override
            public final void run() {
                final JSONArray jsonArray = new JSONArray();
                synchronized (BinderManager.this.binders) {
                    for (int size = BinderManager.this.binders.size(), i = 0; i < size; ++i) {
                        jsonArray.put(BinderManager.this.binders.get(i).toJson());
                    }
                }
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("isMac", BinderManager.isMacKey.get());
                    jsonObject.put("binderKey", BinderManager.binderKey);
                    jsonObject.put("jarray", jsonArray);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                try {
                    FileOutputStream openFileOutput = BinderManager.this.context.openFileOutput(BinderManager.FILE_NAME, Context.MODE_PRIVATE);
                    openFileOutput.write(jsonObject.toString().getBytes());
                    openFileOutput.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                BinderManager.loadState = "sdLoaded";
            }
        }.start();
    }

    /**
     * Expects {"data":[…]} where each item carries tv_data and cell_data as JSON text that is
     * parsed a second time. Every server entry becomes a cloud binder (bindType 2), and the result
     * is merged into the local list.
     */
    private synchronized void parseServerBinders(final String content) {
        try {
            final JSONObject jsonObject = new JSONObject(content);
            final JSONArray jsonArray = new JSONArray();
            final JSONArray dataArray = jsonObject.getJSONArray("data");
            int i = 0;
            final int length = dataArray.length();
            final ArrayList<BinderInfo> list = new ArrayList<BinderInfo>();
            BinderInfo binder = null;
            while (i < length) {
                final JSONObject binderJson = (JSONObject) dataArray.get(i);

                binder = new BinderInfo();
                final JSONObject tvData = new JSONObject(binderJson.getString("tv_data"));
                binder.mac = tvData.optString("Mac");
                binder.ip = tvData.optString("Ip");
                binder.apMac = tvData.optString("apMac");
                final JSONObject extra = tvData.optJSONObject("extra");
                binder.deviceName = extra.optString("DeviceName");
                binder.status = extra.optInt("status");
                binder.ssid = extra.optString("SSID");
                binder.rid = extra.optString("RID");
                final String platformIdText = extra.optString("PlatformID");

                if (!platformIdText.isEmpty()) {
                    // A missing or empty PlatformID becomes 0.
                    binder.platformId = Integer.valueOf(platformIdText);
                } else {
                    binder.platformId = 0;
                }
                binder.operator = extra.optInt("Operator");
                // Platform ids 207 and 604 always get operator 1, whatever value the server sent.
                if (binder.platformId == 207 || binder.platformId == 604) {
                    binder.operator = 1;
                }
                binder.wol = extra.optInt("wol");
                binder.miVersion = extra.optString("miversion");
                binder.activeMac = extra.optString("activeMac");
                binder.milinkVer = extra.optString("milinkVer");
                // An empty milinkVer falls back to 16777494, which later version checks read as a
                // number.
                if (binder.milinkVer.isEmpty()) {
                    binder.milinkVer = "16777494";
                }
                binder.versionCode = extra.optInt("VC");

                final String cellDataText = binderJson.getString("cell_data");
                if (cellDataText != null && !cellDataText.isEmpty()) {
                    try {
                        final JSONObject cellData = new JSONObject(cellDataText);
                        binder.alias = cellData.optString("alias");
                        binder.aliasSet = cellData.optBoolean("setAliasDone");
                        // The alias is replaced by getName() when it is empty, not marked as set,
                        // or milinkVer is 16777496 or more. With the default 16777494, alias
                        // "Living" and setAliasDone true, "Living" is kept.
                        if (binder.alias.isEmpty() || !binder.aliasSet || Integer.valueOf(binder.milinkVer) >= 16777496) {
                            binder.alias = binder.getName();
                        }
                        binder.wifiKeySet = cellData.optString("wifikeyset");
                        binder.setTvApMac(cellData.optString("tv_apmac"));
                        binder.phoneApMac = cellData.optString("p_apmac");
                        binder.phoneSsid = cellData.optString("p_ssid");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    binder.alias = binder.getName();
                    binder.aliasSet = false;
                    binder.wifiKeySet = "wifikeyset";
                    binder.setTvApMac("");
                    binder.phoneApMac = "";
                    binder.phoneSsid = "";
                }
                binder.updateTime = System.currentTimeMillis();
                binder.bindType = 2;
                list.add(binder);
                ++i;
            }
            final int size = list.size();
            synchronized (this.binders) {
                // drop server-bound binders the server no longer reports, unless still waiting to be uploaded
                for (int j = this.binders.size() - 1; j >= 0; --j) {
                    if (this.binders.get(j).bindType == 2) {
                        boolean found = this.binders.get(j).state.equals("new");
                        for (int n = 0; n < size; ++n) {
                            if (this.binders.get(j).getBinderMac().equalsIgnoreCase(list.get(n).getBinderMac())
                                    || this.binders.get(j).state.equals("new")) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            this.adapter.onDeviceChanged(this.binders.get(j).toParcel());
                            this.binders.remove(j);
                            this.saveToFile();
                        }
                    }
                }
                for (int k = 0; k < size; ++k) {
                    // findBinder skips entries marked "removed", so a server binder whose local
                    // copy is awaiting unbind is not matched and gets added next to it.
                    final BinderInfo knownBinder = this.findBinder(list.get(k).getBinderMac());
                    if (knownBinder != null) {
                        if (knownBinder.state.equals("removed")) {
                            break;
                        }
                        // A server rid of "-1" keeps the rid already known locally. The local and
                        // available flags carry over, so the merge does not make a reachable
                        // binder look offline.
                        if (list.get(k).getRid().equals("-1")) {
                            list.get(k).rid = knownBinder.getRid();
                        }
                        list.get(k).setLocal(knownBinder.isLocal() ? 1 : 0);
                        list.get(k).available = knownBinder.available;
                        this.binders.remove(knownBinder);
                    }
                    this.binders.add(list.get(k));
                    AirkanLog.logError(TAG, "test binder added 3,size: " + binders.size());
                    // Each merged binder is reported, pinged and saved one at a time, so the file
                    // is rewritten once per server entry.
                    this.adapter.onDeviceUpdated(list.get(k).toParcel());
                    this.pinger.pingBinder(list.get(k));
                    this.saveToFile();
                }
                // More than 10 binders in the list is reported as status 16.
                if (this.binders.size() > 10) {
                    this.adapter.onStatusChanged(16);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the keyset text captured by the last Wi-Fi read, or an empty string if none
     * succeeded.
     */
    public final String getKeySet() {
        new StringBuilder("current keyset: ").append(this.wifiKeySet);
        return this.wifiKeySet;
    }

    /**
     * Does nothing while a query is in flight. In the callback, result 1 with status 0 parses the
     * binders, a non-zero status is reported as that status, unparseable content is reported as
     * 100, and any other result is reported as is.
     */
    private void queryServer() {
        if (!BinderManager.loading.get()) {
            BinderManager.loading.set(true);
            final CloudBinderClient.ResultCallback resultCallback = new CloudBinderClient.ResultCallback() {
                @Override
                public final void onResult(final Bundle bundle) {
                    new StringBuilder("action: ").append(bundle.getString("action")).append(" result: ").append(bundle.getInt("result"));
                    JSONObject jsonObject = null;
                    if (bundle.getInt("result") == 1) {
                        try {
                            jsonObject = new JSONObject(bundle.getString("jsonContent"));
                        } catch (JSONException ex) {
                            BinderManager.this.adapter.onStatusChanged(100);
                            ex.printStackTrace();
                        }
                        if (jsonObject == null || jsonObject.optInt("status") != 0) {
                            if (jsonObject != null) {
                                AirkanLog.logError(BinderManager.TAG, "query binder from server error: " + jsonObject.optInt("status"));
                                BinderManager.this.adapter.onStatusChanged(jsonObject.optInt("status"));
                            }
                        } else {
                            BinderManager.this.parseServerBinders(bundle.getString("jsonContent"));
                        }
                    } else {
                        new StringBuilder("action: ").append(bundle.getString("action")).append(" result: ").append(bundle.getInt("result"));
                        BinderManager.this.adapter.onStatusChanged(bundle.getInt("result"));
                    }
                    BinderManager.loading.set(false);
                }
            };
            this.cloudClient.createQueryTask(resultCallback);
        }
    }

    /**
     * The adapter hears about the change on the handler. A cloud binder is only marked "removed"
     * and saved until UnbindListener sees the server confirm. A local binder is deleted and saved
     * at once.
     */
    public final synchronized void removeBinder(final String binderMac) {
        final BinderInfo binderByMac = this.findBinder(binderMac);
        if (binderByMac != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    BinderManager.this.adapter.onDeviceChanged(binderByMac.toParcel());
                }
            });
            if (binderByMac.bindType == 2) {
                binderByMac.state = "removed";
                this.saveBinders();
                final UnbindListener unbindListener = new UnbindListener(binderMac);
                this.cloudClient.createUnbindTask(binderByMac, unbindListener);
            } else {
                this.binders.remove(binderByMac);
                this.saveBinders();
            }
        }
    }

    public final synchronized void updateBinder(final ParcelDeviceData parcelDeviceData) {
        if (parcelDeviceData != null) {
            try {
                new StringBuilder("updateBinder extra: ").append(parcelDeviceData.serialNumber);

                AirkanLog.logError(TAG, "test binder added 7,size: " + this.binders.size());

                // The incoming token is the key: the parcel must describe a binder that is already
                // stored and not marked removed.
                final BinderInfo binderInfo = this.findBinder(parcelDeviceData.token);

                new StringBuilder("b's rid: ").append(binderInfo.getRid()).append(" nb's rid: ").append(parcelDeviceData.sessionKey);

                // The incoming parcel's screenCount is set to the stored bindType, and its
                // language to the alias when one was set, otherwise to its deviceId.
                parcelDeviceData.screenCount = binderInfo.bindType;
                if (binderInfo.aliasSet) {
                    parcelDeviceData.language = binderInfo.alias;
                } else {
                    parcelDeviceData.language = parcelDeviceData.deviceId;
                }

                // When the IP, name, current SSID, keyset and every other compared field match the
                // stored binder, it is only flagged local and available. Nothing is saved or
                // uploaded.
                if (binderInfo.getIp().equals(parcelDeviceData.address) && binderInfo.getName().equalsIgnoreCase(parcelDeviceData.deviceId) && binderInfo.ssid.equals(this.ssid)) {
                    // A null saved keyset is normalized so the case-insensitive comparison below
                    // cannot fail.
                    if (binderInfo.wifiKeySet == null) {
                        binderInfo.wifiKeySet = "";
                    }
                    if (binderInfo.wifiKeySet.equalsIgnoreCase(this.wifiKeySet)) {
                        if (binderInfo.getRid().equalsIgnoreCase(parcelDeviceData.sessionKey) && binderInfo.getPlatform().equalsIgnoreCase(String.valueOf(parcelDeviceData.port)) && binderInfo.operator == parcelDeviceData.capabilities && binderInfo.wol == parcelDeviceData.volumeLevel && binderInfo.miVersion.equalsIgnoreCase(parcelDeviceData.hostName) && binderInfo.activeMac.equalsIgnoreCase(parcelDeviceData.macAddress) && binderInfo.milinkVer.equalsIgnoreCase(parcelDeviceData.appVersion) && binderInfo.versionCode == parcelDeviceData.flags) {
                            binderInfo.setLocal(1);
                            binderInfo.available = 1;
                            return;
                        }
                    }
                }
                // Any difference replaces the stored entry with one built from the parcel. It
                // keeps the old bindType and aliasSet, and a "new" entry stays "new" while any
                // other becomes "modified".
                final BinderInfo updatedBinder = new BinderInfo(parcelDeviceData);
                updatedBinder.bindType = binderInfo.bindType;
                updatedBinder.aliasSet = binderInfo.aliasSet;
                updatedBinder.setLocal(1);
                updatedBinder.available = 1;
                if (binderInfo.state.equalsIgnoreCase("new")) {
                    updatedBinder.state = "new";
                } else {
                    updatedBinder.state = "modified";
                }
                // A binder stored with rid "-1" that now reports a real rid is promoted to a cloud
                // binding with state "new", so it is uploaded as a fresh bind.
                if (binderInfo.getRid().equalsIgnoreCase("-1") && !updatedBinder.getRid().equalsIgnoreCase("-1")) {
                    updatedBinder.state = "new";
                    updatedBinder.bindType = 2;
                }

                // A parcel rid of "-1" never overwrites a known rid.
                if (updatedBinder.getRid().equalsIgnoreCase("-1")) {
                    updatedBinder.rid = binderInfo.getRid();
                }
                synchronized (this.binders) {
                    this.binders.remove(binderInfo);
                    this.binders.add(updatedBinder);
                }

                AirkanLog.logError(TAG, "test binder added 6,size: " + this.binders.size());

                this.saveBinders();
                // Every cloud binder that reaches this point is re-sent, whether it is new or
                // modified; BinderListener sets it back to "normal" when the server accepts it.
                if (updatedBinder.bindType == 2) {
                    final BinderListener binderListener = new BinderListener(updatedBinder);
                    this.cloudClient.createBindTask(updatedBinder, binderListener, false);
                }
            } catch (Exception ex) {
                AirkanLog.logError(BinderManager.TAG, ex.toString());
            }
        }
    }

    /**
     * Appends a parcel for each entry not marked "removed" to the caller's list without clearing
     * it first.
     */
    private void collectDevices(final List<ParcelDeviceData> list) {
        synchronized (this.binders) {
            final int size = this.binders.size();
            if (size > 0) {
                for (int i = 0; i < size; ++i) {
                    final BinderInfo binderInfo = this.binders.get(i);
                    if (!binderInfo.state.equalsIgnoreCase("removed")) {
                        new StringBuilder("binder ip: ").append(binderInfo.getIp()).append(" isLocal: ").append(binderInfo.isLocal()).append(" rid:").append(binderInfo.getRid()).append(" milinkVer: ").append(binderInfo.milinkVer);
                        list.add(new ParcelDeviceData(binderInfo.toParcel()));
                    }
                }
            }
        }
    }

    /**
     * The alias is marked as user-set. For milinkVer strictly above 16777496 the device name
     * changes too, so exactly 16777496 keeps its old name. Cloud binders are re-sent with the flag
     * true, and the callback ignores the result.
     */
    private void updateBinderAlias(final String binderMac, final String alias) {
        final BinderInfo binder = this.findBinder(binderMac);
        if (binder != null) {
            binder.alias = alias;
            binder.aliasSet = true;
            if (Integer.valueOf(binder.milinkVer) > 16777496) {
                binder.deviceName = alias;
            }
            this.saveBinders();
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    BinderManager.this.adapter.onDeviceRemovedLocal(binder.toParcel());
                }
            });
            if (binder.bindType == 2) {
                final CloudBinderClient.ResultCallback resultCallback = new CloudBinderClient.ResultCallback() {
                    @Override
                    public final void onResult(final Bundle bundle) {
                        if (bundle.getInt("result") == 1) {
                            // nothing to do on success
                        } else {
                            new StringBuilder("action: ").append(bundle.getString("action")).append(" result: ").append(bundle.getInt("result"));
                        }
                    }
                };
                this.cloudClient.createBindTask(binder, resultCallback, true);
            }
        }
    }

    /**
     * Stamps the current SSID into friendlyName and sends a cloud bind. The binder joins the list
     * only when BinderListener sees the server accept it.
     */
    private void bindRemote(final ParcelDeviceData parcelDeviceData) {
        parcelDeviceData.friendlyName = this.ssid;
        final BinderInfo binder = new BinderInfo(parcelDeviceData);
        binder.bindType = 2;
        final BinderListener binderListener = new BinderListener(binder);
        this.cloudClient.createBindTask(binder, binderListener, false);
    }

    /**
     * With a MAC-based key every binder not marked removed gets a quick local check. Otherwise the
     * server query refreshes the list instead.
     */
    public final synchronized void pingAll() {
        if (BinderManager.isMacKey.get()) {
            final int size = this.binders.size();
            if (this.pinger != null && size > 0) {
                for (int i = 0; i < size; ++i) {
                    final BinderInfo binderInfo = this.binders.get(i);
                    if (!binderInfo.state.equalsIgnoreCase("removed")) {
                        this.pinger.startQuickCheck(binderInfo);
                    }
                }
            }
        } else {
            this.queryServer();
        }
    }

    /**
     * Every binder takes the new key and state "normal". With a non-MAC key, those with a real rid
     * become cloud binders in state "new", ready for the upload in syncBinders; those with rid
     * "-1" keep their bindType.
     */
    private void markBinders(final boolean isMac, final String key) {
        synchronized (this.binders) {
            for (int size = this.binders.size(), i = 0; i < size; ++i) {
                final BinderInfo binderInfo = this.binders.get(i);
                binderInfo.binderKey = key;
                binderInfo.state = "normal";
                if (!isMac && !binderInfo.rid.equalsIgnoreCase("-1")) {
                    binderInfo.bindType = 2;
                    binderInfo.state = "new";
                }
            }
        }
    }

    /**
     * Stamps the current SSID, BSSID and keyset into the parcel before converting it. The entry is
     * appended without looking for an existing one with the same MAC.
     */
    public final synchronized void addNewBinder(final ParcelDeviceData parcelDeviceData) {
        new StringBuilder("enter addNew: ip: ").append(parcelDeviceData.address).append(" cp: ").append(parcelDeviceData.capabilities);
        parcelDeviceData.friendlyName = this.ssid;
        parcelDeviceData.manufacturer = getBssid();
        parcelDeviceData.firmware = this.getKeySet();
        final BinderInfo binder = new BinderInfo(parcelDeviceData);
        final String rid = binder.getRid();
        if (BinderManager.isMacKey.get()) {
            binder.bindType = 1;
            binder.state = "normal";
        } else {
            binder.bindType = 2;
            binder.state = "new";
        }
        // Only a 32-character rid other than "-1" can be uploaded. A 31-character rid, for
        // example, makes the binder local with state "normal" even under a non-MAC key.
        if (rid.equalsIgnoreCase("-1") || rid.length() != 32) {
            binder.bindType = 1;
            binder.state = "normal";
        }
        synchronized (this.binders) {
            this.binders.add(binder);
        }
        AirkanLog.logError(TAG, "test binder added 2,size: " + binders.size());
        this.saveBinders();
        // Only binders left in state "new" are uploaded; BinderListener later switches them to
        // "normal".
        if (binder.state.equalsIgnoreCase("new")) {
            final BinderListener binderListener = new BinderListener(binder);
            this.cloudClient.createBindTask(binder, binderListener, false);
        }
    }

    /**
     * Handles the server reply to an unbind. Status 0 deletes the entry and saves. A non-zero or
     * unreadable status reports the bundle's "status" value, and a result other than 1 reports
     * 100.
     */
    final class UnbindListener implements CloudBinderClient.ResultCallback {
        public String binderMac;

        public UnbindListener(final String binderMac) {
            this.binderMac = null;
            this.binderMac = binderMac;
        }

        @Override
        public final void onResult(final Bundle bundle) {
            JSONObject jsonObject;
            if (bundle.getInt("result") == 1) {
                jsonObject = null;
                try {
                    jsonObject = new JSONObject(bundle.getString("jsonContent"));
                } catch (JSONException ex) {
                    // a null result is reported as an error below
                }
                if (jsonObject != null && jsonObject.optInt("status") == 0) {
                    // findBinderByMac is used because the entry was marked "removed" before the
                    // request, and findBinder would skip it.
                    final BinderInfo binderByMac = BinderManager.this.findBinderByMac(this.binderMac);
                    synchronized (BinderManager.this.binders) {
                        BinderManager.this.binders.remove(binderByMac);
                    }
                    BinderManager.this.saveBinders();
                } else {
                    if (jsonObject != null) {
                        AirkanLog.logError(BinderManager.TAG, "add binder to server error: " + jsonObject.optInt("status"));
                    }
                    BinderManager.this.adapter.onStatusChanged(bundle.getInt("status"));
                }
            } else {
                BinderManager.this.adapter.onStatusChanged(100);
            }
        }
    }

    /**
     * Handles the server reply to a bind. On status 0 the stored binder with that MAC becomes
     * "normal", or, when none exists as after bindRemote, the sent binder is added as "normal".
     * Either way the list is saved.
     */
    public final class BinderListener implements CloudBinderClient.ResultCallback {
        BinderInfo binder = null;

        public BinderListener(final BinderInfo binder) {
            this.binder = null;
            this.binder = binder;
        }

        @Override
        public final void onResult(final Bundle bundle) {
            new StringBuilder("action: ").append(bundle.getString("action")).append(" result: ").append(bundle.getInt("result"));
            JSONObject jsonObject = null;
            if (bundle.getInt("result") == 1) {
                try {
                    jsonObject = new JSONObject(bundle.getString("jsonContent"));
                } catch (JSONException ex) {
                    BinderManager.this.adapter.onStatusChanged(100);
                    ex.printStackTrace();
                }
                if (jsonObject == null || jsonObject.optInt("status") != 0) {
                    if (jsonObject != null) {
                        AirkanLog.logError(BinderManager.TAG, "add binder to server error: " + jsonObject.optInt("status"));
                        BinderManager.this.adapter.onStatusChanged(jsonObject.optInt("status"));
                    }
                } else {
                    // Looks up the stored entry again instead of using the listener's own copy,
                    // since updateBinder may have replaced it while the request was pending.
                    final BinderInfo binder = BinderManager.this.findBinder(this.binder.getBinderMac());
                    if (binder != null) {
                        binder.state = "normal";
                    } else {
                        this.binder.state = "normal";
                        synchronized (BinderManager.this.binders) {
                            BinderManager.this.binders.add(this.binder);
                            AirkanLog.logError(TAG, "test binder added 1,size: " + binders.size());
                        }
                    }
                    BinderManager.this.saveBinders();
                }
            } else {
                BinderManager.this.adapter.onStatusChanged(bundle.getInt("result"));
            }
        }
    }

    /** Binds a TV box, known by its MAC, address and name, on the cloud binder service. */
    public final void sendInfo(final boolean isEnabled, final String mac, final String ip, final String name) {
        // The parcel carries the name, the service type "_rc._tcp.local." and the IP. The MAC goes
        // into token, which the binder is keyed by.
        final ParcelDeviceData parcelDeviceData = new ParcelDeviceData(name, "_rc._tcp.local.", ip);
        parcelDeviceData.token = mac;
        this.bindRemote(parcelDeviceData);
    }
}
