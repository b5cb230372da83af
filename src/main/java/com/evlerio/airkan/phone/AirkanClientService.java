/*
 * Runs an Android bound service that hands phone-side clients a binder for finding and controlling
 * a remote Airkan device. The binder methods check the caller's handle against the session id from
 * AppData and the client thread's session state, build a photo or play-control packet, and queue
 * it on one shared AirkanClientThread. All shared state is static (the thread, the
 * discovered-service registry, the device callback, the protocol version), so it outlives any
 * single service instance and any binder. onCreate must run before any binder call, because it
 * resets that state and starts the thread the calls read. onDestroy hands shutdown to the thread's
 * own handler. A Wi-Fi lock is taken before media is pushed and released when the client thread is
 * resumed.
 */
package com.evlerio.airkan.phone;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.ServiceEntry;
import com.evlerio.airkan.common.ServiceRegistry;
import com.evlerio.airkan.common.ProtocolVersion;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.ParcelService;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoInfo;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoURL;
import com.evlerio.airkan.phone.aidl.IAirkanClientService;
import com.evlerio.airkan.phone.aidl.IDeviceServiceCallback;
import com.evlerio.airkan.phone.aidl.IPhotoServiceCallback;
import com.evlerio.airkan.phone.aidl.IVideoServiceCallback;
import com.evlerio.airkan.protocol.PhotoControlPacket;
import com.evlerio.airkan.protocol.PhotoCtrlData;
import com.evlerio.airkan.protocol.PlayCtrlData;
import com.evlerio.airkan.protocol.PlayCtrlPacket;
import com.evlerio.mdnssd.listener.aidl.IListenService;

import java.util.ArrayList;
import java.util.List;

public class AirkanClientService extends Service {

    private static final String TAG = "AirkanCliService";
    /**
     * The mDNS type that resetState puts back into mServiceTypes, so after every reset that list
     * holds exactly this one entry.
     */
    private static final String SERVICE_TYPE = "_airkan._tcp.local.";

    /**
     * Public and static, so the same registry is shared with any code that reaches it through the
     * class. Device add and remove find entries in it either by name and host or by address
     * matching.
     */
    public static ServiceRegistry registry = new ServiceRegistry();

    /**
     * Built when the service object is constructed, so runnables posted here run on that thread's
     * looper (the main thread for an Android service), not on the binder threads.
     */
    private Handler handler = new Handler();
    private NotificationManager notificationManager;

    private static IListenService mListenService = null;

    /**
     * The one client thread shared by every binder. It stays null until onCreate starts it, and
     * most binder methods dereference it with no null check, so they depend on onCreate having
     * run.
     */
    private static AirkanClientThread thread = null;

    private static boolean mStarted = false;
    private static List<String> mServiceTypes = new ArrayList<String>();
    private static IDeviceServiceCallback mDeviceCallback = null;
    /**
     * A zero-length array used only for its monitor. registerDeviceCallback,
     * unregisterDeviceCallback and notifyDeviceAdded all lock on it, so a callback cannot be
     * swapped while it is being used.
     */
    private static byte[] mCallbackLock = new byte[0];

    private static boolean mInit = false;


    /**
     * Replaced with a fresh ProtocolVersion on each reset. queryPhotos reads its versionNumber
     * when it builds a query packet.
     */
    private static ProtocolVersion sState = null;

    public static ProtocolVersion getServiceState() {
        return sState;
    }

    private static void setServiceState(ProtocolVersion serviceState) {
        AirkanClientService.sState = serviceState;
    }

    /**
     * Releases the Wi-Fi lock that acquireWifiLock took on the client thread. getVersion and
     * getDeviceStatus call this before they send anything. With no thread it only logs a warning.
     */
    static void resumeClientThread() {
        if (thread == null) {
            AirkanLog.logWarning(TAG, "client thread is not ready");
            return;
        }

        thread.releaseWifiLock();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new stub, but every stub works on the same static thread and registry,
        // so two bound clients share one session.
        return new AirkanClientServiceImpl();
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means Android will not call onRebind for a later bind.
        return false;
    }

