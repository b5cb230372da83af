/*
 * Collects device and Wi-Fi details into a StatsRecord, fetches the real IP from a server, and
 * hands the built report string to the MetokService that serves as the context. init wires up a
 * NetworkMonitor on its own handler thread and attaches the ClientInfo callback, and stop tears
 * that down in reverse. Work moves through an integer state field, IDLE, SCAN, QUERY, QUERY_FINISH
 * and REPORT, and only while ConfigManager reports the feature enabled. fillStats feeds scanned
 * BSSIDs in and then drives the state machine.
 */
package com.xiaomi.metoknlp.realip;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.metoknlp.ConfigManager;
import com.xiaomi.metoknlp.MetokService;
import com.xiaomi.metoknlp.util.VersionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RealIpReporter {
	private static String baseUrl;

	private static RealIpReporter instance;

    public NetworkMonitor networkMonitor;

    public ClientInfo clientInfo;

    Object lock = new Object();

    Handler handler;

    /**
     * The current step of the report cycle; in this class only resetState sets it back to
     * STATE_IDLE.
     */
    int state = STATE_IDLE;


    private static final int STATE_IDLE = 0;
    private static final int STATE_SCAN = 1;
    private static final int STATE_QUERY = 2;
    private static final int STATE_QUERY_FINISH = 3;
    private static final int STATE_REPORT = 4;

    /**
     * Holds device, Wi-Fi and origin fields that RequestBuilder reads when the report is built.
     */
    StatsRecord stats;
    public Context context;

    public static RealIpReporter getInstance() {
        if (instance == null) {
            instance = new RealIpReporter();
        }
        return instance;
    }

    public RealIpReporter() {
        stats = new StatsRecord();
        handler = new MessageHandler(this);
    }

    private static Object getLock(RealIpReporter reporter) {
        return reporter.lock;
    }

    /**
     * The context must be a MetokService, because both reporting paths cast it. The handler thread
     * is started before getLooper is called, so the NetworkHandler runs on that thread.
     */
    private void init(Context context) {
        this.context = context;
        this.clientInfo = new ClientInfo(this, (byte) 0);

        this.networkMonitor = new NetworkMonitor(context);

        NetworkMonitor monitor = this.networkMonitor;
        monitor.observer = new NetworkObserver(monitor.context);
        monitor.connectivityManager = (ConnectivityManager) monitor.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        monitor.handlerThread = new HandlerThread("WifiCampStatics");
        monitor.handlerThread.start();
        monitor.handler = new NetworkHandler(monitor, monitor.handlerThread.getLooper());
        // In mode 0, connectivity broadcasts go to the monitor's receiver; stop unregisters it
        // under the same condition.
        if (monitor.getMode() == 0) {
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            monitor.context.registerReceiver(monitor.receiver, filter);
        }

        NetworkMonitor callbackMonitor = this.networkMonitor;

        ClientInfo callback = this.clientInfo;

        // The callback is set under NetworkMonitor.lock, which stop also takes when it clears the
        // callback.
        synchronized (NetworkMonitor.lock) {
            callbackMonitor.infoCallback = callback;
        }
    }

    private static void fillStatsOf(RealIpReporter reporter, HashMap map) {
        reporter.fillStats(map);
    }

    /**
     * Keys are MAC addresses and values are BSSIDs. Example: {wifiMac: B1, extMac: B2, other: B3}
     * gives wifiBssid B1 and a bssidList holding B1 and B3 in HashMap order, because only the
     * external MAC's entry is dropped.
     */
    private void fillStats(HashMap mac_bssid_map) {
    	 if (mac_bssid_map == null || mac_bssid_map == null)
             return;

    	   String mac = IdUtils.getWifiMacAddress(this.context);
           if ((this.stats != null) && (mac != null)) {
               this.stats.wifiMac = mac;
               if (mac_bssid_map.containsKey(mac))
                   this.stats.wifiBssid = ((String)mac_bssid_map.get(mac));
           }
           String ext_mac = IdUtils.getExtMacAddress(this.context);
           if ((ext_mac != null) && (mac_bssid_map.containsKey(ext_mac))) {
               mac_bssid_map.remove(ext_mac);
           }
           // If the map is empty after that removal, the state machine is not advanced.
           if ((this.stats != null) && (mac_bssid_map.size() > 0)) {
               this.stats.bssidList = new ArrayList(mac_bssid_map.values());
               runStateMachine();
           }
    }

    private static int resetState(RealIpReporter reporter) {
        reporter.state = STATE_IDLE;
        return 0;
    }

    private static RealIpTask getRealIpTask(RealIpReporter reporter) {
        return reporter.realIpTask;
    }

    private static StatsRecord getStats(RealIpReporter reporter) {
        return reporter.stats;
    }

    private static Handler getHandler(RealIpReporter reporter) {
        return reporter.handler;
    }

    /**
     * The fields are written only when MAC, BSSID and SSID are all non-null; otherwise earlier
     * values stay. It reads clientInfo, so init must have run first.
     */
    private void fillDeviceInfo() {
        String mac = IdUtils.getMacAddress(this.context);
        String bssid = IdUtils.getWifiInfo(this.context, 2);
        String ssid = IdUtils.getWifiInfo(this.context, 1);
        if ((mac != null) && (bssid != null) && (ssid != null) && (this.stats != null)) {
            this.stats.model = Build.MODEL;
            this.stats.version = VersionInfo.getVersion();
            this.stats.macAddress = mac;
            this.stats.bssid = bssid;
            this.stats.ssid = ssid;
            this.stats.serverOrigin = this.clientInfo.serverOrigin;
            this.stats.displayOrigin = this.clientInfo.displayOrigin;
        }
    }

    // 每次调用只推进一个状态, 只有 STATE_SCAN 会直接继续到下一个状态
    final void runStateMachine() {
    	  // If ConfigManager reports the feature disabled, nothing runs and the state stays
    	  // unchanged. From IDLE, a call collects device info and schedules a request. From SCAN,
    	  // the same call reaches QUERY and starts the real-IP task.
    	  while(ConfigManager.getInstance().isEnabled())
          {
          switch(this.state)
          {
          case STATE_IDLE:
            this.state = STATE_SCAN;
            fillDeviceInfo();
            if (this.stats != null) {
                scheduleRequest();
            }
            break;
          case STATE_SCAN:
            this.state = STATE_QUERY;
            continue;
          case STATE_QUERY_FINISH:
             // The pending real-IP task is cancelled and released, and then the report string goes
             // to the MetokService.
             this.state = STATE_REPORT;
             this.realIpTask.cancel(true);
             this.realIpTask = null;
             if ((this.state == STATE_REPORT) && (this.stats != null)) {
                 StatsRecord record = this.stats;
                 String str = new RequestBuilder(record, (byte) 0).build().toString();
                 ((MetokService)this.context).dispatchResult(str);
             }
              break;
          case STATE_QUERY:
             this.state = STATE_QUERY_FINISH;
             this.startRealIpRequest();
            break;
          default:
            break;
          }
         break;
          }
    }

    /**
     * Reverses init. In mode 0, pending messages 1 and 2 and the receiver are removed; the thread
     * then quits after its queued messages, and the callback is cleared under the lock. A second
     * call finds networkMonitor null and only clears clientInfo.
     */
    private void stop() {
        if (networkMonitor != null) {
            NetworkMonitor monitor = networkMonitor;
            if (monitor.getMode() == 0) {
                if (monitor.handler.hasMessages(1)) {
                    monitor.handler.removeMessages(1);
                }
                if (monitor.handler.hasMessages(2)) {
                    monitor.handler.removeMessages(2);
                }
                monitor.context.unregisterReceiver(monitor.receiver);
            }
            monitor.connectivityManager = null;
            monitor.observer.release();
            if (monitor.handlerThread != null) {
                monitor.handlerThread.quitSafely();
                monitor.handlerThread = null;
            }
            NetworkMonitor callbackMonitor = networkMonitor;
            synchronized (NetworkMonitor.lock) {
                callbackMonitor.infoCallback = null;
            }
            networkMonitor = null;
        }
        
        clientInfo = null;
    }

    private void scheduleRequest() {
        // The handler passed here is the MessageHandler built in the constructor.
        RequestScheduler.schedule(this.context, this.handler);
    }

    private void refresh() {
        runStateMachine();
    }

    private void notifyListeners() {
        // Outside STATE_REPORT this does nothing; otherwise each non-null callback listed on the
        // MetokService gets the same string that runStateMachine dispatches.
        if ((this.state == STATE_REPORT) && (this.stats != null)) {
            StatsRecord record = this.stats;

            String str = new RequestBuilder(record, (byte) 0).build().toString();

            for (ResultCallback callback : (List<ResultCallback>) ((MetokService)this.context).callbacks) {
                if (callback != null) {
                    callback.onResult(str);
                }
            }
        }
    }

    /**
     * Set by startRealIpRequest and cleared when QUERY_FINISH is handled.
     */
    RealIpTask realIpTask;

    private void startRealIpRequest() {
        realIpTask = new RealIpTask(this, (byte) 0);
        // The base URL is read from preferences on every request, with the built-in default as
        // fallback, and then the realip path is appended.
        baseUrl = ConfigManager.getInstance().preferences.getString("m_s_u", "https://server.example");
        String url = new StringBuffer(baseUrl).append("/api/v2/realip").toString();
        realIpTask.execute(new String[] {
                url
        });
    }

    private void refreshNetworkState() {
        // This does nothing before init or after stop, when networkMonitor is null.
        if (this.networkMonitor != null)
            this.networkMonitor.update(true);
    }
}
