/*
 * Runs a background looper thread that discovers network services over multicast DNS with JmDNS
 * and reports them to callbacks. run() prepares the looper, creates the shared static handler,
 * acquires a multicast lock and registers JmDNS listeners for the types in ListenList and
 * RcListenList; it then loops until quitLooper() stops it, and finally releases the lock and tears
 * the listeners down. The static add, remove and update methods post their work to that handler,
 * so cache updates and CallbackList notifications run one at a time on the listener thread. They
 * must only be called after run() has created the handler. The JmDNS instance lives in
 * ListenList.discovery and is shared with the entry lists, which are locked while listeners are
 * attached or removed.
 */
package com.evlerio.mdnssd.listener;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.ServiceEntry;
import com.evlerio.airkan.common.aidl.ParcelService;
import com.evlerio.mdnssd.listener.ListenEntry.ListenList;
import com.evlerio.mdnssd.listener.ListenEntry.RcListenList;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * mdns service.
 */
public final class MdnsListener extends Thread {
    private static final String TAG = "MDNSSDPOOLING";
    /**
     * Static, so one lock is shared by every instance. It is created and acquired once in
     * acquireMulticastLock and cleared again in releaseMulticastLock or reset.
     */
    private static WifiManager.MulticastLock multicastLock;
    /**
     * Created by run() on the listener thread and read by the static methods, so any task posted
     * through it runs on that thread's looper. It is null before run() starts and after reset().
     */
    static Handler handler = null;
    private ListenService listenService = null;
    /**
     * Address JmDNS binds to. registerListeners sets it from the hotspot interface or from DHCP,
     * and restartListeners picks up a new one.
     */
    private InetAddress address = null;
    private int netmask = 0;

    /**
     * Set true just before the looper starts and false once Looper.loop() returns.
     */
    volatile AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Set when at least one ListenList listener has been attached, so that registerJmdnsTypes runs
     * only once until unregisterListeners clears it.
     */
    private volatile AtomicBoolean mdnsRegistered = new AtomicBoolean(false);
    /**
     * Same guard as mdnsRegistered, but for the RcListenList listeners used by registerWebTypes.
     */
    private volatile AtomicBoolean webRegistered = new AtomicBoolean(false);

    private boolean isRunning() {
        return running.get();
    }

    /**
     * @param service where will this service run
     */
    public MdnsListener(final ListenService service) {
        listenService = service;
    }

    private static void logError(String msg) {
        AirkanLog.error(TAG, msg);
    }

    private static void logErrorWithThrowable(String msg, Exception e) {
        AirkanLog.error(TAG, msg, e);
    }

    private static void logWarning(String msg) {
        AirkanLog.warn(TAG, msg);
    }

    /**
     * Debug messages are built but not printed.
     */
    private static void logDebug(String msg) {
    }