    @Override
    public void onCreate() {
        AirkanLog.setLogLevel(Log.DEBUG);
        // Static fields outlive a destroyed instance within the same process, and onDestroy leaves
        // the thread field set. Resetting first nulls that field, so startClientThread builds a
        // new thread instead of reusing the old one.
        resetState();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        startClientThread();
        // The registry is cleared after the thread starts, so any earlier instance's discovered
        // devices are dropped on every create.
        registry.clear();
        super.onCreate();
    }

    /**
     * Puts every static field back to its start value, including a fresh ProtocolVersion and the
     * single default service type.
     */
    private static void resetState() {
        thread = null;
        mListenService = null;
        mStarted = false;
        mDeviceCallback = null;
        mInit = false;
        mServiceTypes.clear();
        mServiceTypes.add(SERVICE_TYPE);
        sState = new ProtocolVersion();
    }

    private void startClientThread() {
        // Only creates a thread when none exists, which is why onCreate calls resetState before
        // this.
        if (thread == null) {
            thread = new AirkanClientThread(this);
            thread.start();
        }
    }

    @Override
    public void onDestroy() {
        // Shutdown is asynchronous: the release work is posted to the thread's handler and runs
        // after onDestroy returns.
        stopClientThread();
        super.onDestroy();
    }

    private static void flushStaticState() {
    }

    private static void releaseResources() {
    }

    private static void stopClientThread() {
        if (thread != null) {
            AirkanClientThread client = thread;
            // The mode is set before the release task is posted, so the mode is already changed
            // when the thread handles the release.
            client.setMode(1);
            // If the thread has no handler yet, nothing is posted and the timeout is left running.
            // Only a warning is logged.
            if (client.handler == null) {
                AirkanLog.logWarning("AirkanCliThd", "handler is null");
            } else {
                client.handler.post(new AirkanClientThread.ReleaseTask(client));
                // The timeout is cancelled right after posting, so a pending timeout does not fire
                // once shutdown is under way.
                client.cancelTimeout();
            }
        }
    }

