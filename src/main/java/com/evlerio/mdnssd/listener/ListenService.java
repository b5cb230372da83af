/*
 * Runs an Android service that discovers network services through the MdnsListener polling thread
 * and the SDPFindDevice search, and hands the results to bound clients through an AIDL binder.
 * onCreate clears the shared caches, starts the polling thread and waits for it, registers a
 * receiver for wifi and connectivity broadcasts, and mutes that receiver for two seconds. The
 * receiver restarts polling when wifi connects and empties the static service cache when it drops.
 * Binder calls register callbacks in CallbackList, post listener re-registration onto
 * MdnsListener's handler, and start the device search when it is idle. onDestroy stops the search,
 * then quits and joins the polling thread.
 */
package com.evlerio.mdnssd.listener;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.ProtocolVersion;
import com.evlerio.airkan.common.aidl.ParcelService;
import com.evlerio.mdnssd.listener.aidl.IListenService;
import com.evlerio.mdnssd.listener.aidl.IServiceDNSCallback;
import com.evlerio.mdnssd.listener.discovery.AirkanClient;
import com.evlerio.mdnssd.listener.discovery.DeviceListener;
import com.evlerio.mdnssd.listener.discovery.ServiceEndpoint;
import com.evlerio.mdnssd.listener.discovery.ServiceListener;
import com.evlerio.mdnssd.listener.discovery.UpnpDiscovery;
import com.evlerio.mdnssd.listener.discovery.RestartTask;
import com.evlerio.mdnssd.listener.discovery.StopTask;
import com.evlerio.mdnssd.listener.ListenEntry.ListenList;
import com.evlerio.mdnssd.listener.ListenEntry.RcListenList;
import com.evlerio.network.socket.Connection;
import com.evlerio.network.socket.SocketConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class ListenService extends Service {
    private static final String TAG = "";
    private static final int RESET_DELAY_MS = 2000;
    /**
     * Static and shared across instances. resetServiceState clears its services, and both the wifi
     * receiver and startPolling call resetAll on it.
     */
    public static ServiceCache sServiceCache = new ServiceCache();
    /**
     * Set true in resetServiceState at creation and false in onDestroy. Being public, other code
     * can read it to tell whether the service is live.
     */
    public static volatile AtomicBoolean sRunning = new AtomicBoolean(false);
    // While set, wifi broadcasts are ignored (right after the service starts).
    private static volatile AtomicBoolean sWifiEventBlocked = new AtomicBoolean(false);
    /**
     * Returned by getProtocolVersion, which gives every caller this one shared instance.
     */
    private static ProtocolVersion sProtocolVersion = new ProtocolVersion(16777984, "Airkan Protocol Version 1.03");
    /**
     * The MdnsListener thread, null until onCreate or startPolling creates it. Some binder methods
     * check it for null before use.
     */
    private MdnsListener mPollingThread = null;
    /**
     * The timer and its task clear sWifiEventBlocked after RESET_DELAY_MS, and both are replaced
     * on every startResetTimer call.
     */
    private TimerTask mResetTask = null;
    private Timer mResetTimer = null;
    /**
     * Discovery manager that onDestroy stops and fillSearchResults restarts, each only when this
     * field is non-null.
     */
    private UpnpDiscovery mListenerManager = null;
    /**
     * Hosts that passed verification, keyed by host string and guarded by synchronizing on the map
     * itself. It ensures each host's service is added to MdnsListener once.
     */
    private HashMap<String, ServiceEndpoint> mVerifiedEndpoints = new HashMap<>();
    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // While the block set by startResetTimer holds, broadcasts are dropped without any
            // change to state.
            if (!ListenService.sWifiEventBlocked.get()) {
                String action = intent.getAction();
                new StringBuilder("WIFI handleEvent, action").append(action).append(", intent").append(intent);
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // A missing WifiManager falls back to restarting polling rather than clearing the
                // cache.
                if (wifiManager == null) {
                    AirkanLog.logWarning(TAG, "wifi manager is not ready, reinit service");
                    startPolling();
                } else if (WifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState()) {
                    // Wifi is enabled.
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager == null) {
                        AirkanLog.logWarning(TAG, "connectivity manager is not ready, reinit service");
                        startPolling();
                    } else {
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // When wifi is enabled and connected, polling restarts. When it is enabled
                        // but the wifi NetworkInfo is null or not connected, the cache is emptied.
                        if (networkInfo != null && networkInfo.isConnected()) {
                            startPolling();
                        } else {
                            AirkanLog.logWarning(TAG, "network disconnected, remove all services");
                            ListenService.sServiceCache.resetAll();
                        }
                    }
                } else if (new String("android.net.wifi.WIFI_AP_STATE_CHANGED").equals(action)) {
                    // The default 14 applies when the extra is absent, so only an explicit value
                    // of 13 restarts polling. Any other value on this action does nothing.
                    if (13 == intent.getIntExtra("wifi_state", 14)) {
                        AirkanLog.logWarning(TAG, " WIFI AP is enabled.");
                        startPolling();
                    }
                } else {
                    // Reached when wifi is not enabled and the action is not the hotspot change;
                    // every cached service is cleared.
                    ListenService.sServiceCache.resetAll();
                }
            }
        }
    };
    /**
     * Takes devices found by a search, verifies each one over a socket with AirkanClient, and
     * records the verifications that succeed.
     */
    private DeviceListener mDeviceListener = new DeviceListener() {
        @Override
        public final void onSearchDone() {}

        @Override
        public final void onDeviceFound(ServiceEndpoint endpoint) {
            AirkanClient client = new AirkanClient(endpoint, new ServiceListener() {
                @Override
                public final void onFinished() {}

                @Override
                public final void onServiceFound(ServiceEndpoint verified, ParcelService service) {
                    new StringBuilder("Verify Device Success ").append(service.name).append(" ").append(service.getLastHop());
                    synchronized (ListenService.this.mVerifiedEndpoints) {
                        // Only the first successful verification per host is stored and passed to
                        // MdnsListener.addService. Because the map is keyed by host alone, a later
                        // endpoint on the same host with a different port is ignored too.
                        if (!ListenService.this.mVerifiedEndpoints.containsKey(verified.host)) {
                            ListenService.this.mVerifiedEndpoints.put(verified.host, verified);
                            MdnsListener.addService(service);
                        }
                    }
                }
            });
            String.format("=>Verify %s %d", client.target.host, Integer.valueOf(client.target.port));
            SocketConnection connection = client.client;
            String host = client.target.host;
            int port = client.target.port;
            // Replace any previous socket with a new one to the found device.
            synchronized (connection) {
                if (connection.connection != null) {
                    connection.connection.close();
                }
                connection.connection = new Connection(host, port, connection);
            }
        }
    };

    public static ProtocolVersion getProtocolVersion() {
        return sProtocolVersion;
    }

    /**
     * Called first in onCreate. It marks the service running, forgets any previous polling thread,
     * and empties the service cache, ListenList and SDPFindDevice state so a restart begins from
     * nothing.
     */
    private void resetServiceState() {
        sRunning.set(true);
        mPollingThread = null;
        sServiceCache.getServices().clear();
        ListenList.clearAll();
        SDPFindDevice.reset();
    }

    private static void reserved() {}

    /**
     * The quit runnable runs on the handler's thread, so Looper.myLooper() there returns that
     * thread's looper; join then blocks until the polling thread finishes. Afterwards the wifi
     * receiver is unregistered and the callback and listen lists are cleared. The receiver must
     * have been registered by onCreate, since unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered.
     */
    private void stopPolling() {
        MdnsListener listener = this.mPollingThread;
        if (MdnsListener.handler != null) {
            MdnsListener.handler.post(() -> Looper.myLooper().quit());
        } else {
            AirkanLog.logWarning("MDNSSDPOOLING", "handler is null.");
        }
        try {
            this.mPollingThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        unregisterReceiver(mWifiReceiver);
        CallbackList.clear();
        ListenList.clearAll();
        RcListenList.clearAll();
    }

    /**
     * Covers wifi connection, wifi enable state, general connectivity and hotspot state changes.
     * All of them go to mWifiReceiver, which reads the WifiManager state rather than the broadcast
     * content, except for the hotspot action.
     */
    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        registerReceiver(mWifiReceiver, filter);
    }

    /**
     * Clears the cache and creates and starts the polling thread only if none exists. It then asks
     * that thread, on its handler, to unregister and re-register its listeners so discovery
     * restarts; this step is skipped if the handler is not yet set. Finally it starts
     * SDPFindDevice unless isWorking reports it already running.
     */
    private void startPolling() {
        sServiceCache.resetAll();
        if (this.mPollingThread == null) {
            this.mPollingThread = new MdnsListener(this);
            this.mPollingThread.registerListeners();
            this.mPollingThread.start();
        }
        MdnsListener listener = this.mPollingThread;
        if (MdnsListener.handler != null) {
            MdnsListener.handler.post(() -> { listener.unregisterListeners(); listener.registerListeners(); });
        } else {
            AirkanLog.logWarning("MDNSSDPOOLING", "handler is null. ignore");
        }
        new StringBuilder("isworking?2 ").append(SDPFindDevice.isWorking());
        if (!SDPFindDevice.isWorking()) {
            SDPFindDevice.start(this);
        }
    }

    // Waits up to about 4 seconds for the polling thread to finish its setup.
    private boolean waitForPollingReady() {
        int tries = 0;
        // The check repeats after each 100 ms sleep. Because tries is incremented before the
        // comparison, the 41st failed check returns false. An interrupt is printed and the wait
        // continues.
        while (!mPollingThread.running.get()) {
            if (++tries > 40) {
                AirkanLog.logError(TAG, "time out and not initiated");
                return false;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Restarts the two-second window in which wifi broadcasts are ignored. Any earlier timer is
     * cancelled first so its task cannot unblock early. The flag is set before scheduling, and the
     * new task clears it after RESET_DELAY_MS. Returns 0 on success, or -1 if scheduling throws
     * IllegalStateException, in which case the flag stays set.
     */
    private int startResetTimer() {
        if (this.mResetTimer != null) {
            mResetTask.cancel();
            this.mResetTimer.cancel();
            this.mResetTimer.purge();
            this.mResetTimer = null;
            mResetTask = null;
        }
        sWifiEventBlocked.set(true);
        mResetTask = new TimerTask() {
            @Override
            public final void run() {
                ListenService.sWifiEventBlocked.set(false);
            }
        };
        int result;
        try {
            this.mResetTimer = new Timer();
            this.mResetTimer.schedule(mResetTask, RESET_DELAY_MS);
            result = 0;
        } catch (IllegalStateException e) {
            AirkanLog.logError(TAG, "start timer error: " + e.toString());
            result = -1;
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ListenServiceImpl, and all of them work on this service's state.
        return new ListenServiceImpl();
    }

    @Override
    public void onCreate() {
        AirkanLog.setLogLevel(Log.INFO);
        resetServiceState();
        // resetServiceState has just set mPollingThread to null, so this branch always runs. The
        // thread is therefore started before the wifi receiver can call startPolling.
        if (mPollingThread == null) {
            mPollingThread = new MdnsListener(this);
            mPollingThread.registerListeners();
            mPollingThread.start();
            waitForPollingReady();
        }
        registerWifiReceiver();
        // Blocks wifi broadcasts for RESET_DELAY_MS after registration, so broadcasts arriving
        // just after registration do not restart the thread that was just started.
        startResetTimer();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The discovery stop is posted to the discovery manager's own handler while holding its
        // lock. After that, the running flag drops, the device search stops, and the polling
        // thread is quit and joined.
        if (this.mListenerManager != null) {
            UpnpDiscovery discovery = this.mListenerManager;
            synchronized (discovery) {
                if (discovery.handler == null) {
                    Log.w(discovery.logTag, "mHandler is null");
                } else {
                    discovery.handler.post(new StopTask(discovery));
                }
            }
        }
        sRunning.set(false);
        SDPFindDevice.stop();
        stopPolling();
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    /**
     * Incoming remote calls run on binder threads, so work on MdnsListener's listeners is posted
     * to MdnsListener.handler where the method can.
     */
    public class ListenServiceImpl extends IListenService.Stub {
        @Override
        public final void startSearch() {
            // Only posts work; when the handler is null the request is logged and nothing else
            // happens.
            if (ListenService.this.mPollingThread != null) {
                MdnsListener listener = ListenService.this.mPollingThread;
                if (MdnsListener.handler != null) {
                    MdnsListener.handler.post(() -> { listener.unregisterListeners(); listener.registerListeners(); });
                } else {
                    AirkanLog.logWarning("MDNSSDPOOLING", "handler is null. direct call instead");
                }
            } else {
                AirkanLog.logError(TAG, "request service send failed");
            }
        }

        @Override
        public final void listenService(String type, IServiceDNSCallback callback) throws RemoteException {
            // Registers a single-type callback under the fixed key airkan, the same key
            // listenAirkanServices uses, so clearServices removes registrations from both methods.
            ArrayList<String> list = new ArrayList<>();
            list.add(type);
            CallbackList.addCallback(new ServiceCallbackHolder("airkan", callback, list));
            ListenService.this.mPollingThread.registerJmdnsTypesAsync(list);
        }

        @Override
        public final void fillServices(List<ParcelService> list) throws RemoteException {
            if (ListenService.this.mPollingThread != null) {
                // Fills the caller's list in place from MdnsListener's discovered services and
                // starts the device search if it is idle, so each client query also keeps the
                // search running.
                MdnsListener.getServices(list);
                new StringBuilder("isworking?3 ").append(SDPFindDevice.isWorking());
                if (!SDPFindDevice.isWorking()) {
                    SDPFindDevice.start(ListenService.this);
                }
            } else {
                AirkanLog.logError(TAG, "query Airkan service send failed");
            }
        }

        public final void listenAirkanServices(List<String> list, IServiceDNSCallback callback) throws RemoteException {
            CallbackList.addCallback(new ServiceCallbackHolder("airkan", callback, list));
            ListenService.this.mPollingThread.registerJmdnsTypesAsync(list);
            new StringBuilder("isworking?4 ").append(SDPFindDevice.isWorking());
            if (!SDPFindDevice.isWorking()) {
                SDPFindDevice.start(ListenService.this);
            }
        }

        @Override
        public final void clearServices() throws RemoteException {
            CallbackList.removeCallback("airkan");
        }

        @Override
        public final void fillSearchResults(List<ParcelService> list) throws RemoteException {
            if (ListenService.this.mPollingThread != null) {
                // Same as fillServices but reads from MdnsListener.getWebServices, and it also
                // posts a RestartTask to the discovery manager when one exists.
                MdnsListener.getWebServices(list);
                new StringBuilder("isworking?1 ").append(SDPFindDevice.isWorking());
                if (!SDPFindDevice.isWorking()) {
                    SDPFindDevice.start(ListenService.this);
                }
                if (ListenService.this.mListenerManager != null) {
                    UpnpDiscovery discovery = ListenService.this.mListenerManager;
                    synchronized (discovery) {
                        if (discovery.handler == null) {
                            Log.w(discovery.logTag, "mHandler is null");
                        } else {
                            discovery.handler.post(new RestartTask(discovery));
                        }
                    }
                }
            } else {
                AirkanLog.logError(TAG, "query RC service send failed");
            }
        }

        @Override
        public final void listenServices(List<String> list, IServiceDNSCallback callback) throws RemoteException {
            // Keys the callback by its binder's string form, so unlistenServices called with the
            // same callback finds the same entry. Type registration runs on the handler thread
            // when one is available, otherwise directly on this binder thread.
            CallbackList.addCallback(new ServiceCallbackHolder(String.valueOf(callback.asBinder()), callback, list));
            MdnsListener listener = ListenService.this.mPollingThread;
            if (MdnsListener.handler != null) {
                MdnsListener.handler.post(() -> listener.registerJmdnsTypesAsync(list));
            } else {
                AirkanLog.logWarning("MDNSSDPOOLING", "handler is null, call directly.");
                listener.registerJmdnsTypesAsync(list);
            }
        }

        @Override
        public final void stopSearch() throws RemoteException {
            SDPFindDevice.stop();
        }

        @Override
        public final void unlistenServices(List<String> list, IServiceDNSCallback callback) throws RemoteException {
            // Removal uses only the binder key; the type list argument is not read here.
            CallbackList.removeCallback(String.valueOf(callback.asBinder()));
        }
    }

    /**
     * Gives in-process access to the service, but its constructor and getter are private, and
     * onBind returns ListenServiceImpl instead.
     */
    public final class LocalBinder extends Binder {
        private LocalBinder() {}

        private ListenService getService() {
            return ListenService.this;
        }
    }
}
