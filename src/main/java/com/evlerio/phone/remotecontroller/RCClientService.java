/*
 * Android bound service that finds remote-controllable devices on the local network and forwards
 * input, playback and query commands to the one a client selects. Devices come from mDNS results
 * of a bound listener service (dnsCallback into addService and removeService) and from a sweep of
 * the local /24 subnet that feeds scanCallback into addAdbDevice. Both land in the static
 * deviceRegistry. Wake-on-LAN updates are only relayed and never stored. Every change is reported
 * to the single registered IDeviceServiceCallback by posting to the main-thread Handler, which
 * then calls it under callbackLock. Client calls arrive through RCServiceImpl, which either queues
 * packets on RemoteControlClientThread after a session and state check, or, in adb mode, hands key
 * events to AdbCommandThread. onCreate must run resetState before any binder call: it starts both
 * worker threads and sets running, and onDestroy clears running to stop the wake loops.
 */
package com.evlerio.phone.remotecontroller;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.MdnsExtraData;
import com.evlerio.airkan.common.ProtocolVersion;
import com.evlerio.airkan.common.ServiceEntry;
import com.evlerio.airkan.common.ServiceRegistry;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.ParcelService;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.airkan.protocol.PlayCtrlData;
import com.evlerio.airkan.protocol.RpControlData;
import com.evlerio.mdnssd.listener.aidl.IListenService;
import com.evlerio.mdnssd.listener.aidl.IServiceDNSCallback;
import com.evlerio.network.NetworkUtils;
import com.evlerio.phone.remotecontroller.adb.AdbCommandThread;
import com.evlerio.phone.remotecontroller.adb.AdbDeviceScanner;
import com.evlerio.phone.remotecontroller.adb.AdbDeviceScanner.DeviceFoundListener;
import com.evlerio.remotecontroller.packet.KeyEventData;
import com.evlerio.remotecontroller.packet.MiracastCtrlData;
import com.evlerio.remotecontroller.packet.MiracastCtrlPacket;
import com.evlerio.remotecontroller.packet.PlayCtrlPacket;
import com.evlerio.remotecontroller.packet.RCInputCtrlData;
import com.evlerio.remotecontroller.packet.RCInputCtrlPacket;
import com.evlerio.remotecontroller.packet.RPControlPacket;
import com.evlerio.remotecontroller.packet.SendKeyPacket;
import com.evlerio.remotecontroller.packet.SendTouchPacket;
import com.evlerio.remotecontroller.packet.TouchDataPacket;
import com.evlerio.remotecontroller.phone.aidl.IDeviceServiceCallback;
import com.evlerio.remotecontroller.phone.aidl.IRCClientService;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RCClientService
    extends Service
{
    private final static String TAG = "RCClientService";
    /**
     * The only entry ever put into serviceTypes, so it is the one mDNS type the listener is asked
     * to watch.
     */
    private final static String MDNS_SERVICE_TYPE = "_rc._tcp.local.";

    //SDP
    private static final String TV_ASSISTANT_SERVICE_NAME = "evlerio.mdnssd.listener.aidl.IListenService.tvassistant";
    /**
     * Together with TV_ASSISTANT_SERVICE_NAME, this is the action onBind picks for binding the
     * listener service in this package. The tvassistant action is used when the incoming intent's
     * text contains that word.
     */
    private static final String LISTEN_SERVICE_NAME = "evlerio.mdnssd.listener.aidl.IListenService";

    /**
     * Static, so the device list outlives any one service instance; onCreate clears it, and adds
     * and removes happen in the synchronized methods below or in removeAllDevices.
     */
    public static ServiceRegistry deviceRegistry = new ServiceRegistry();

    /**
     * Fixed version returned by getProtocolVersion and logged by onCreate; separate from protocol,
     * which resetState sets to a default ProtocolVersion.
     */
    private static final ProtocolVersion PROTOCOL_VERSION =
        new ProtocolVersion(16777216, "Remote Controller Protocol Version 1.0");

    /**
     * Proxy to the bound mDNS listener; set in onServiceConnected, cleared by resetState,
     * unregisterAll and onServiceDisconnected, and checked for null before each use here.
     */
    static IListenService listenService = null;

    private static List<String> serviceTypes = new ArrayList<String>();

    //callback for sending added/removed devices to activity.
    private static boolean callbackRegistered = false;
    /**
     * Single receiver of device notifications; replaced by registerDeviceCallback and cleared by
     * disconnect, resetState, or any notify method that gets a DeadObjectException.
     */
    private static IDeviceServiceCallback deviceCallback = null;
    /**
     * Zero-length array used only as a monitor object for deviceCallback.
     */
    private static byte[] callbackLock = new byte[0];

    /**
     * Chosen in onBind and read by bindListenService, including the rebind issued from
     * onServiceDisconnected.
     */
    private String bindAction;
    /**
     * Result of the last bindService call; unbindService is only called while it is true.
     */
    private static boolean serviceBound = false;

    private static ProtocolVersion protocol = null;

    /**
     * Set true in resetState and false at the start of onDestroy; the wake-on-LAN send loops test
     * it on every pass, so they stop once the service is destroyed.
     */
    static volatile AtomicBoolean running = new AtomicBoolean(false);

    private final int listenPort = 5555;

    public static ProtocolVersion getProtocolVersion()
    {
        return PROTOCOL_VERSION;
    }

    private static void setProtocol(ProtocolVersion version)
    {
        protocol = version;
    }

    //adb key event mode flag
    private volatile static AtomicBoolean adbMode = new AtomicBoolean(false);
    /**
     * When true, onBind, getDeviceList and getState each start a subnet scan.
     */
    private static boolean autoScan = false;
    /**
     * Constructed with the service object, which Android creates on the main thread, so every
     * posted notification and the listener registration run there.
     */
    private Handler mainHandler = new Handler();

    /**
     * Copy of the last endpoint reported by scanCallback; these five fields are overwritten on
     * each find.
     */
    String adbHost;
    int adbPort;
    String adbType;
    String adbName;
    String adbMac;

    /** Where the magic packets go: the LAN's broadcast address; a test points it at this machine. */
    static String wakeAddress = "255.255.255.255";

    /**
     * Runs on a new thread. It builds a magic packet for mac and sends it to wakeAddress on UDP
     * port 40000 in bursts. It stops early once isAdbReachable(ip) succeeds.
     */
    private void wakeOnLan(final String ip, final String mac)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                //parse mac address as string
                String[] macItems = mac.split(":");
                byte[] byteMac = new byte[6];
                // Each colon-separated item is read as hex, so "1A" becomes 26. An item that fails
                // to parse is logged and stored as 0. A MAC with fewer than six items leaves the
                // trailing bytes at 0.
                for (int i = 0; i < macItems.length; i++) {
                    int value = 0;
                    try {
                        value = Integer.parseInt(macItems[i], 16);
                    } catch (Exception e) {
                        AirkanLog.logError(TAG, "Exception: " + e.toString());
                    }
                    byteMac[i] = (byte) value;
                }

                //pack magic packet
                byte[] packet = new byte[17 * 6];
                // The 102-byte packet (17 blocks of 6) starts with six 0xFF bytes; the next loop
                // fills blocks 1 through 16 with the MAC, the usual magic-packet layout.
                for (int i = 0; i < 6; i++) {
                    packet[i] |= 0xFF;
                }
                for (int i = 1; i <= 16; i++) {
                    System.arraycopy(byteMac, 0, packet, i * 6, 6);
                }

                InetAddress broadcastAddr = null;
                try {
                    broadcastAddr = InetAddress.getByName(wakeAddress);
                } catch (Exception e) {
                    AirkanLog.logError(TAG, "Exception: " + e.toString());
                }
                DatagramPacket datagramPacket = new DatagramPacket(packet, packet.length, broadcastAddr, 40000);
                // A socket that cannot be opened leaves magicSocket null, which makes the outer
                // loop below run zero times.
                DatagramSocket magicSocket = null;
                try {
                    magicSocket = new DatagramSocket();
                } catch (Exception e) {
                    AirkanLog.logError(TAG, "Exception: " + e.toString());
                    e.printStackTrace();
                }

                // Up to 20 rounds of 5 sends 100 ms apart: at most 100 packets over about 10
                // seconds, plus up to roughly half a second per reachability check. A successful
                // check after any round ends the loop, and clearing running stops both loops.
                for (int i = 0; running.get() && null != magicSocket && i < 20; i++) {
                    //send packet
                    for (int j = 0; running.get() && j < 5; j++) {
                        try {
                            magicSocket.send(datagramPacket);
                        } catch (Exception e) {
                            AirkanLog.logError(TAG, "Exception: " + e.toString());
                            e.printStackTrace();
                        }
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            AirkanLog.logError(TAG, "Exception: " + e.toString());
                        }
                    }

                    if (isAdbReachable(ip)) {
                        break;
                    }
                }
                // Closed however the loop ended: reachability, running cleared, or all 20 rounds
                // done.
                if (null != magicSocket) {
                    magicSocket.close();
                }
            }
        }).start();
    }

    /**
     * Registers a host found by the subnet scan unless the registry already holds an entry at that
     * address, then posts notifyDeviceAdded. Synchronized on the service, so it cannot interleave
     * with the other registry-changing methods.
     */
    private synchronized void addAdbDevice(String deviceIp, String devicesName, String type, String displayName, String mac)
    {
        if (null == deviceIp) {
            return;
        }

        // A null or empty name falls back to the IP, so the client always has a label to show.
        String name = devicesName;
        if (null != name && !name.isEmpty()) {
        } else {
            name = deviceIp;
        }

        ServiceEntry entry = new ServiceEntry(deviceIp.split(","), name, type, displayName, mac);
        entry.type = "_adb._airkan.";

        // Any existing entry at this address, adb or not, suppresses the add. The reverse case
        // differs: addService replaces an adb entry at the same address with the mDNS one.
        ServiceEntry prev = deviceRegistry.findByAddress(entry);
        if (null != prev) {
            if ("_adb._airkan.".equalsIgnoreCase(prev.type)) {
                // device already known at this address, keep it
            }
        } else {
            deviceRegistry.addService(entry);

            // lastAddress() is the address the client sees; the extra-data slot is null because
            // scanned hosts carry no mDNS text.
            final ParcelDeviceData deviceData = new ParcelDeviceData(entry.name, entry.type,
                    entry.lastAddress(), null, mac);
            new StringBuilder("adb device add, name:").append(entry.name).append(" type:").append(entry.type)
                    .append(" mac: ").append(mac);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDeviceAdded(deviceData);
                }

            });
        }
    }

    /**
     * When the listener is bound, calls fillServices on a throwaway list; getDeviceList calls this
     * after copying the registry. Any exception, including a dead binder, is logged and ignored.
     */
    public static void refreshServices()
    {
        if (null != listenService) {
            try {
                ArrayList<ParcelService> services = new ArrayList<ParcelService>();
                listenService.fillServices(services);
            } catch (Exception e) {
                AirkanLog.logError(TAG, "refresh SDP service send error.");
                e.printStackTrace();
            }
        }
    }

    //SDP service remove
    private synchronized void removeService(ParcelService parcelService) throws RemoteException
    {
        ServiceEntry removed = new ServiceEntry(parcelService);

        ServiceEntry prev = null;
        if (null == removed.addresses ||
            removed.lastAddress().equalsIgnoreCase("0.0.0.0")) {
            prev = deviceRegistry.findByNameAndType(parcelService.name, parcelService.host);
            if (null == prev) {
                AirkanLog.logWarning(TAG, "can not find the service by name");
                return;
            }
        } else {
            prev = deviceRegistry.findByIpHash(removed);
            if (null == prev) {
                AirkanLog.logWarning(TAG, "can not find the service");
                return;
            }
        }

        // The stored entry's extra data is parsed, not the incoming parcel's, so the client
        // receives the same fields it got when the device was added.
        MdnsExtraData extra = new MdnsExtraData();
        extra.parseExtraData(prev.extraData);

        ParcelDeviceData deviceData = new ParcelDeviceData(prev.name, prev.type,
                prev.lastAddress(), prev.extraData, extra.platformId, extra.macAddress, extra.remoteId);
        new StringBuilder("device remove, name:").append(prev.name).append(" type:").append(prev.type);


        // Same field mapping as addService and addWolDevice; keep all three in step if
        // MdnsExtraData changes.
        deviceData.region = extra.apMac;
        deviceData.capabilities = extra.operator;
        deviceData.volumeLevel = extra.wolMode;
        deviceData.hostName = extra.miVersion;
        deviceData.macAddress = extra.amacAddress;
        deviceData.appVersion = extra.protocolVersion;
        deviceData.flags = extra.voiceVersion;
        // Dropped from the registry now; the client hears of it later, when the main thread runs
        // the posted notification.
        deviceRegistry.removeService(prev);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDeviceRemoved(deviceData);
            }
        });
    }


    /**
     * Probes TCP port 6088 on ip with a non-blocking connect, polling finishConnect up to 10 times
     * with 50 ms sleeps, so it gives up after about half a second.
     */
    private static boolean isAdbReachable(final String ip)
    {
        boolean ret = false;
        SocketChannel channel = null;
        try {
            channel = SocketChannel.open();
            channel.configureBlocking(false);
            channel.connect(new InetSocketAddress(ip, 6088));

            // Success on the first poll leaves attempts at 0 and returns true; if every poll
            // fails, attempts ends at 10 and the result is false. The count is tested before
            // polling again, so a connection that completes during the tenth sleep still counts as
            // unreachable.
            int attempts = 0;
            while (attempts < 10 && !channel.finishConnect()) {
                attempts++;
                Thread.sleep(50);
            }

            if (attempts != 10) {
                ret = true;
            }
        } catch (Exception e) {
            // A refused connection makes finishConnect throw, which lands here with the result
            // still false.
            AirkanLog.logError(TAG, "Exception: " + e.toString());
            e.printStackTrace();
        } finally {
            // The channel is only a probe, so it is closed in every outcome.
            if (null != channel) {
                try {
                    channel.close();
                } catch (IOException e) {
                    AirkanLog.logError(TAG, "Exception: " + e.toString());
                }
            }
        }
        return ret;
    }


    /**
     * Relays an onServiceUpdated result to the client as onDeviceUpdated; the registry is not
     * touched.
     */
    private synchronized void addWolDevice(ParcelService parcelService) throws RemoteException
    {
        //parse mac + platform
        MdnsExtraData extra = new MdnsExtraData();
        extra.parseExtraData(parcelService.description);

        // The parcel's host fills the type slot and getLastHop() the address slot.
        final ParcelDeviceData deviceData = new ParcelDeviceData(parcelService.name, parcelService.host,
                parcelService.getLastHop(), parcelService.description, extra.platformId, extra.macAddress, extra.remoteId
        );
        new StringBuilder("WOL device added, name: ").append(parcelService.name).append(" type: ")
                .append(parcelService.host);

        deviceData.region = extra.apMac;
        deviceData.capabilities = extra.operator;
        deviceData.volumeLevel = extra.wolMode;
        deviceData.hostName = extra.miVersion;
        deviceData.macAddress = extra.amacAddress;
        deviceData.appVersion = extra.protocolVersion;
        deviceData.flags = extra.voiceVersion;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyWolDeviceAdded(deviceData);
            }
        });

    }

    /**
     * Counterpart for onServiceLost, sent as onDeviceStateChanged. Unlike addWolDevice, it copies
     * only the fields the constructor takes.
     */
    private synchronized void removeWolDevice(ParcelService parcelService) throws RemoteException
    {
        //parse mac + platform
        MdnsExtraData extra = new MdnsExtraData();
        extra.parseExtraData(parcelService.description);

        final ParcelDeviceData deviceData = new ParcelDeviceData(parcelService.name, parcelService.host,
                parcelService.getLastHop(), parcelService.description, extra.platformId, extra.macAddress, extra.remoteId
        );
        new StringBuilder("WOL device remove, name: ").append(parcelService.name).append(" type: ")
                .append(parcelService.host);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyWolDeviceRemoved(deviceData);
            }
        });

    }


    /**
     * Runs on the main thread via mainHandler. A DeadObjectException means the client process is
     * gone, so the callback is dropped and later notifications only log a warning until
     * registerDeviceCallback supplies a new one. Other failures keep the callback.
     */
    private static void notifyDeviceAdded(ParcelDeviceData deviceData)
    {
        synchronized (callbackLock) {
            if (deviceCallback != null) {
                try {
                    deviceCallback.onDeviceAdded(deviceData);
                } catch (DeadObjectException e) {
                    AirkanLog.logWarning(TAG, "sIDeviceCallbackinService dead:" + e.toString());
                    deviceCallback = null;
                } catch (Exception e) {
                    AirkanLog.logError(TAG, "inform activity on device add failed." + e.toString());
                    e.printStackTrace();
                }
            } else {
                AirkanLog.logWarning(TAG, "no callback for service from activity.");
            }
        }
    }

    /**
     * Same handling as notifyDeviceAdded, calling onDeviceRemoved.
     */
    private static void notifyDeviceRemoved(ParcelDeviceData deviceData)
    {
        synchronized (callbackLock) {
            if (deviceCallback != null) {
                try {
                    deviceCallback.onDeviceRemoved(deviceData);
                } catch (DeadObjectException e) {
                    AirkanLog.logWarning(TAG, "sIDeviceCallbackinService dead:" + e.toString());
                    deviceCallback = null;
                } catch (Exception e) {
                    AirkanLog.logError(TAG, "inform activity on device remove failed." + e.toString());
                    e.printStackTrace();
                }
            } else {
                AirkanLog.logWarning(TAG, "no callback for service from activity.");
            }
        }
    }

    /**
     * Same handling, reporting wake-on-LAN updates through onDeviceUpdated.
     */
    private static void notifyWolDeviceAdded(ParcelDeviceData deviceData)
    {
        synchronized (callbackLock) {
            if (deviceCallback != null) {
                try {
                    deviceCallback.onDeviceUpdated(deviceData);
                } catch (DeadObjectException e) {
                    AirkanLog.logWarning(TAG, "sIDeviceCallbackinService dead:" + e.toString());
                    deviceCallback = null;
                } catch (Exception e) {
                    AirkanLog.logError(TAG, "inform activity on WOL device add failed." + e.toString());
                    e.printStackTrace();
                }
            } else {
                AirkanLog.logWarning(TAG, "no callback for service from activity.");
            }
        }
    }

    /**
     * Same handling, reporting lost wake-on-LAN devices through onDeviceStateChanged.
     */
    private static void notifyWolDeviceRemoved(ParcelDeviceData deviceData)
    {
        synchronized (callbackLock) {
            if (deviceCallback != null) {
                try {
                    deviceCallback.onDeviceStateChanged(deviceData);
                } catch (DeadObjectException e) {
                    AirkanLog.logWarning(TAG, "sIDeviceCallbackinService dead:" + e.toString());
                    deviceCallback = null;
                } catch (Exception e) {
                    AirkanLog.logError(TAG, "inform activity on WOL device remove failed." + e.toString());
                    e.printStackTrace();
                }
            } else {
                AirkanLog.logWarning(TAG, "no callback for service from activity.");
            }
        }
    }

    private static ProtocolVersion getProtocol()
    {
        return protocol;
    }

    /**
     * Binding to the listener runs on a separate thread, so onBind returns at once; the listener
     * proxy only becomes usable later, in onServiceConnected. Each call returns a new
     * RCServiceImpl.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        // The test is on the intent's toString() text, which includes parts such as its action, so
        // any of them containing "tvassistant" selects the TV assistant action.
        if (intent != null && intent.toString().contains("tvassistant")) {
            bindAction = TV_ASSISTANT_SERVICE_NAME;
        } else {
            bindAction = LISTEN_SERVICE_NAME;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                bindListenService();
            }
        }).start();
        if (autoScan) {
            scanSubnet();
        }
        return new RCServiceImpl();
    }

    @Override
    public void onCreate()
    {
        AirkanLog.setLogLevel(Log.DEBUG);
        AirkanLog.logWarning(TAG, "Remote Controller Protocol version:0x" + Integer.toHexString(PROTOCOL_VERSION.versionNumber) + " desc:" + PROTOCOL_VERSION.versionString);
        AirkanLog.logWarning(TAG, "Remote Controller version: 2012-11-28");
        // resetState starts the worker threads and the receiver before the registry is cleared;
        // both act on static state that may be left over from an earlier instance in the same
        // process.
        resetState();
        deviceRegistry.clear();
        super.onCreate();
    }

    private void resetState()
    {
        // Statics survive a destroyed instance, so each shared field is reset before running is
        // set and the threads start.
        rcThread = null;
        listenService = null;
        callbackRegistered = false;
        deviceCallback = null;
        serviceBound = false;
        serviceTypes.clear();
        serviceTypes.add(MDNS_SERVICE_TYPE);
        RCClientService.setProtocol(new ProtocolVersion());
        // running must be true before anything that loops on it starts; onDestroy clears it first.
        running.set(true);

        // Each start method creates a thread only when its field is null, so a repeated call does
        // not start a duplicate.
        startAdbThread();
        registerWifiReceiver();
        startRcThread();
    }

    private void bindListenService()
    {
        Intent intent = new Intent(bindAction);
        // Restricting the intent to this app's package means the action resolves only to a service
        // in this package.
        intent.setPackage(getPackageName());
        // A false result means nothing was bound, and serviceBound then keeps unbindService from
        // being called on a connection that does not exist.
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Tears down the listener link: unregisters dnsCallback if it was registered, drops the proxy,
     * unbinds, then clears the registry with removal notices.
     */
    private void unregisterAll()
    {
        if (null != listenService) {
            try {
                if (callbackRegistered) {
                    // Must happen before the unbind below, while the proxy can still reach the
                    // listener.
                    listenService.unlistenServices(serviceTypes, dnsCallback);
                    callbackRegistered = false;
                }
                // Only reached when unlistenServices did not throw. On an exception the proxy
                // stays set, but the unbind below still runs.
                listenService = null;
            } catch (Exception e) {
                AirkanLog.logError(TAG, "remove callback error.");
                e.printStackTrace();
            }
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        removeAllDevices();
    }

    /**
     * Rebuilds the registry from the listener's current list. Existing devices are first announced
     * as removed, then each returned service goes through addService, which announces it as added.
     */
    private void queryServices()
    {
        if (null != listenService) {
            try {
                removeAllDevices();
                List<ParcelService> services = new ArrayList<ParcelService>();
                listenService.fillServices(services);
                for (ParcelService ps : services) {
                    addService(ps);
                }
            } catch (Exception e) {
                AirkanLog.logError(TAG, "query service send error.");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // running is cleared first so any wake-on-LAN thread stops looping. The listener is
        // unbound before the worker threads are stopped and joined, and the receiver registered in
        // resetState is removed.
        running.set(false);
        unregisterAll();
        stopRcThread();
        stopAdbThread();
        unregisterReceiver(wifiReceiver);
        AdbDeviceScanner.stop();

        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent)
    {
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning false tells Android not to call onRebind for later binds.
        return false;
    }


    /**
     * Created in startRcThread. The binder methods use it without a null check, so resetState must
     * have run before the first client call.
     */
    private RemoteControlClientThread rcThread = null;
    /**
     * Created in startAdbThread or, if missing, in sendExtendedCommand; the adb-mode paths check
     * it for null.
     */
    private AdbCommandThread adbThread = null;

    private void startRcThread()
    {
        if (null == rcThread) {
            rcThread = new RemoteControlClientThread(this);
            rcThread.start();
        }
    }

    /**
     * Sets the thread's state to 1, asks its looper to quit when a handler exists, then blocks
     * until the thread exits. With a null handler the looper is not asked to stop, and join waits
     * for the thread to end on its own.
     */
    private void stopRcThread()
    {
        if (null != rcThread) {
            rcThread.setState(1);
            if (null == rcThread.handler) {
                AirkanLog.logWarning("RCClientThread", "handler is null");
            } else {
                Handler eventHandler = rcThread.handler;
                rcThread.stopLooper();
            }
            try {
                rcThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static void noop() {}

    //register callback for mdns SDP service
    private boolean registerCallback()
    {
        // Returns true only when the listener is bound and listenServices did not throw
        // RemoteException. The result goes into callbackRegistered so unregisterAll knows whether
        // to unlisten.
        try {
            if (null != listenService) {
                listenService.listenServices(serviceTypes, dnsCallback);
            } else {
                AirkanLog.logWarning(TAG, "Register CB failed.");
                return false;
            }

            return true;
        } catch (RemoteException e) {
            AirkanLog.logError(TAG, "Register callback error: " + e.toString());
            e.printStackTrace();
        }
        return false;
    }

    private void startAdbThread()
    {
        if (null == adbThread) {
            adbThread = new AdbCommandThread();
            adbThread.start();
        }
    }

    private void stopAdbThread()
    {
        if (null != adbThread) {
            // The quit runs on the adb thread's own handler; join waits for it to finish.
            adbThread.quitLooper();
            try {
                adbThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops adb devices when Wi-Fi cannot be used: when it is enabled but not connected, or when
     * it is off and the broadcast is not an AP state change. An AP change while Wi-Fi is off only
     * logs when the AP comes up, and a connected Wi-Fi leaves everything as is.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            //remove adb devices when wifi is not connected
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            // With no WifiManager, the broadcast is ignored apart from the warning.
            if (null == wifiManager) {
                AirkanLog.logWarning(TAG, "wifi manager is not ready, reinit service");
            } else if (WifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState()) {
                ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (null == connManager) {
                    AirkanLog.logWarning(TAG, "connectivity manager is not ready, reinit service");
                } else {
                    NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // A null NetworkInfo counts as disconnected.
                    if (null == networkInfo || !networkInfo.isConnected()) {
                        AirkanLog.logWarning(TAG, "network disconnected, remove all services");
                        removeAdbDevices();
                    }
                }
            } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                // 13: access point enabled, 14: access point failed
                int apWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 14);
                if (13 == apWifiState) {
                    AirkanLog.logWarning(TAG, " WIFI AP is enabled.");
                }
            } else {
                // Reached when Wi-Fi is not enabled and the broadcast is a network-state change.
                removeAdbDevices();
            }
        }
    };

    private void registerWifiReceiver()
    {
        //add intent filter
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // Registered in resetState and unregistered in onDestroy, so the two must stay paired.
        registerReceiver(wifiReceiver, filter);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // Stores the proxy right away so other code can see it; registration and the first
            // query are posted to run after this callback returns.
            listenService = IListenService.Stub.asInterface(service);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Registration comes before the query, so devices announced while the list is
                    // being fetched are still seen; a device reported by both paths is dropped the
                    // second time by addService's findMatching check.
                    callbackRegistered = registerCallback();
                    queryServices();
                }
            });
        }

        public void onServiceDisconnected(ComponentName className)
        {
            // The listener died. The stale binding is released, and a new bind is issued at once
            // with the last bindAction; once the listener runs again, onServiceConnected registers
            // and queries anew.
            listenService = null;

            if (serviceBound) {
                unbindService(serviceConnection);
                serviceBound = false;
            }

            callbackRegistered = false;
            bindListenService();
        }
    };

    //MDNS device added/removed callback
    private IServiceDNSCallback dnsCallback = new IServiceDNSCallback.Stub() {
        @Override
        public void onServiceFound(ParcelService parcelService) throws RemoteException
        {
            new StringBuilder("service added:").append(parcelService.name);
            // Found services go straight into the registry; onServiceResolved below adds nothing.
            addService(parcelService);
        }

        @Override
        public void onServiceResolved(ParcelService parcelService) throws RemoteException
        {
            new StringBuilder("service added:").append(parcelService.name);
        }

        @Override
        public void onError(String error) throws RemoteException
        {
        }

        @Override
        public void onServiceRemoved(ParcelService parcelService) throws RemoteException
        {
            new StringBuilder("service removed:").append(parcelService.name);
            // An unknown service is harmless here; removeService just logs and returns.
            removeService(parcelService);
        }

        @Override
        public void onServiceUpdated(ParcelService parcelService) throws RemoteException
        {
            // Updated and lost services are treated as wake-on-LAN devices and only relayed to the
            // client.
            addWolDevice(parcelService);
        }

        @Override
        public void onServiceLost(ParcelService parcelService) throws RemoteException
        {
            removeWolDevice(parcelService);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        {
            // Wraps dispatch of incoming binder calls. A RemoteException is printed and the call
            // reported as not handled, while a RuntimeException is logged and rethrown so the
            // binder layer still sees it.
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                AirkanLog.logWarning(TAG, "Unexpected remote exception" + e.toString());
                throw e;
            }
            return false;
        }
    };

    /**
     * Binder API for clients. The session-checked send methods share one gate. A stored session id
     * above zero must equal the caller's, and the client thread's state must be 2, which the log
     * calls the working state. The packet must also build with result 0 before it is queued under
     * its type byte. Apart from sendKeyEvent, these methods return 0 whether or not anything was
     * sent.
     */
    public class RCServiceImpl extends IRCClientService.Stub
    {
        @Override
        public int sendRawEvent(final int sessionId, int device, int key, int status) throws RemoteException
        {
            RemoteControlClientThread rcThread = RCClientService.this.rcThread;
            int savedHandle = SessionInfo.getSessionId();
            // Example: a stored id of 5 rejects a caller passing 7, while a stored id of 0 or less
            // accepts any caller.
            if (savedHandle > 0 && savedHandle != sessionId) {
                AirkanLog.logError("RCClientThread", "Handle does not match.");
            } else if (2 != rcThread.status.state) {
                AirkanLog.logError("RCClientThread", "Not in working state, auth first");
            } else {
                RPControlPacket packet = new RPControlPacket();
                // Queued as type 7; a build result other than 0 drops the event without a log.
                if (0 == packet.buildPacket(new RpControlData(device, key, status))) {
                    RemoteControlClientThread.enqueuePacket((byte) 7, packet.data);
                }
            }

            return 0;
        }

        @Override
        public int sendIntCommand(final int sessionId, int cmd, String extra) throws RemoteException
        {
            RemoteControlClientThread rcThread = RCClientService.this.rcThread;
            int savedHandle = SessionInfo.getSessionId();
            if (savedHandle > 0 && savedHandle != sessionId) {
                AirkanLog.logError("RCClientThread", "Handle does not match.");
            } else if (2 != rcThread.status.state) {
                AirkanLog.logError("RCClientThread", "Not in working state, auth first");
            } else {
                RCInputCtrlPacket packet = new RCInputCtrlPacket();
                // Queued as type 8.
                if (0 == packet.buildPacket(new RCInputCtrlData(cmd, extra))) {
                    RemoteControlClientThread.enqueuePacket((byte) 8, packet.data);
                }
            }

            return 0;
        }


        @Override
        public int sendKeyEvent(final int sessionId, KeyEvent event, String extra) throws RemoteException
        {
            // The only send method with a failure value: -1 for a null event.
            if (null == event) {
                return -1;
            }

            // In adb mode only key-up events are forwarded, and the adb thread's result is
            // returned. A key-down returns 0 with nothing sent, so a press and release yields one
            // command. With no adb thread, nothing is sent.
            if (adbMode.get()) {
                if (null != adbThread && event.getAction() == KeyEvent.ACTION_UP) {
                    return adbThread.sendKeyEvent(event.getKeyCode(), extra);
                }
            } else {
                RemoteControlClientThread rcThread = RCClientService.this.rcThread;
                new StringBuilder("to send key:").append(null == event ? "null" : event.toString())
                        .append(" extra:").append(extra);

                // Otherwise the same session and state gate as the other send methods, queued as
                // type 4.
                int savedHandle = SessionInfo.getSessionId();
                if (savedHandle > 0 && savedHandle != sessionId) {
                    AirkanLog.logError("RCClientThread", "handle does not match.");
                } else if (2 != rcThread.status.state) {
                    AirkanLog.logError("RCClientThread", "not in working state, auth first");
                } else {
                    SendKeyPacket keyPacket = new SendKeyPacket();
                    if (0 == keyPacket.buildPacket(new KeyEventData(event, extra))) {
                        RemoteControlClientThread.enqueuePacket((byte) 4, keyPacket.data);
                    }
                }
            }

            new StringBuilder("called sendKey, adb? ").append(adbMode.get());
            return 0;
        }

        @Override
        public int sendMotionEvent(final int sessionId, MotionEvent event, String ext) throws RemoteException
        {
            RemoteControlClientThread rcThread = RCClientService.this.rcThread;

            int savedHandle = SessionInfo.getSessionId();
            if (savedHandle > 0 && savedHandle != sessionId) {
                AirkanLog.logError("RCClientThread", "handle does not match.");
            } else if (2 != rcThread.status.state) {
                AirkanLog.logError("RCClientThread", "not in working state, auth first");
            } else {
                SendTouchPacket touchPacket = new SendTouchPacket();
                // Uses packTouchMessage rather than buildPacket, with the same rule that 0 means
                // success; queued as type 6.
                if (0 == touchPacket.packTouchMessage(new TouchDataPacket(event, ext))) {
                    RemoteControlClientThread.enqueuePacket((byte) 6, touchPacket.data);
                }
            }

            return 0;
        }

        @Override
        public int sendVideoInfo(final int sessionId, ParcelVideoBasicInfo basicInfo, ParcelEvlerioVideoInfo videoInfo) throws RemoteException
        {
            RemoteControlClientThread rcThread = RCClientService.this.rcThread;

            new StringBuilder("to play:").append(basicInfo.title).append(" url:").append(basicInfo.url);
            int savedHandle = SessionInfo.getSessionId();
            if (savedHandle > 0 && savedHandle != sessionId) {
                AirkanLog.logError("RCClientThread", "handle does not match.");
            } else if (2 != rcThread.status.state) {
                AirkanLog.logError("RCClientThread", "not in working state, auth first");
            } else {
                PlayCtrlPacket packet = new PlayCtrlPacket();
                // Passes the basic and detailed video info with null for the second field, packs
                // it with sub-command 1, and queues the result as type 3.
                PlayCtrlData playCtrlData = new PlayCtrlData(basicInfo, null, videoInfo, false);
                if (0 == packet.packCommand(playCtrlData, (byte) 1)) {
                    RemoteControlClientThread.enqueuePacket((byte) 3, packet.data);
                }
            }

            return 0;
        }

        @Override
        public int sendMessage(String remoteId, String ip) throws RemoteException
        {
            // Passes a null client id to sendCommand.
            return sendCommand(null, remoteId, ip);
        }

        @Override
        public int sendStringIntCommand(String devId, String devAddr, int port, String extInfo) throws
                RemoteException {
            // Passes a null client id to sendExtendedCommand, with port in the category position.
            return sendExtendedCommand(null, devId, devAddr, port, extInfo);
        }

        @Override
        public int sendCommand(String clientId, String remoteId, String ip) throws RemoteException
        {
            RemoteControlClientThread rcThread = RCClientService.this.rcThread;
            // Returns the client thread's result code unchanged.
            return rcThread.connectToService(clientId, remoteId, ip);
        }

        @Override
        public int sendExtendedCommand(String clientId, String remoteId, String ip, int category, String extInfo) throws
            RemoteException {
            deviceRegistry.findByFirstAddress(ip);

            new StringBuilder("connect enter, ip: ").append(ip).append(" type: ").append(extInfo).append(" port: ").append(category);
            // An extInfo equal to the adb type, ignoring case, routes later key events to the adb
            // thread. Anything else routes them back to the protocol thread and hands category on
            // as the last connectToHost argument.
            boolean adb = "_adb._airkan.".equalsIgnoreCase(extInfo);
            if (adb) {
                adbMode.set(true);
                // The adb thread is normally started by resetState; this starts one if the field
                // is empty.
                if (null == adbThread) {
                    adbThread = new AdbCommandThread();
                    adbThread.start();
                }
                adbThread.connect(ip);
            } else {
                adbMode.set(false);
                RemoteControlClientThread rcThread = RCClientService.this.rcThread;
                return rcThread.connectToHost(clientId, remoteId, ip, category);
            }

            // The adb branch always reports 0; the result of connect is not passed back.
            return 0;
        }


        @Override
        public void disconnect() throws RemoteException
        {
            // Only drops the device callback; the protocol connection is left as it is.
            synchronized (callbackLock) {
                deviceCallback = null;
            }
        }

        @Override
        public int getDeviceList(List<ParcelDeviceData> device) throws RemoteException
        {
            // Appends a snapshot of the registry to the caller's list without clearing it first.
            // It then calls refreshServices and, when autoScan is set, starts a scan whose finds
            // reach the client later through the device callback.
            ParcelDeviceData[] dataData = deviceRegistry.toDeviceData();
            for (ParcelDeviceData data : dataData) {
                 String mac = data.deviceId;
                device.add(data);
            }
            refreshServices();

            if (autoScan) {
                scanSubnet();
            }

            return 0;
        }

        @Override
        public void selectDevice(int sessionId) throws RemoteException
        {
            // Tears down whichever link adbMode marks as active.
            if (adbMode.get()) {
                if (null != adbThread) {
                    adbThread.disconnect();
                }
            } else {
                RemoteControlClientThread rcThread = RCClientService.this.rcThread;
                rcThread.requestDisconnect();
            }
        }


        @Override
        public void registerDeviceCallback(final IDeviceServiceCallback callback) throws RemoteException
        {
            // Replaces any earlier callback, so only one client gets device notifications at a
            // time.
            synchronized (callbackLock) {
                deviceCallback = callback;
            }
        }

        @Override
        public void registerServiceCallback(IRCServiceCallback callback) throws RemoteException
        {
            RemoteControlClientThread rcThread = RCClientService.this.rcThread;
            // The same callback goes to both threads, so connection events reach the client in
            // either mode.
            rcThread.setCallback(callback);

            if (null != adbThread) {
                adbThread.setCallback(callback);
            }
        }

        @Override
        public int queryStatus(final int sessionId, int type, String extra) throws RemoteException
        {
            RemoteControlClientThread rcThread = RCClientService.this.rcThread;
            int savedHandle = SessionInfo.getSessionId();
            if (savedHandle > 0 && savedHandle != sessionId) {
                AirkanLog.logError("RCClientThread", "Handle does not match.");
            } else if (2 != rcThread.status.state) {
                AirkanLog.logError("RCClientThread", "Not in working state, auth first");
            } else {
                MiracastCtrlPacket packet = new MiracastCtrlPacket();
                // Queued as type 9.
                if (0 == packet.buildPacket(new MiracastCtrlData(type, extra))) {
                    RemoteControlClientThread.enqueuePacket((byte) 9, packet.data);
                }
            }

            return 0;
        }

        @Override
        public void connect() throws RemoteException
        {
            RemoteControlClientThread rcThread = RCClientService.this.rcThread;
            // Clears the service callbacks on both threads.
            rcThread.clearCallback();

            if (null != adbThread) {
                adbThread.clearCallback();
            }
        }

        //wake on LAN
        @Override
        public void bindDevice(String ip, final String mac) throws RemoteException
        {
            // A null mac cannot be packed, so the wake is refused; ip is only used to detect when
            // the device answers.
            if (null == mac) {
                AirkanLog.logError(TAG, "Using mac is null, wakeup failed!");
                return;
            }
            wakeOnLan(ip, mac);
        }

        @Override
        public int getState() throws RemoteException
        {
            // Always returns 0; its only other effect is the optional scan.
            if (autoScan) {
                scanSubnet();
            }
            return 0;
        }

    }

    public RCClientService() {
    }

    DeviceFoundListener scanCallback = new DeviceFoundListener(){
        @Override
        public void onDeviceFound(String deviceIp, int port, String type,
                                      String devicesName, String mac)
        {
            // Called by AdbDeviceScanner for each host it reports. The MAC is looked up from the
            // IP, and an IOException from that lookup skips the device. The scanner's own mac
            // value is passed in the displayName position.
            adbHost = deviceIp;
            adbPort = port;
            adbType = type;
            adbName = devicesName;
            adbMac = mac;
            new StringBuilder(" find adb device: ").append(adbHost).append(":").append(adbPort);
            try {
                // Overwrites the mac parameter with the looked-up value; the scanner's value is
                // still in adbMac.
                mac = NetworkUtils.findMacByIp(adbHost);
                addAdbDevice(adbHost, adbName, adbType, adbMac, mac);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Lets scanSubnet start a sweep only while no earlier sweep has left it set; the sweep thread
     * clears it when scan returns.
     */
    private AtomicBoolean scanRunning = new AtomicBoolean(false);
    public final void scanSubnet()
    {
        if (!scanRunning.get()) {
            scanRunning.set(true);
            Thread t = new Thread()
            {
                @Override
                public void run()
                {
                    AdbDeviceScanner scanner = new AdbDeviceScanner();
                    // The IPv4 address comes as an int with the first octet in the lowest byte. A
                    // value of 0 means no Wi-Fi address, and null is then passed as the candidate
                    // list.
                    int localIp = AdbDeviceScanner.getWifiIpAddress(RCClientService.this);
                    ArrayList<AdbDeviceScanner.AdbEndpoint> candidates;
                    if (localIp == 0) {
                        candidates = null;
                    } else {
                        // every other host of the local /24 subnet
                        int part1 = localIp & 0xff;
                        int part2 = localIp >> 8 & 0xff;
                        int part3 = localIp >> 16 & 0xff;
                        int part4 = localIp >> 24 & 0xff;
                        candidates = new ArrayList<AdbDeviceScanner.AdbEndpoint>();
                        for (int host = 1; host < 256; host++) {
                            if (host != part4) {
                                candidates.add(scanner.new AdbEndpoint(part1 + "." + part2 + "." + part3 + "." + host));
                            }
                        }
                    }
                    // Blocks until the scan returns, with finds reported through scanCallback on
                    // the way; the flag is only cleared afterwards.
                    scanner.scan(candidates, 2, scanCallback);
                    ArrayList<AdbDeviceScanner.AdbEndpoint> devices = scanner.foundDevices;
                    scanRunning.set(false);
                }
            };
            t.start();
        }
    }

    /**
     * Removes each adb-type entry, e.g. on Wi-Fi loss, posting a removal notice for each. The loop
     * runs from the end, so the remaining indices stay valid if the list from getServices shrinks
     * as entries are removed.
     */
    private synchronized void removeAdbDevices() {
        List<ServiceEntry> devices = deviceRegistry.getServices();
        for (int i = devices.size() - 1; i >= 0; i--) {
            ServiceEntry device = devices.get(i);
            if (null != device && "_adb._airkan.".equalsIgnoreCase(device.type)) {
                // The last argument is the entry's hostName, in the slot where addAdbDevice put
                // the MAC.
                final ParcelDeviceData deviceData = new ParcelDeviceData(device.name, device.type, device.lastAddress(), null, device.hostName);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDeviceRemoved(deviceData);
                    }
                });
                deviceRegistry.removeService(device);
            }
        }
    }

    /**
     * Adds one mDNS service. An exact duplicate is ignored. An entry with the same IP hash is
     * replaced with a removal notice; failing that, an adb entry at the same address is replaced.
     * Finally the new entry is stored and announced.
     */
    final synchronized void addService(ParcelService parcelService)
    {
        ServiceEntry added = new ServiceEntry(parcelService);

        // findMatching decides what counts as the same service; a match returns before any
        // registry change or notification.
        ServiceEntry prev = deviceRegistry.findMatching(added);
        if (null != prev) {
            new StringBuilder("already exist: name[").append(added.name).append("] type[").append(added.type).append("] ip[").append(added.lastAddress()).append("] port[").append(added.port).append("]");
            return;
        } else {
            new StringBuilder("new!!!!: name[").append(added.name).append("] type[").append(added.type).append("] ip[").append(added.lastAddress()).append("] port[").append(added.port).append("] text[").append(added.extraData).append("]");
        }

        //find conflict service
        ServiceEntry previousService = deviceRegistry.findByIpHash(added);
        // A different service with the same IP hash is treated as this device's old record. It is
        // announced as removed with its own stored fields, then dropped.
        if (null != previousService) {
            AirkanLog.logWarning(TAG, "Similar:" + "new: name[" + previousService.name + "] type[" + previousService.type + "] ip[" + previousService.lastAddress() + "] port[" + previousService.port + "]");
            MdnsExtraData extra = new MdnsExtraData();
            extra.parseExtraData(previousService.extraData);

            final ParcelDeviceData deviceData = new ParcelDeviceData(previousService.name, previousService.type,
                    previousService.lastAddress(), previousService.extraData, extra.platformId, extra.macAddress, extra.remoteId);

            deviceData.region = extra.apMac;
            deviceData.capabilities = extra.operator;
            deviceData.volumeLevel = extra.wolMode;
            deviceData.hostName = extra.miVersion;
            deviceData.macAddress = extra.amacAddress;
            deviceData.appVersion = extra.protocolVersion;
            deviceData.flags = extra.voiceVersion;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDeviceRemoved(deviceData);
                }
            });
            deviceRegistry.removeService(previousService);
        } else {
            //same address, remove existing adb device
            ServiceEntry sameDevice = deviceRegistry.findByAddress(added);
            // Only an adb entry is replaced; a non-adb entry at the same address stays alongside
            // the new one.
            if (null != sameDevice && sameDevice.type.equalsIgnoreCase("_adb._airkan.")) {
                AirkanLog.logWarning(TAG, "Find similar adb device, replace it with airkan device");
                final ParcelDeviceData deviceData = new ParcelDeviceData(sameDevice.name, sameDevice.type,
                        sameDevice.lastAddress());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    notifyDeviceRemoved(deviceData);
                    }
                });
                deviceRegistry.removeService(sameDevice);
            }
        }


        deviceRegistry.addService(added);
        // Reads the entry back and announces the stored copy, so this relies on findMatching
        // finding the entry just added.
        ServiceEntry addedEntry = deviceRegistry.findMatching(added);

        MdnsExtraData extra = new MdnsExtraData();
        extra.parseExtraData(addedEntry.extraData);
        final ParcelDeviceData deviceData = new ParcelDeviceData(addedEntry.name, addedEntry.type,
                addedEntry.lastAddress(), addedEntry.extraData, extra.platformId, extra.macAddress, extra.remoteId);
        new StringBuilder("device add, name:").append(addedEntry.name).append(" type:").append(addedEntry.type);

        deviceData.region = extra.apMac;
        deviceData.capabilities = extra.operator;
        deviceData.volumeLevel = extra.wolMode;
        deviceData.hostName = extra.miVersion;
        deviceData.macAddress = extra.amacAddress;
        deviceData.appVersion = extra.protocolVersion;
        deviceData.flags = extra.voiceVersion;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDeviceAdded(deviceData);
            }
        });

    }

    /**
     * Announces each entry as removed, then empties the registry. The list is locked while
     * iterating, but the notifications are only posted, so the client may receive them after the
     * registry is already empty.
     */
    final void removeAllDevices() {
        List<ServiceEntry> services = deviceRegistry.getServices();
        synchronized (services) {
            for (ServiceEntry service : services) {
                MdnsExtraData extra = new MdnsExtraData();
                extra.parseExtraData(service.extraData);
                final ParcelDeviceData deviceData = new ParcelDeviceData(service.name, service.type,
                        service.lastAddress(), service.extraData, extra.platformId, extra.macAddress, extra.remoteId);
                new StringBuilder("device remove, name:").append(service.name).append(" type:").append(service.type);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDeviceRemoved(deviceData);
                    }
                });
            }
        }
        deviceRegistry.clear();
    }
}