    private static void clearStaticHandles() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Walks the registry's list while holding that list's monitor, building a parcel for each
     * entry, then clears the whole registry after the loop has let go of the lock.
     */
    private void removeAllDevices() {

        List<ServiceEntry> serviceList = registry.getServices();

        synchronized (serviceList) {
            for (final ServiceEntry service : serviceList) {
                final ParcelDeviceData pdd = new ParcelDeviceData(service.displayName, service.type,
                            service.lastAddress(), service.extraData, service.getDisplayName());
                        new StringBuilder("device remove, name:")
                                .append(service.displayName)
                                .append(" type:").append(service.type);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                            }
                        });

            }
        }

        registry.clear();
    }

    /**
     * Static synchronized, so concurrent binder calls lock on the class and cannot both create the
     * lock. The WifiLock is built once, stored on the client thread, and reused on later calls.
     */
    static synchronized void acquireWifiLock() {
        if (thread == null) {
            AirkanLog.logWarning(TAG, "client thread is not ready");
            return;
        }

        AirkanClientThread client = thread;
        if (client.wifiLock == null) {
            // The lock is created through the client thread's context. Without one, no lock is
            // made and nothing is acquired.
            if (client.context == null) {
                AirkanLog.logError("AirkanCliThd", "context is null");
                return;
            }
            WifiManager wifiManager = (WifiManager) client.context.getSystemService(Context.WIFI_SERVICE);
            // high-performance wifi lock is only available from API level 12
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                client.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "phoneservicelock");
            } else {
                client.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "phoneservicelock");
            }
            // With reference counting each acquire needs its own release. The isHeld check below
            // keeps this method from adding more than one count: the first call acquires, and a
            // second call sees the lock held and skips.
            client.wifiLock.setReferenceCounted(true);
        }
        if (!client.wifiLock.isHeld()) {
            client.wifiLock.acquire();
        }
    }

    /**
     * Runs on the handler after onDeviceAdded posts it. With no registered device callback it only
     * logs and leaves the registry alone. Otherwise it looks up the entry for the new service and
     * removes it from the registry.
     */
    private static void notifyDeviceAdded(ParcelService newService) {
        synchronized (mCallbackLock) {
            if (mDeviceCallback == null) {
                AirkanLog.logWarning(TAG, "no callback for service from activity.");
            } else {
                try {

                        new StringBuilder("device add, name:")
                                .append(newService.name)
                                .append(" type:").append(newService.host);
                        ServiceEntry serviceEntry = new ServiceEntry(newService);
                        ServiceEntry entry;
                        if (serviceEntry.addresses == null
                                || serviceEntry.lastAddress().equalsIgnoreCase("0.0.0.0")) {
                            entry = registry.findByNameAndType(
                                    newService.name, newService.host);
                            if (entry == null) {
                                AirkanLog.logError(TAG, "can not find the service by name");
                            } else {
                                registry.removeService(entry);
                            }
                        } else {
                            entry = registry.findMatching(serviceEntry);
                            if (entry == null) {
                                AirkanLog.logError(TAG, "can not find the service");
                            } else {
                                registry.removeService(entry);
                            }
                        }
                    } catch (Exception e) {
                        AirkanLog.logError(TAG, "inform activity on device add failed." + e.toString());
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * Synchronized on the service instance, as removeDevice is, so adds and removes of discovered
     * services are applied one at a time.
     */
    private synchronized void onDeviceAdded(final ParcelService newService) {

        ServiceEntry serviceEntry = new ServiceEntry(newService);
        // A service that findMatching already knows is left as it is. Nothing is added or posted
        // for a duplicate.
        if (registry.findMatching(serviceEntry) != null) {
            new StringBuilder("already exist: name[").append(serviceEntry.name).append("] type[")
                    .append(serviceEntry.type).append("] ip[").append(serviceEntry.lastAddress())
                    .append("] port[").append(serviceEntry.port).append("]");
        } else {
            new StringBuilder("new: name[").append(serviceEntry.name).append("] type[")
                    .append(serviceEntry.type).append("] ip[").append(serviceEntry.lastAddress())
                    .append("] port[").append(serviceEntry.port).append("]");

            // An entry that findByIpHash pairs with the new service, but that findMatching did not
            // match, is treated as the same device seen under other details. It is removed before
            // the new entry is added, so the registry keeps one entry for it.
            ServiceEntry others = registry.findByIpHash(serviceEntry);

            if (others != null) {
                AirkanLog.logWarning(TAG, "Similar:new: name[" + others.name +
                                "] type["
                                + others.type + "] ip[" + others.lastAddress() + "] port[" + others.port + "]"
                );
                final ParcelDeviceData pdd = new ParcelDeviceData(others.displayName, others.type,
                        others.lastAddress(), others.extraData, others.getDisplayName());
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                registry.removeService(others);
            }
            // The entry is added before notifyDeviceAdded is posted, so that method finds it when
            // it runs.
            registry.addService(serviceEntry);
            // Posting moves the callback work to the handler thread, so notifyDeviceAdded runs
            // outside this method's lock and takes mCallbackLock there.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    notifyDeviceAdded(newService);
                }
            });
        }

    }

    /**
     * Uses the same address-or-name rule as notifyDeviceAdded, but addressed entries are found
     * with findByIpHash instead of findMatching. When nothing is found it warns and returns
     * without touching the registry.
     */
    private synchronized void removeDevice(ParcelService service) throws RemoteException {

        ServiceEntry serviceEntry = new ServiceEntry(service);
        final ServiceEntry entry;
        if (serviceEntry.addresses == null
                || serviceEntry.lastAddress().equalsIgnoreCase("0.0.0.0")) {
            entry = registry.findByNameAndType(service.name, service.host);
            if (entry == null) {
                AirkanLog.logWarning(TAG, "can not find the service by name");
                return;
            }
        } else {
            entry = registry.findByIpHash(serviceEntry);
            if (entry == null) {
                AirkanLog.logWarning(TAG, "can not find the service");
                return;
            }
        }

        final ParcelDeviceData pdd = new ParcelDeviceData(entry.displayName, entry.type,
                entry.lastAddress(), entry.extraData, entry.getDisplayName());
        new StringBuilder("device remove, name:")
                .append(entry.displayName)
                .append(" type:").append(entry.type);
        // The entry is removed while this method's lock is still held, before the runnable is
        // posted.
        registry.removeService(entry);
        handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    /**
     * Binder calls arrive on binder threads, not the main thread. Nearly every method reads the
     * static thread field and hands work to it through enqueueCommand or a direct method call.
     */
    public class AirkanClientServiceImpl extends IAirkanClientService.Stub {

        @Override
        public int getVersion(int handle) throws RemoteException {
            AirkanClientService.resumeClientThread();
            AirkanClientThread client = thread;

            // a positive session id must match the caller's handle
            int sessionId = AppData.getSessionId();
            // A session id of zero or less accepts any handle. A positive id must equal the
            // handle. Example: session 7 with handle 7 passes, handle 3 is logged and nothing is
            // sent, and session 0 with handle 3 passes. The same check guards most methods below.
            if (sessionId <= 0 || sessionId == handle) {
                // The session state must also be 2, or nothing is sent. Every path returns 0, so a
                // caller cannot tell from the result whether a packet was queued.
                if (2 != client.session.state) {
                    AirkanLog.logError("AirkanCliThd", "not in working state, auth first");
                } else {
                    // Photo playback is stopped through AppData before the packet is built.
                    AppData.stopPhoto();
                    PhotoControlPacket packet = new PhotoControlPacket();
                    PhotoCtrlData ctrlData = new PhotoCtrlData(client.localIp, false);
                    // buildPacket returns 0 on success, and only then is the packet queued. Photo
                    // packets go out under command 9 and play-control packets under command 3,
                    // with the sub-command passed to the builder.
                    if (packet.buildPacket(ctrlData, (byte) 9) == 0) {
                        client.enqueueCommand((byte) 9, packet.data);
                        // This call starts the thread's timeout after queuing, whereas setMediaUrl
                        // and setDisplayName cancel it.
                        client.startTimeout();
                    }
                }
            } else {
                AirkanLog.logError("AirkanCliThd", "handle does not match.");
            }
            return 0;
        }

        @Override
        public void unregisterDeviceCallback() throws RemoteException {
            synchronized (mCallbackLock) {
                mDeviceCallback = null;
            }
        }

        @Override
        public void stop() throws RemoteException {
            AirkanClientThread client = thread;
            // Only clears the photo callback held by the client thread. No packet is sent.
            client.clearPhotoCallback();


        }

        @Override
        public void selectDevice(int handle) throws RemoteException {
            AirkanClientThread client = thread;
            // The stop flag is set before requestDisconnect is called, so it is already visible
            // by the time the stop runs.
            client.cancelRequested.set(true);
            client.requestDisconnect();

        }

        @Override
        public void registerDeviceCallback(IDeviceServiceCallback cb)
                throws RemoteException {
            synchronized (mCallbackLock) {
                mDeviceCallback = cb;
            }
        }

        @Override
        public int sendCommand(String mac, String password, int iCmd) throws RemoteException {

            // Passes the thread's connectDirect result straight back, unlike the packet methods,
            // which always return 0.
            return thread.connectDirect(mac, password, iCmd);
        }

        @Override
        public int connectDevice(String mac, String password) throws RemoteException {

            // Returns whatever connectByServerInfo reports for this address and password.
            return thread.connectByServerInfo(mac, password);
        }

        @Override
        public int disconnectDevice(String mac, String password) throws RemoteException {
            AirkanClientThread client = thread;
            // The photo stop uses the session id held by AppData, not a value taken from the
            // arguments.
            client.sendPhotoStop(AppData.getSessionId());
            return 0;
        }

        @Override
        public int getDeviceStatus(int handle) throws RemoteException {
            // Releases the Wi-Fi lock, then sends a photo stop using the caller's handle as given.
            AirkanClientService.resumeClientThread();
            AirkanClientThread client = thread;
            client.sendPhotoStop(handle);

            return 0;
        }

        @Override
        public int getStatus(int handle) throws RemoteException {
            AirkanClientThread client = thread;

            int sessionId = AppData.getSessionId();
            if (sessionId <= 0 || sessionId == handle) {
                if (2 != client.session.state) {
                    AirkanLog.logError("AirkanCliThd", "not in working state, auth first");
                } else {
                    PlayCtrlPacket packet = new PlayCtrlPacket();
                    // Sub-command 2 carries no payload, so null is passed as the data.
                    if (packet.pack(null, (byte) 2) == 0) {
                        client.enqueueCommand((byte) 3, packet.data);
                    }
                }
            } else {
                AirkanLog.logError("AirkanCliThd", "handle does not match.");
            }

            return 0;
        }

        @Override
        public int setMediaUrl(int handle, String url) {
            // The lock is taken before the handle and state checks, so it stays held even when the
            // request is rejected, until resumeClientThread releases it.
            AirkanClientService.acquireWifiLock();
            AirkanClientThread client = thread;

            int sessionId = AppData.getSessionId();
            if (sessionId <= 0 || sessionId == handle) {
                if (2 != client.session.state) {
                    AirkanLog.logError("AirkanCliThd", "not in working state, auth first");
                } else {

                    // The play paths record service type 0, and the photo paths below record 1.
                    AppData.setServiceType(0);

                    PlayCtrlPacket packet = new PlayCtrlPacket();
                    PlayCtrlData data = new PlayCtrlData(url);
                    // The URL is packed with packWithFlag and false, not the plain pack the other
                    // play commands use.
                    if (packet.packWithFlag(data, false) == 0) {
                        client.enqueueCommand((byte) 3, packet.data);

                        // The timeout is cancelled once the URL command is queued.
                        client.cancelTimeout();
                    }
                }
            } else {
                AirkanLog.logError("AirkanCliThd", "handle does not match.");
            }

            return 0;
        }

        @Override
        public int pause(int handle) throws RemoteException {

            AirkanClientThread client = thread;

            int sessionId = AppData.getSessionId();
            if (sessionId <= 0 || sessionId == handle) {
                if (2 != client.session.state) {
                    AirkanLog.logError("AirkanCliThd", "not in working state, auth first");
                } else {

                    PlayCtrlPacket packet = new PlayCtrlPacket();

                    // Pause, resume and seek differ only in sub-command (3, 4, 5). Only seek
                    // carries data: the target position in milliseconds.
                    if (packet.pack(null, (byte) 3) == 0) {
                        client.enqueueCommand((byte) 3, packet.data);

                    }
                }
            } else {
                AirkanLog.logError("AirkanCliThd", "handle does not match.");
            }

            return 0;

        }

        @Override
        public int resume(int handle) throws RemoteException {

            AirkanClientThread client = thread;

            int sessionId = AppData.getSessionId();
            if (sessionId <= 0 || sessionId == handle) {
                if (2 != client.session.state) {
                    AirkanLog.logError("AirkanCliThd", "not in working state, auth first");
                } else {

                    PlayCtrlPacket packet = new PlayCtrlPacket();

                    if (packet.pack(null, (byte) 4) == 0) {
                        client.enqueueCommand((byte) 3, packet.data);

                    }
                }
            } else {
                AirkanLog.logError("AirkanCliThd", "handle does not match.");
            }

            return 0;
        }

        @Override
        public int seekTo(int handle, int msec) throws RemoteException {

            AirkanClientThread client = thread;

            int sessionId = AppData.getSessionId();
            if (sessionId <= 0 || sessionId == handle) {
                if (2 != client.session.state) {
                    AirkanLog.logError("AirkanCliThd", "not in working state, auth first");
                } else {

                    PlayCtrlPacket packet = new PlayCtrlPacket();
                    PlayCtrlData data = new PlayCtrlData(msec);
                    if (packet.pack(data, (byte) 5) == 0) {
                        client.enqueueCommand((byte) 3, packet.data);

                    }
                }
            } else {
                AirkanLog.logError("AirkanCliThd", "handle does not match.");
            }

            return 0;
        }

        @Override
        public int queryVideo(int handle, ParcelQueryData query) throws RemoteException {
            new StringBuilder("query enter, len[").append(query.sortBy).append("] pos[").append(query.order)
                    .append("] title[").append(query.filter).append("] url[").append(query.category).append("]");
            AirkanClientThread client = thread;
            new StringBuilder("to query: len[").append(query.sortBy).append("] pos[").append(query.order)
                    .append("] url[").append(query.category).append("] title[").append(query.filter).append("]");

            int sessionId = AppData.getSessionId();
            if (sessionId <= 0 || sessionId == handle) {
                if (2 != client.session.state) {
                    AirkanLog.logError("AirkanCliThd", "not in working state, auth first");
                } else {

                    PlayCtrlPacket packet = new PlayCtrlPacket();
                    // The whole query parcel goes into the packet data and is sent as sub-command
                    // 7.
                    PlayCtrlData data = new PlayCtrlData(query);
                    if (packet.pack(data, (byte) 7) == 0) {
                        client.enqueueCommand((byte) 3, packet.data);

                    }
                }
            } else {
                AirkanLog.logError("AirkanCliThd", "handle does not match.");
            }

            return 0;
        }

        @Override
        public int setOrientation(int handle, byte drection) throws RemoteException {

            AirkanClientThread client = thread;

            int sessionId = AppData.getSessionId();
            if (sessionId <= 0 || sessionId == handle) {
                if (2 != client.session.state) {
                    AirkanLog.logError("AirkanCliThd", "not in working state, auth first");
                } else {

                    PlayCtrlPacket packet = new PlayCtrlPacket();
                    PlayCtrlData data = new PlayCtrlData();
                    // The byte is written through encodeStatusCode. setMode and setScale write
                    // theirs through other encoders, with sub-commands 13 and 14.
                    data.encodeStatusCode(drection);
                    if (packet.pack(data, (byte) 12) == 0) {
                        client.enqueueCommand((byte) 3, packet.data);

                    }
                }
            } else {
                AirkanLog.logError("AirkanCliThd", "handle does not match.");
            }

            return 0;
        }

        @Override
        public int setMode(int handle, byte mode) throws RemoteException {

            AirkanClientThread client = thread;

            int sessionId = AppData.getSessionId();
            if (sessionId <= 0 || sessionId == handle) {
                if (2 != client.session.state) {
                    AirkanLog.logError("AirkanCliThd", "not in working state, auth first");
                } else {

                    PlayCtrlPacket packet = new PlayCtrlPacket();
                    PlayCtrlData data = new PlayCtrlData();
                    data.encodeUrlFlag(mode);
                    if (packet.pack(data, (byte) 13) == 0) {
                        client.enqueueCommand((byte) 3, packet.data);

                    }
                }
            } else {
                AirkanLog.logError("AirkanCliThd", "handle does not match.");
            }

            return 0;
        }

        @Override
        public int setScale(int handle, byte scale) throws RemoteException {

            AirkanClientThread client = thread;

            int sessionId = AppData.getSessionId();
            if (sessionId <= 0 || sessionId == handle) {
                if (2 != client.session.state) {
                    AirkanLog.logError("AirkanCliThd", "not in working state, auth first");
                } else {

                    PlayCtrlPacket packet = new PlayCtrlPacket();
                    PlayCtrlData data = new PlayCtrlData();
                    data.encodeMode(scale);
                    if (packet.pack(data, (byte) 14) == 0) {
                        client.enqueueCommand((byte) 3, packet.data);

                    }
                }
            } else {
                AirkanLog.logError("AirkanCliThd", "handle does not match.");
            }

            return 0;
        }

        /* photo start ************************************************************/
        @Override
        public void registerPhotoCallback(IPhotoServiceCallback cb)
                throws RemoteException {
            AirkanClientThread client = thread;
            // Stored on the client thread and replaced by the next registration. stop clears it.
            client.setPhotoCallback(cb);

        }

        @Override
        public int setDisplayName(int handle, String inputName)
                throws RemoteException {
            // As in setMediaUrl, the Wi-Fi lock is taken before any check, so it is held even if
            // the name is rejected.
            AirkanClientService.acquireWifiLock();
            AirkanClientThread client = thread;

            int sessionId = AppData.getSessionId();
            if (sessionId <= 0 || sessionId == handle) {
                if (2 != client.session.state) {
                    AirkanLog.logError("AirkanCliThd", "not in working state, auth first");
                } else {

                    AppData.setServiceType(1);

                    PhotoControlPacket packet = new PhotoControlPacket();
                    // The name is sent with the flag true as photo sub-command 1. This is the one
                    // photo path that logs when building the packet fails.
                    PhotoCtrlData data = new PhotoCtrlData(inputName, true);
                    if (packet.buildPacket(data,
                            (byte) 1) == 0) {
                        client.enqueueCommand((byte) 9, packet.data);
                        client.cancelTimeout();
                    } else {
                        AirkanLog.logError("AirkanCliThd", "make photo request failed");
                    }
                }
            } else {
                AirkanLog.logError("AirkanCliThd", "handle does not match.");
            }

            return 0;

        }

        @Override
        public int queryPhotos(int handle, ParcelPhotoQueryData query)
                throws RemoteException {

            AirkanClientThread client = thread;

            int sessionId = AppData.getSessionId();
            if (sessionId <= 0 || sessionId == handle) {
                if (2 != client.session.state) {
                    AirkanLog.logError("AirkanCliThd", "not in working state, auth first");
                } else {

                    AppData.setServiceType(1);

                    new StringBuilder("to query: show [")
                            .append(query.sortType).append("] check availability [")
                            .append(query.orderType).append("]");
                    List<String> infoQuery = new ArrayList<>();
                    PhotoControlPacket packet = new PhotoControlPacket();
                    // getServiceState is set by resetState during onCreate, so after creation it
                    // is a fresh ProtocolVersion rather than null.
                    int version = AirkanClientService.getServiceState().versionNumber;
                    // A new empty list goes in with the query and version, so the packet is built
                    // from the query fields alone.
                    PhotoCtrlData data = new PhotoCtrlData(query, infoQuery, version);
                    if (packet.buildPacket(data, (byte) 7) == 0) {
                        client.enqueueCommand((byte) 9, packet.data);
                    }
                }
            } else {
                AirkanLog.logError("AirkanCliThd", "handle does not match.");
            }


            return 0;
        }

        @Override
        public int showPhotos(int handle, ParcelPhotoInfo[] showList)
                throws RemoteException {

            AirkanClientThread client = thread;

            int sessionId = AppData.getSessionId();
            if (sessionId <= 0 || sessionId == handle) {
                if (2 != client.session.state) {
                    AirkanLog.logError("AirkanCliThd", "not in working state, auth first");
                } else {

                    PhotoControlPacket packet = new PhotoControlPacket();
                    PhotoCtrlData data = new PhotoCtrlData(showList);
                    // The photo list to show is packed as sub-command 3.
                    if (packet.buildPacket(data, (byte) 3) == 0) {
                        client.enqueueCommand((byte) 9, packet.data);

                    }
                }
            } else {
                AirkanLog.logError("AirkanCliThd", "handle does not match.");
            }


            return 0;
        }

        @Override
        public int configureSlideshow(int handle, boolean isRandom,
                                      int slideType, int slideRate, boolean isRepeat)
                throws RemoteException {
            AirkanClientThread client = thread;
            // The int-to-short casts keep only the low 16 bits. Example: a slideRate of 70000
            // becomes 4464, because 70000 - 65536 = 4464.
            short slideTypeS = (short) slideType;
            short slideRateS = (short) slideRate;

            int sessionId = AppData.getSessionId();
            if (sessionId <= 0 || sessionId == handle) {
                if (2 != client.session.state) {
                    AirkanLog.logError("AirkanCliThd", "not in working state, auth first");
                } else {

                    AppData.setServiceType(1);

                    // The two flags map in opposite orders: random true is 2 and false is 1, while
                    // repeat true is 1 and false is 2. Example: random and repeat both true gives
                    // the values 2 and 1.
                    int random = isRandom ? 2 : 1;
                    int repeat = isRepeat ? 1 : 2;

                    PhotoControlPacket packet = new PhotoControlPacket();
                    PhotoCtrlData data = new PhotoCtrlData(
                            (short) random, slideTypeS, slideRateS, (short) repeat);
                    if (packet.buildPacket(data,
                            (byte) 4) == 0) {
                        client.enqueueCommand((byte) 9, packet.data);

                    }
                }
            } else {
                AirkanLog.logError("AirkanCliThd", "handle does not match.");
            }


            return 0;
        }

        @Override
        public int setLooping(int handle, boolean isRepeat, int indexfrom)
                throws RemoteException {
            AirkanClientThread client = thread;

            int sessionId = AppData.getSessionId();
            if (sessionId <= 0 || sessionId == handle) {
                if (2 != client.session.state) {
                    AirkanLog.logError("AirkanCliThd", "not in working state, auth first");
                } else {

                    AppData.setServiceType(1);

                    PhotoControlPacket packet = new PhotoControlPacket();
                    // The repeat flag and the start index are sent as photo sub-command 5.
                    PhotoCtrlData data = new PhotoCtrlData(isRepeat, indexfrom);
                    if (packet.buildPacket(data,
                            (byte) 5) == 0) {
                        client.enqueueCommand((byte) 9, packet.data);

                    }
                }
            } else {
                AirkanLog.logError("AirkanCliThd", "handle does not match.");
            }


            return 0;
        }

        @Override
        public int adjustPhotoPixels(int id, int playing, int[] filter, float dimens)
                throws RemoteException {
            AirkanClientThread checkHandle = thread;
            // Handed straight to the thread, with no handle or state check here.
            checkHandle.syncPhotoView(id, playing, filter, dimens);
            return 0;
        }

        @Override
        public int pushVideo(int handle, ParcelVideoBasicInfo basicInfo,
                             List<ParcelVideoURL> vAddr, ParcelEvlerioVideoInfo evlerioVInfo)
                throws RemoteException {
            // Takes the Wi-Fi lock, then hands the video to the thread with false. updateVideo
            // does the same with true, so the two differ only in that flag.
            AirkanClientService.acquireWifiLock();
            AirkanClientThread checkHandle = thread;
            checkHandle.playVideo(handle, basicInfo, vAddr, evlerioVInfo, false);
            return 0;
        }

        @Override
        public void registerVideoCallback(IVideoServiceCallback cb) throws RemoteException {
            AirkanClientThread client = thread;
            client.setVideoCallback(cb);

            // a player that takes the callback while the session is ready (the remote, back from My videos) is told
            // the session's id, as notifyConnected told the one registered then: its seek and pause carry it
            if (AirkanClientThread.ServiceState.STATE_READY == client.session.state) {
                cb.onStatus(AppData.getSessionId(), 0);
            }
        }

        @Override
        public void unregisterVideoCallback(IVideoServiceCallback cb) throws RemoteException {
            AirkanClientThread client = thread;
            // Removes only the callback passed in, so a stale unregister does not clear one that
            // was registered later.
            client.clearVideoCallback(cb);

        }

        @Override
        public int updateVideo(int handle, ParcelVideoBasicInfo basicInfo,
                               List<ParcelVideoURL> vAddr, ParcelEvlerioVideoInfo evlerioVInfo)
                throws RemoteException {
            AirkanClientService.acquireWifiLock();
            AirkanClientThread checkHandle = thread;
            checkHandle.playVideo(handle, basicInfo, vAddr, evlerioVInfo, true);
            return 0;
        }

        @Override
        public int requestPairing(String from) throws RemoteException {
            AirkanClientThread client = thread;

            // Pairing skips the handle check and looks only at the session state. from.getBytes()
            // uses the default charset, which is UTF-8 on Android.
            if (2 != client.session.state) {
                AirkanLog.logError("AirkanCliThd", "not in working state, auth first");
            } else {

                AppData.setServiceType(1);

                PhotoControlPacket packet = new PhotoControlPacket();
                PhotoCtrlData data = new PhotoCtrlData(from.getBytes());
                if (packet.buildPacket(data,
                        (byte) 13) == 0) {
                    client.enqueueCommand((byte) 9, packet.data);

                }
            }
            return 0;
        }

        @Override
        public int cancelPairing(String from) throws RemoteException {

            AirkanClientThread client = thread;

            if (2 != client.session.state) {
                AirkanLog.logError("AirkanCliThd", "not in working state, auth first");
            } else {

                AppData.setServiceType(1);

                PhotoControlPacket packet = new PhotoControlPacket();
                // Built exactly as in requestPairing, except for sub-command 14.
                PhotoCtrlData data = new PhotoCtrlData(from.getBytes());
                if (packet.buildPacket(data,
                        (byte) 14) == 0) {
                    client.enqueueCommand((byte) 9, packet.data);


                }
            }

            return 0;
        }

        @Override
        public int setZoom(int handle, int zoom, boolean smoothly, float ratio)
                throws RemoteException {
            AirkanClientThread client = thread;

            int sessionId = AppData.getSessionId();
            if (sessionId <= 0 || sessionId == handle) {
                if (2 != client.session.state) {
                    AirkanLog.logError("AirkanCliThd", "not in working state, auth first");
                } else {

                    AppData.setServiceType(1);

                    PhotoControlPacket packet = new PhotoControlPacket();
                    // The zoom level, smoothing flag and ratio go out together as photo
                    // sub-command 12.
                    PhotoCtrlData data = new PhotoCtrlData(zoom, smoothly, ratio);
                    if (packet.buildPacket(data,
                            (byte) 12) == 0) {
                        client.enqueueCommand((byte) 9, packet.data);

                    }
                }
            } else {
                AirkanLog.logError("AirkanCliThd", "handle does not match.");
            }


            return 0;
        }
    }
}