    /**
     * Quit looper thread.
     */
    private void quitLooper() {
        if (handler != null) {
            // The runnable runs on the listener thread, so Looper.myLooper() there returns that
            // thread's looper. Quitting it makes Looper.loop() in run() return, which starts the
            // cleanup. Any tasks posted earlier still run before the quit.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Looper l = Looper.myLooper();
                    if (l != null) {
                        l.quit();
                    }
                }
            });
        } else {
            logWarning("handler is null.");
        }
    }

    /**
     * Check whether the wifi hotspot is enabled.
     *
     * @param context the context used to get the wifi manager
     * @return true if the hotspot is enabled
     */
    private static boolean isWifiApEnabled(Context context) {
        boolean enabled;
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // The hotspot check is reached by reflection on WifiManager. Any failure, such as the
            // method being absent, is treated as hotspot off.
            Method method = wifiMgr.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            enabled = (Boolean) method.invoke(wifiMgr);
        } catch (Exception e) {
            e.printStackTrace();
            enabled = false;
        }
        return enabled;
    }

    /**
     * Convert an integer ip value to its bytes, lowest byte first.
     *
     * @param ipAddr an integer ip value
     * @return the array of byte
     */
    private static byte[] intToBytes(int ipAddr) {
        // DHCP on Android packs the address with its first octet in the lowest byte. For example
        // 0x0101A8C0 becomes {0xC0, 0xA8, 0x01, 0x01}, which InetAddress.getByAddress reads as
        // 192.168.1.1.
        byte[] bytes = new byte[4];

        //CHECKSTYLE:OFF
        bytes[3] = (byte) ((ipAddr >> 24) & 0xff);
        bytes[2] = (byte) ((ipAddr >> 16) & 0xff);
        bytes[1] = (byte) ((ipAddr >> 8) & 0xff);
        bytes[0] = (byte) (ipAddr & 0xff);
        //CHECKSTYLE:ON

        return bytes;
    }


    //the following section is about jmdns register

    /**
     * Get current device local address ip.
     * @return current inet address
     */
    private static InetAddress getLocalAddress() {
        InetAddress local = null;
        try {
            // Scans every interface and keeps the last match, not the first. A match is a
            // non-loopback address on an interface whose name contains wlan0, eth0 or ap0, and
            // whose text contains a dot, which selects IPv4. The method returns null if nothing
            // matches or if listing the interfaces throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface
                        .getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && (networkInterface.getDisplayName().contains("wlan0") ||
                            networkInterface.getDisplayName().contains("eth0") ||
                            networkInterface.getDisplayName().contains("ap0"))
                            && inetAddress.toString().contains(".")) {
                        local = inetAddress;
                    }
                    logDebug("Interface Name " + networkInterface.getDisplayName() + local);
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return local;
    }

    /**
     * Send a service add event to phone.
     * @param in the service added
     */
    public static void addService(final ParcelService in) {
        // Only host and name are copied from the event. Here host holds the service type, and it
        // is passed with the name to JmDNS to resolve the port, addresses and TXT data.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Events can still arrive after unregisterListeners has set discovery to null, so
                // the lookup is skipped in that case.
                if (ListenList.discovery == null) {
                    logError("sJmdns is null, it's error!");
                    return;
                }
                ParcelService service = new ParcelService();
                service.host = in.host;
                service.name = in.name;
                ServiceInfo info = ListenList.discovery.getServiceInfo(service.host,
                        service.name);
                // An unresolved service is dropped here, so callbacks only ever see resolved
                // entries with a port and addresses.
                if (info == null) {
                    logWarning("service info is null");
                    return;
                }
                service.port = info.getPort();
                service.hops = info.getHostAddresses();
                for (int i = 0; i < service.hops.length; i++) {
                    logDebug("ips:" + service.hops[i]);
                }
                // The TXT record bytes are decoded with the platform default charset.
                service.description = new String(info.getTextBytes());
                logDebug("SERVICE ADD"
                        + ": name[" + service.name
                        + "] type[" + service.host
                        + "] ip[" + service.getLastHop()
                        + "] port[" + service.port
                        + "] text[" + service.description
                        + "]");
                // The cache is updated before callbacks are notified, so a callback that calls
                // getServices already sees the new entry.
                ListenService.sServiceCache.addOrUpdateService(service);
                CallbackList.notifyResolved(service);
            }
        });

    }

    /**
     * Send a service remove event to phone.
     * @param in the service removed
     */
    public static void removeService(final ParcelService in) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Runs inside try because the discovery lookup and the cache calls can throw.
                    // Any exception is logged and the remove notification is skipped.
                    ParcelService service = new ParcelService();
                    service.host = in.host;
                    service.name = in.name;
                    ServiceInfo info = ListenList.discovery.getServiceInfo(service.host,
                            service.name);
                    if (info != null) {
                        service.port = info.getPort();
                        service.hops = info.getHostAddresses();
                        logDebug("SERVICE REMOVE"
                                + ": name[" + service.name
                                + "] type[" + service.host
                                + "] ip[" + service.getLastHop()
                                + "] port[" + service.port
                                + "]");
                        // When JmDNS can still resolve the service, the whole service object,
                        // including its addresses, is used to find the cache entry to remove.
                        ListenService.sServiceCache.removeEntry(service);
                    } else {
                        logDebug("SERVICE REMOVE"
                                + ": name[" + service.name
                                + "] type[" + service.host
                                + "]");
                        // When it can no longer be resolved, the entry is removed by name and type
                        // only. Placeholder hops and port 0 are then filled in so the callback
                        // gets non-null fields.
                        ListenService.sServiceCache.removeEntry(service.name,
                                service.host);
                        service.hops = new String[1];
                        service.hops[0] = "0.0.0.0";
                        service.port = 0;
                    }

                    CallbackList.notifyRemoved(service);
                } catch (Exception e) {
                    logError("inform phone service remove error." + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Notify web service resolved.
     * @param in web ParcelService
     */
    public static void addWebService(final ParcelService in) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Web services come in already resolved, so the fields are copied straight from
                // the input and there is no JmDNS lookup. in.hops must be non-null, because the
                // loop below reads its length.
                ParcelService service = new ParcelService();
                service.host = in.host;
                service.name = in.name;
                service.port = in.port;
                service.hops = in.hops;
                for (int i = 0; i < service.hops.length; i++) {
                    logDebug("ips:" + service.hops[i]);
                }
                service.description = in.description;
                logDebug("SERVICE ADD web"
                        + ": name[" + service.name
                        + "] type[" + service.host
                        + "] ip[" + service.getLastHop()
                        + "] port[" + service.port
                        + "] text[" + service.description
                        + "]");
                ListenService.sServiceCache.addOrUpdateService(service);
                CallbackList.notifyResolved(service);
            }
        });
    }


    /**
     * Gets the Service Info by jmdns.
     * @param out the list of the service info
     */
    public static void getServices(List<ParcelService> out) {
        // Returns only cached entries whose type matches a ListenList service name, compared
        // case-insensitively. Web types from RcListenList are therefore left out here and returned
        // by getWebServices instead. It runs on the caller's thread, not through the handler.
        for (ServiceEntry entry : ListenService.sServiceCache.getServices()) {
            boolean found = false;
            String name = entry.type;
            //防止getserver添加未知的类型
            for (ListenEntry e : ListenList.entries) {
                if (name.equalsIgnoreCase(e.serviceName)) {
                    found = true;
                }
            }
            if (found) {
                ParcelService service = new ParcelService();
                service.name = entry.name;
                service.host = entry.type;
                service.port = entry.port;
                if (entry.addresses != null) {
                    // The addresses are cloned so callers cannot change the array held in the
                    // cache. If the entry has no addresses, hops keeps its default value.
                    service.hops = entry.addresses.clone();
                }
                service.description = entry.extraData;
                out.add(service);
            }
        }
    }

    /**
     * Gets the cached web services.
     * @param out the service list
     */
    public static void getWebServices(List<ParcelService> out) {
        // Mirror of getServices that filters by RcListenList instead of ListenList, with the same
        // case-insensitive match and copying.
        for (ServiceEntry entry : ListenService.sServiceCache.getServices()) {
            //防止getserver添加未知的类型
            boolean found = false;
            String name = entry.type;
            for (ListenEntry e : RcListenList.entries) {
                if (name.equalsIgnoreCase(e.serviceName)) {
                    found = true;
                }
            }
            if (found) {
                ParcelService service = new ParcelService();
                service.name = entry.name;
                service.host = entry.type;
                service.port = entry.port;
                if (entry.addresses != null) {
                    service.hops = entry.addresses.clone();
                }
                service.description = entry.extraData;
                out.add(service);
            }
        }
    }

    /**
     * register the jmdns listeners.
     */
    final void registerListeners() {
        try {
            WifiManager wifiMgr = (WifiManager) listenService.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr == null) {
                logWarning("wifi manager is not ready, ignore");
                return;
            }
            // In hotspot mode the address comes from the interface scan and the mask is stored as
            // 24. Otherwise wifi must be fully enabled, and both values come from DHCP.
            if (isWifiApEnabled(listenService)) {
                //ap mode
                address = getLocalAddress();
                //query mask
                netmask = 24;
            } else {
                if (WifiManager.WIFI_STATE_ENABLED != wifiMgr.getWifiState()) {
                    logWarning("wifi not enabled, ignore");
                    return;
                }

                DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();
                byte[] ips = intToBytes(dhcpInfo.ipAddress);
                netmask = dhcpInfo.netmask;
                // Throws if the byte array is not a valid address length. That exception is caught
                // below and logged, and nothing is registered.
                address = InetAddress.getByAddress(ips);
            }
            logDebug("IP: " + address + " mask " + netmask);

            // The JmDNS instance is created only when there is none yet, so a second call without
            // unregisterListeners keeps the old instance and adds nothing.
            if (ListenList.discovery == null) {

                //CHECKSTYLE:OFF
                synchronized (ListenList.entries) {
                    // Both lists attach their listeners to this single instance, so web types and
                    // mDNS types share one socket.
                    ListenList.discovery = JmDNS.create(address, "ListenAirkan");
                    for (ListenEntry e : ListenList.entries) {
                        if (e.listener == null) {
                            e.listener = new DnsSdServiceListener();
                        }
                        ListenList.discovery.addServiceListener(e.serviceName, e.listener);
                        // The flag is set inside the loop, so it stays false when the list is
                        // empty.
                        mdnsRegistered.set(true);
                        logDebug("add listener:" + e.serviceName);
                    }
                }
                synchronized (RcListenList.entries) {
                    for (ListenEntry e : RcListenList.entries) {
                        if (e.listener == null) {
                            e.listener = new DnsSdServiceListener();
                        }
                        ListenList.discovery.addServiceListener(e.serviceName, e.listener);
                        webRegistered.set(true);
                        logDebug("add listener:" + e.serviceName);
                    }
                }
                //CHECKSTYLE:ON
            }
        } catch (Exception e) {
            logErrorWithThrowable("JmDNS error: ", e);
        }

    }

    /**
     * update the web service by jmdns.
     *
     * @param in the web service info
     */
    public static void updateWebService(final ParcelService in) {
        // Hands the input straight to the remote-control resolved callback on the handler thread,
        // without touching the cache.
        handler.post(new Runnable() {
            @Override
            public void run() {
                CallbackList.notifyRcResolved(in);
            }
        });
    }

    /**
     * register the jmdns listeners run on other thread.
     *
     * @param types to be listen
     */
    private void registerJmdnsTypes(List<String> types) {
        // Once registered, a later call returns at once without adding the new types. To take them
        // in, unregisterListeners must run first.
        if (mdnsRegistered.get()) {
            logWarning("already registered");
            return;
        }

        synchronized (ListenList.entries) {
            for (String type : types) {
                // Names are added even when JmDNS is not ready yet, so the next registerListeners
                // attaches listeners for them.
                ListenList.addName(type);
            }

            if (ListenList.discovery == null) {
                logWarning("jmdns is not ready");
            } else {
                for (ListenEntry e : ListenList.entries) {
                    if (e.listener == null) {
                        e.listener = new DnsSdServiceListener();
                    }
                    // Every entry is attached again, not only the newly added ones.
                    ListenList.discovery.addServiceListener(e.serviceName, e.listener);
                    mdnsRegistered.set(true);
                    logDebug("add listener:" + e.serviceName);
                }
            }
        }
    }

    /**
     * unregister the jmdns listener.
     */
    final void unregisterListeners() {
        if (ListenList.discovery != null) {
            synchronized (ListenList.entries) {
                for (ListenEntry e : ListenList.entries) {
                    if (e.listener != null) {
                        // Each listener is removed and then nulled, so the next registration
                        // creates fresh DnsSdServiceListener objects.
                        ListenList.discovery.removeServiceListener(e.serviceName, e.listener);
                        e.listener = null;
                    }
                    mdnsRegistered.set(false);
                    logDebug("remove listener:" + e.serviceName);
                }
            }

            synchronized (RcListenList.entries) {
                for (ListenEntry e : RcListenList.entries) {
                    if (e.listener != null) {
                        ListenList.discovery.removeServiceListener(e.serviceName, e.listener);
                        e.listener = null;
                    }
                    webRegistered.set(false);
                    logDebug("remove listener:" + e.serviceName);
                }
            }
            try {
                // Closing ends JmDNS networking. Setting discovery to null afterwards lets
                // registerListeners create a new instance, and makes the event handlers that check
                // for null skip events that arrive late.
                ListenList.discovery.close();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            ListenList.discovery = null;
        }
    }

    /**
     * remove the web service by jmdns.
     *
     * @param in the service to be removed
     */
    public static void removeWebService(final ParcelService in) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logDebug("SERVICE REMOVE "
                        + "web"
                        + ": name[" + in.name
                        + "] type[" + in.host
                        + "]");
                // Removed by name and type only, with no JmDNS lookup. The input object is passed
                // to callbacks unchanged.
                ListenService.sServiceCache.removeEntry(in.name, in.host);
                CallbackList.notifyRemoved(in);
            }
        });
    }

    /**
     * refresh the web service by jmdns.
     *
     * @param in the service to be refresh
     */
    public static void refreshWebService(final ParcelService in) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Passes the input to the callbacks' notifyRcResolvedAll on the handler thread.
                // The cache is left unchanged.
                CallbackList.notifyRcResolvedAll(in);
            }
        });
    }

    /**
     * register the jmdns listeners run on thread.
     *
     * @param types newly added types
     */
    private void registerWebTypesAsync(List<String> types) {
        if (handler != null) {
            // Posting keeps JmDNS listener changes on the listener thread, in order with other
            // queued work. Before run() has created the handler, the work runs on the caller's
            // thread instead.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    registerWebTypes(types);
                }
            });
        } else {
            logWarning("handler is null, call directly.");
            registerWebTypes(types);
        }
    }

    /**
     * reset data after stop.
     */
    public final void reset() {
        // Only references and flags are cleared here. Closing JmDNS and releasing the lock are
        // left to the end of run().
        ListenList.discovery = null;
        address = null;
        multicastLock = null;
        running.set(false);
        handler = null;
        mdnsRegistered.set(false);
        webRegistered.set(false);
    }

    /**
     * restart the jmdns listener.
     */
    private void restartListeners() {
        if (handler != null) {
            // Tears down and rebuilds JmDNS in one task, so it binds again to the current address,
            // for example after a network change. The order matters: registerListeners only
            // creates a new instance once discovery is null.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    unregisterListeners();
                    registerListeners();
                }
            });
        } else {
            logWarning("handler is null. ignore");
        }
    }

    /**
     * enable the jmdns listeners run on thread.
     *
     * @param types to be listen
     */
    final void registerJmdnsTypesAsync(List<String> types) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs registerJmdnsTypes on the listener thread when it can, otherwise
                    // directly on the caller's thread.
                    registerJmdnsTypes(types);
                }
            });
        } else {
            logWarning("handler is null, call directly.");
            registerJmdnsTypes(types);
        }
    }

    /**
     * flush all the handler message.
     */
    private void flushHandler() {
        if (handler != null) {
            // Posts an empty task that runs only after everything queued before it. The caller
            // does not wait for it.
            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        } else {
            logWarning("handler is null. direct call instead");
        }
    }

    /**
     * register the web listeners.
     *
     * @param types to be listen
     */
    final void registerWebTypes(List<String> types) {
        // Same one-shot guard as registerJmdnsTypes, here for the web types.
        if (webRegistered.get()) {
            logWarning("already registered");
            return;
        }

        synchronized (RcListenList.entries) {
            for (String type : types) {
                RcListenList.addName(type);
            }

            if (ListenList.discovery == null) {
                logWarning("jmdns is not ready");
            } else {

                //CHECKSTYLE:OFF
                for (ListenEntry e : RcListenList.entries) {
                    if (e.listener == null) {
                        e.listener = new DnsSdServiceListener();
                    }
                    ListenList.discovery.addServiceListener(e.serviceName, e.listener);
                    webRegistered.set(true);
                    logDebug("add listener:" + e.serviceName);
                }
            }
        }
        //CHECKSTYLE:ON
    }

    /**
     * register multicast lock.
     */
    private  void acquireMulticastLock() {
        WifiManager wifi = (WifiManager) listenService.getSystemService(Context.WIFI_SERVICE);
        if (multicastLock == null) {
            // Reference counting means each acquire needs a matching release. The null check keeps
            // this to a single acquire for each lock object.
            multicastLock = wifi.createMulticastLock("mylockmdnssdlistener");
            multicastLock.setReferenceCounted(true);
            multicastLock.acquire();
        }
    }

    /**
     * unregister multicast lock.
     */
    private static void releaseMulticastLock() {
        if (multicastLock != null) {
            // Releasing a reference-counted lock that is not held throws, so it is released only
            // when held.
            if (multicastLock.isHeld()) {
                multicastLock.release();
            }
            multicastLock = null;
        }
    }

    /**
     * run at background thread.
     */
    @Override
    public final void run() {
        // Looper.prepare must come before new Handler(), because a handler created on a thread
        // without a looper throws.
        Looper.prepare();
        handler = new Handler();
        running.set(true);
        // acquire multicast lock
        acquireMulticastLock();
        //register jmdns
        registerListeners();
        // Blocks until quitLooper posts its quit. After that the lock is released and the
        // listeners are torn down.
        Looper.loop();
        running.set(false);
        // done release lock
        releaseMulticastLock();
        // stop jmdns
        unregisterListeners();
    }

}
