/*
 * Keeps one process-wide binding to AirkanService and turns its device lists and connection events
 * into RemoteDevice entries stored in DeviceModelManager. init binds the service;
 * onServiceConnected stores the client, registers the listener fields and asks for a refresh.
 * Device-list callbacks and queryDevices go through a one-second debounce on the main-thread
 * handler before processDevices builds and stores the list. Video-listener events run
 * notifyConnectionChanged, which informs the DeviceCallbacks and, through rcCallback,
 * onConnectedDeviceChanged, which updates connected flags and sends a one-time location report.
 * Separate helpers send a key packet over Bluetooth RFCOMM, advertise a MAC-derived UUID over BLE
 * and compare version strings.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.Vibrator;
import android.util.Log;

import com.evlerio.airkan.common.MdnsExtraData;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.phone.remotecontroller.airkan.AirkanService;
import com.evlerio.phone.remotecontroller.airkan.RemoteControllerService;
import com.evlerio.phone.remotecontroller.api.RCManager;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.data.GeographyManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.socialtv.common.account.AccountHelper;
import com.xiaomi.mitv.socialtv.common.report.GeographyReporter;
import com.xiaomi.mitv.socialtv.common.utils.AccessDKServerUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class AirkanManager {
	static final String TAG = AirkanManager.class.getSimpleName();
	/**
	 * Both flags are compile-time false, so every log block guarded by DEBUG or VERBOSE is
	 * skipped.
	 */
	private static final boolean DEBUG = false;
	private static final boolean VERBOSE = false;

	private static final int MAX_DEVICES = 20;

	/**
	 * The six %s slots take the six MAC octets in order, e.g. "aa:bb:cc:dd:ee:ff" becomes
	 * "00aabbcc-ddee-ff01-00ff-030501020100"; the other characters are fixed.
	 */
	public static final String UUID_FORMAT = "00%s%s%s-%s%s-%s01-00ff-030501020100";

	/**
	 * Set true in onServiceConnected and back to false by unbindService, disconnect and
	 * onServiceDisconnected; init and rebindService bind only while it is false.
	 */
	public volatile AtomicBoolean serviceBound = new AtomicBoolean(false);

	/**
	 * Created when the class loads; getInstance always returns this object.
	 */
	static AirkanManager INSTANCE = new AirkanManager();

	public static AirkanManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Application context stored by init; sendBluetoothKey and advertiseDevice dereference it, so
	 * init must have run before either is called.
	 */
	public Context context;

	/**
	 * One parser shared by getDeviceId and getPlatformId; each call re-parses and overwrites its
	 * fields, so a value must be read right after its own parse.
	 */
	public MdnsExtraData deviceParser;

	/**
	 * Static, so once init has run, later init calls return at once until disconnect clears it.
	 */
	public static boolean initialized = false;

	/**
	 * Null until onServiceConnected and again after any unbind or disconnect, which is why most
	 * methods check it first.
	 */
	public RemoteControllerService airkanClient;

	/**
	 * These optional listener fields are added to the client in registerAirkanCallbacks only when
	 * non-null at bind time, and removed again in disconnect.
	 */
	public RemoteControllerService.EventListener airkanListener;

	public RemoteControllerService.DeviceListener statusListener;

	public RemoteControllerService.ConnectionListener eventListener;

    /**
     * Used by notifyConnectionChanged: a "no device" notice goes out on the very first call and
     * afterwards only when rcConnected shows a device was reported before.
     */
    boolean initialState = true;
    boolean rcConnected = false;

    /**
     * Receives the current device's deviceId, or null when no device is current.
     */
    public interface DeviceCallback {
        void onDeviceChanged(String connectedDeviceId);
    }

    /**
     * Bound to the main looper, so debounced processing and refreshDevices work both run on the
     * main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The debounce task waiting to run; processDevices sets it back to null when it starts.
     */
    private Runnable pendingUpdate;

    // Debounces device list updates: only the last list within one second is processed.
    private void scheduleProcessing(final List<ParcelDeviceData> ddList) {
        if (VERBOSE) {
            Log.i(TAG, "onAirkanDeviceChanged, result size: " + ddList.size());
        }

        // Removing the earlier task drops its list: lists arriving at 0 ms and 600 ms leave only
        // the second, processed at about 1600 ms.
        if (pendingUpdate != null) {
            mainHandler.removeCallbacks(pendingUpdate);
        }
        pendingUpdate = new Runnable() {
            @Override
            public void run() {
                processDevices(ddList);
            }
        };
        mainHandler.postDelayed(pendingUpdate, 1000);
    }

    /**
     * Same debounce path for callers that hold a raw List.
     */
    void handleDeviceListChanged(List ddList) {
        scheduleProcessing(ddList);
    }

    /**
     * Registered with the client in registerAirkanCallbacks; the raw List it gets is passed on to
     * the debounce unchecked.
     */
    public RemoteControllerService.DeviceListListener connectionCallback = new RemoteControllerService.DeviceListListener() {

        @Override
        public void onDeviceListChanged(final List ddList) {
            scheduleProcessing(ddList);
        }
    };

    /**
     * Guards the location report in onConnectedDeviceChanged so it is sent at most once per
     * manager instance.
     */
    boolean reported = false;
    /**
     * Invoked after the external listeners; it ignores the id it gets and re-reads the connected
     * device itself.
     */
    DeviceCallback rcCallback = new DeviceCallback() {

        @Override
        public void onDeviceChanged(String connectedDeviceId) {

            AirkanManager.this.onConnectedDeviceChanged();

        }
    };

    /**
     * Notified in insertion order by notifyConnectionChanged; a callback added twice is notified
     * twice, and remove drops one occurrence.
     */
    List<DeviceCallback> listeners = new ArrayList<DeviceCallback>();

    void addDeviceCallback(DeviceCallback callback) {
        listeners.add(callback);
    }

    void removeDeviceCallback(DeviceCallback callback) {
        listeners.remove(callback);
    }

    /**
     * Both helpers do nothing while no client is bound.
     */
    private void addDeviceListListener(RemoteControllerService.DeviceListListener listener) {
        if (airkanClient != null) {
            airkanClient.addDeviceListListener(listener);
        }
    }

    private void removeDeviceListListener(RemoteControllerService.DeviceListListener listener) {
        if (airkanClient != null) {
            airkanClient.removeDeviceListListener(listener);
        }
    }

    /**
     * The first call wins; the application context is kept rather than the caller's. The bind is
     * asynchronous, so airkanClient stays null until onServiceConnected, even though initialized
     * is set at once.
     */
    public void init(Context context) {

        if (initialized)
            return;
        this.context = context.getApplicationContext();
        deviceParser = new MdnsExtraData();

        if (!serviceBound.get()) {
            Intent intent = new Intent();
            intent.setClass(AirkanManager.this.context, AirkanService.class);
            Bundle bd = new Bundle();
            bd.putBoolean("support_binder", false);
            bd.putBoolean("autoconnect", false);
            intent.putExtras(bd);
            Log.i(TAG, "start bind airkan service,  " + System.currentTimeMillis());
            AirkanManager.this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        initialized = true;
    }

    /**
     * Same bind as init, but it needs a context from an earlier init and leaves initialized
     * untouched.
     */
    private void rebindService() {
        if (!serviceBound.get()&&context!=null) {
            Intent intent = new Intent();
            intent.setClass(context, AirkanService.class);
            Bundle bd = new Bundle();
            bd.putBoolean("support_binder", false);

            bd.putBoolean("autoconnect", false);
            intent.putExtras(bd);
            Log.i(TAG, "start bind airkan service,  " + System.currentTimeMillis());
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    /**
     * unbindService can throw if the connection is not registered; the error is printed and the
     * state is reset anyway.
     */
    private void unbindService() {
    	if(serviceBound.get()&&context!=null){
    		try {
				context.unbindService(serviceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		serviceBound.set(false);
    		airkanClient=null;
    	}
    }

    /**
     * Listeners are removed before unbinding so the service no longer calls into this object;
     * clearing initialized lets a later init bind again.
     */
    public void disconnect() {
        if (airkanClient != null) {
            airkanClient.removeVideoListener(airkanCallback);
            if (airkanListener != null) {
                airkanClient.removeEventListener(airkanListener);
            }
            if (connectionCallback != null) {
                airkanClient.removeDeviceListListener(connectionCallback);
            }
            if (statusListener != null) {
                airkanClient.removeDeviceListener(statusListener);
            }
            if (eventListener != null) {
                airkanClient.removeConnectionListener(eventListener);
            }
        }
        if (serviceBound.get()) {
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            serviceBound.set(false);
            airkanClient = null;
        }
        initialized = false;
    }

    /**
     * Handles the bind result. The cast works only when the service returns its local
     * ServiceBinder, as within this process; any other binder throws ClassCastException.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            if (DEBUG) {
                Log.i(TAG, "onServiceConnected " + service);
            }

            RemoteControllerService.ServiceBinder localBinder = (RemoteControllerService.ServiceBinder) service;
            airkanClient = localBinder.getService();


            // Listeners are registered before refresh is requested, so any list or status the
            // refresh produces has a listener to receive it.
            serviceBound.set(true);
            registerAirkanCallbacks();
            Log.i(TAG, "end bind airkan service,  " + System.currentTimeMillis());
            if (airkanClient.isReady()) {
                fetchAirkanState();
            } else {
                // When the client is not ready yet, a forwarder holding this manager is added as a
                // status listener instead of refreshing now.
                airkanClient.addStatusListener(new SessionConnectForwarder(AirkanManager.this));
            }
            airkanClient.setEnabled(true);
        }

        // initialized stays true here, so init will not bind again; only rebindService or
        // disconnect followed by init restores the binding.
        @Override
        public void onServiceDisconnected(ComponentName className) {

            if (DEBUG) {
                Log.i(TAG, "airkan onServiceDisconnected");
            }
            serviceBound.set(false);
            airkanClient = null;
            
        }
    };

    /**
     * Reads the paired devices on the main thread and feeds them to the debounce, so they may be
     * merged with or replaced by a list from connectionCallback. The client is checked again
     * inside the task because it can be cleared before the task runs; exceptions are printed and
     * dropped.
     */
    public final void queryDevices() {
        if (airkanClient != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (airkanClient != null) {
                            List<ParcelDeviceData> list = airkanClient.getPairedDevices();
                            if (list != null) {
                                Log.i(TAG, "Queried devices: " + list.size());
                                scheduleProcessing(list);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Posting moves notifyConnectionChanged onto the main thread whatever thread the listener
     * event came on.
     */
    void refreshDevices() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                notifyConnectionChanged();
            }
        });
    }

    /**
     * Each event, including a video URL, leads to a fresh connection check.
     */
    public RCManager.VideoListener airkanCallback = new RCManager.VideoListener() {
        @Override
        public void onVideoUrl(final String url) {
            refreshDevices();
            Log.w(TAG, url);
        }

        @Override
        public void onConnected() {
            refreshDevices();
        }

        @Override
        public void onDisconnected() {
            refreshDevices();
        }
    };

    /**
     * Needs a non-null airkanClient, so it is only called from onServiceConnected. The current
     * scanned list is pushed through connectionCallback at once, so the device list fills without
     * waiting for the next scan event.
     */
    private void registerAirkanCallbacks() {

        if (airkanListener != null) {
            airkanClient.addEventListener(airkanListener);
        }
        if (connectionCallback != null) {
            airkanClient.addDeviceListListener(connectionCallback);
            connectionCallback.onDeviceListChanged(airkanClient.getScannedDevices());
        }
        if (statusListener != null) {
            airkanClient.addDeviceListener(statusListener);
            airkanClient.getScannedDevices();
        }
        if (eventListener != null) {
            airkanClient.addConnectionListener(eventListener);
        }
        airkanClient.addVideoListener(airkanCallback);

    }

    /**
     * Any exception from refresh is printed and ignored, leaving the state as it was.
     */
    void fetchAirkanState() {
        try {
            airkanClient.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The device id is the macAddress parsed from the serialNumber extra data, not
     * deviceData.deviceId.
     */
    private String getDeviceId(ParcelDeviceData deviceData) {
        deviceParser.parseExtraData(deviceData.serialNumber);
        return deviceParser.macAddress;
    }

    /**
     * Converts the parsed platformId to text, e.g. 3 becomes "3".
     */
    private String getPlatformId(ParcelDeviceData deviceData) {
        deviceParser.parseExtraData(deviceData.serialNumber);
        return "" + deviceParser.platformId;
    }

    private static String macToUuid(String mac) {
        String[] parts = mac.split(":");
        String uuidStr = String.format(UUID_FORMAT, parts[0], parts[1],
                parts[2], parts[3], parts[4], parts[5]);
        return uuidStr;
    }

    /**
     * The selected flag is passed on as the paused flag; nothing happens while unbound.
     */
    public final void setDeviceSelected(String deviceId, boolean selected) {
        if (airkanClient != null) {
            airkanClient.setPaused(deviceId, selected);
        }
    }

    /**
     * Returns the client's current IP, or null while unbound.
     */
    public final String getConnectedDeviceId() {
        if (airkanClient == null) {
            return null;
        }
        return airkanClient.getCurrentIp();
    }

    public final ParcelDeviceData getConnectedDevice() {
        if (airkanClient == null) {
            return null;
        }
        return airkanClient.getCurrentDevice();
    }

    public final boolean isConnected() {
        return airkanClient != null && airkanClient.isConnected();
    }

    private boolean hasConnectedDevice() {
        return getConnectedDevice() != null;
    }

    /**
     * Called on the main thread from refreshDevices. A current device is reported to every
     * listener and rcCallback on each call, even if unchanged; isConnected is only logged.
     * Example: first call with no device notifies null; a second call with no device is silent;
     * device A then notifies A; no device afterwards notifies null again.
     */
    void notifyConnectionChanged() {
        if (airkanClient != null && rcCallback != null) {
            boolean isConnected = airkanClient.isConnected();
            Log.i(TAG, "isConnectting() :" + isConnected + ",mCurrentRCConnected:" + rcConnected);
            ParcelDeviceData ddInfo = AirkanManager.this.airkanClient.getCurrentDevice();
 
			if (ddInfo != null) {

                for (DeviceCallback listener : listeners) {
                    listener.onDeviceChanged(ddInfo.deviceId);

                }

                rcCallback.onDeviceChanged(ddInfo.deviceId);
                rcConnected = true;
            } else if (rcConnected || initialState) {
                for (DeviceCallback listener : listeners) {
                    listener.onDeviceChanged(null);

                }

                // Cleared after the first null notice, so later null results without a connected
                // device in between stay silent.
                initialState = false;

                rcCallback.onDeviceChanged(null);
                rcConnected = false;
            }



        }
    }

    /**
     * Refreshes assistant state, then updates the connected flags of the stored milink entries
     * and, the first time only, sends a location report.
     */
    private void onConnectedDeviceChanged() {

        final ParcelDeviceData connectedParcelDeviceData = getConnectedDevice();
        // the version check, the TV's apps and the device-change listeners (TVRequest's controller)
        AssistantConfig.getInstance().refreshState();
        ParcelDeviceData pdd = AssistantConfig.getMilinkDevice();
        if (pdd != null) {
            VideoUtil.setOperator(pdd.capabilities);
        }
        if (VERBOSE) {
            Log.i(TAG, "onAirkanConnectedDeviceChanged, connectedParcelDeviceData: " + connectedParcelDeviceData);
        }
        List<RemoteDevice> list = null;

        // Only entries of type 100, the type createDeviceItem gives these entries, are touched
        // below.
        list = DeviceModelManager.SingletonHolder.getInstance().getMilinkDevicesCopy();

        if (connectedParcelDeviceData == null) {
            for (RemoteDevice deviceItem : list) {
                if (deviceItem.type == 100) {
                    if (deviceItem.connected) {
                        deviceItem.connected = false;
                    }
                }
            }
        } else {
            final String connectedDeviceId = getDeviceId(connectedParcelDeviceData);
            if (DEBUG) {
                Log.i(TAG, "connected : " + connectedParcelDeviceData.deviceId);
            }
            // An entry is marked connected when its DeviceInfo deviceId equals the MAC parsed from
            // the connected device's extra data; a null id is never connected.
            for (RemoteDevice deviceItem : list) {
                if (deviceItem.type == 100) {
                    String id = ((DeviceInfo) deviceItem.device).deviceId;
                    deviceItem.connected = id!=null && id.equals(connectedDeviceId);
                }
            }
        }
    	// The flag is set before the report is built, so a failed report is not retried.
    	if(!reported){
    		reported=true;

			GeographyManager gm = new GeographyManager();

            // Each field goes into the JSON only when set: redirect_platform and platform when not
            // -1, user_id and device_id when non-empty, with device_id sent as the MD5 hex string
            // of the MAC. Only JSONException is caught here.
            try {
                if(AirkanManager.getInstance().isConnected()){
                    ParcelDeviceData pd = AirkanManager.getInstance().getConnectedDevice();
                    MdnsExtraData med = new MdnsExtraData();
                    med.parseExtraData(pd.serialNumber);
                    gm.platform = med.platformId;
                    gm.deviceId = med.macAddress;
                    gm.redirectPlatform = med.rpId;
                }
                JSONObject jo=new JSONObject();
                
                if(gm.redirectPlatform!=-1){
                	jo.put("redirect_platform", gm.redirectPlatform);
                }
                gm.userId = new AccountHelper(XMRCApplication.getInstance().getApplicationContext()).getUserId();
                if(null!=gm.userId&&!gm.userId.equals("")){
                	jo.put("user_id", gm.userId);
                }
               
                if(gm.platform!=-1){jo.put("platform", gm.platform);}
                if(null!=gm.deviceId&&!gm.deviceId.equals("")){jo.put("device_id", AccessDKServerUtils.getHexStringMD5(gm.deviceId));}
                GeographyReporter gr = new GeographyReporter(XMRCApplication.getInstance().getApplicationContext());
                gr.report("http://lbs.example", jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }

    /**
     * Blocks the calling thread: connect, up to 600 ms waiting for the adapter and 300 ms before
     * close. It returns true only when a socket connected and both streams existed; a null socket,
     * null stream or any exception gives false.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final boolean sendBluetoothKey(String micode) {
        final UUID SPP_UUID = UUID.fromString("8ce255c0-200a-11e0-ac64-0905200c1a6a");
        boolean ret = true;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            return false;
        }
        final BluetoothAdapter adapter = manager.getAdapter();
        if (adapter == null) {
            return false;
        }
        // The adapter is switched on only for this send and switched off 6 seconds later; an
        // adapter already on is left alone.
        if (!adapter.isEnabled()) {
            adapter.enable();
            try {
                Thread.sleep(600);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.disable();
                }
            }, 6000);
        }
        // micode is used as the Bluetooth address; an invalid address makes getRemoteDevice throw
        // IllegalArgumentException, which is outside the try and reaches the caller.
        BluetoothDevice device = adapter.getRemoteDevice(micode);
        BluetoothSocket socket = null;
        try {
            socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            if (socket != null) {
                socket.connect();
                InputStream is = socket.getInputStream();
                OutputStream os = socket.getOutputStream();
                if (is != null && os != null) {
                    JSONObject cmd = new JSONObject();
                    cmd.put("cmd", "key");
                    cmd.put("keycode", 26);
                    // The body {"cmd":"key","keycode":26} is 26 bytes, so the header comes out as
                    // {0, 1, 0, 0, 0, 0, 0, 26}.
                    byte[] body = cmd.toString().getBytes();
                    byte packageType = 0x01;
                    byte flag = 0;
                    int packageLength = body.length;
                    int i = 0;
                    // 8-byte header: flag, type, two reserved bytes, then big-endian body length
                    byte[] head = new byte[]{flag, packageType, 0x00, 0x00, (byte) (packageLength >> 24), (byte) (packageLength >> 16), (byte) (packageLength >> 8), (byte) packageLength};
                    if (os != null) {
                        os.write(head);
                        os.write(body, i, packageLength);
                        os.flush();
                    }
                } else {
                    Log.e(TAG, "cannot create io streams " + micode);
                    ret = false;
                }
            } else {
                ret = false;
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "failed to connect device, " + e.toString());
            }
            ret = false;
        } finally {
            if (socket != null) {
                try {
                    // The pause before close gives the peer time to read the packet before the
                    // socket goes away.
                    Thread.sleep(300);
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * True for version 1.3.6 or later by the rules of isVersionAtLeast.
     */
    public static boolean isVersionSupported(String version) {
        return isVersionAtLeast(version, new Integer[]{1, 3, 6});
    }

    private static boolean isVersionAtLeast(String version, Integer[] requiredVersions) {
        boolean ret = true;
        try {
            String[] versions = version.split("\\.");
            for (int i = 0; i < versions.length && i < 3; i++) {
                int ver = Integer.parseInt(versions[i]);
                if (ver == requiredVersions[i]) {
                    continue;
                } else if (ver > requiredVersions[i]) {
                    break;
                } else {
                    // ver < requiredVersions[i]
                    ret = false;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Needs Lollipop or later, where the BLE advertising API exists, as well as version 1.3.6 or
     * later.
     */
    public static boolean isSdkAndVersionSupported(String version) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return isVersionAtLeast(version, new Integer[]{1, 3, 6});
        } else {
            return false;
        }
    }

    /**
     * Balanced mode, connectable, high transmit power; the timeout is in milliseconds, so
     * advertising stops by itself after 10 seconds.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static AdvertiseSettings buildAdvertiseSettings() {
        AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
        settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
        settingsBuilder.setConnectable(true);
        settingsBuilder.setTimeout(10000);
        settingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        return settingsBuilder.build();
    }

    /**
     * Returns null unless the MAC has at least six colon-separated parts of exactly two
     * characters; parts after the sixth are ignored. Non-hex characters pass this check and make
     * ParcelUuid.fromString throw IllegalArgumentException.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static AdvertiseData buildAdvertiseData(String mac) {
        byte[] macBytes = {0, 0, 0, 0, 0, 0};
        if (mac == null) {
            return null;
        }
        String macStr = mac;
        String[] parts = macStr.split(":");
        if (parts.length < 6) {
            return null;
        }
        for (int i = 0; i < 6; i++) {
            if (parts[i].length() != 2) {
                return null;
            }
        }
        String uuidStr = String.format(UUID_FORMAT, parts[0], parts[1], parts[2], parts[3], parts[4], parts[5]);
        ParcelUuid uuid = ParcelUuid.fromString(uuidStr);
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        dataBuilder.addServiceUuid(uuid);
        return dataBuilder.build();
    }

    /**
     * An adapter that was off is enabled and the advertiser polled up to four times at 200 ms,
     * plus a final 100 ms wait. It is switched off after 11 seconds, one second past the 10-second
     * advertising timeout. True means startAdvertising was called, even if it threw.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean startBleAdvertising(final BluetoothAdapter adapter, String mac) {
        if (!adapter.isEnabled()) {
            adapter.enable();
            try {
                for (int i = 1; i < 5; i++) {
                    Thread.sleep(200);
                    if (adapter.getBluetoothLeAdvertiser() != null) {
                        break;
                    }
                }
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.disable();
                }
            }, 11000);
        }
        BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();
        if (advertiser != null) {
            final boolean ret;
            // The callback only calls the superclass, so success or failure is never reported
            // back.
            AdvertiseCallback callback = new AdvertiseCallback() {
                @Override
                public void onStartFailure(int errorCode) {
                    super.onStartFailure(errorCode);
                }

                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    super.onStartSuccess(settingsInEffect);
                }
            };
            AdvertiseSettings settings = buildAdvertiseSettings();
            AdvertiseData data = buildAdvertiseData(mac);
            if (settings == null || data == null) {
                return false;
            }
            try {
                advertiser.startAdvertising(settings, data, callback);
            } catch (Exception e) {
                if (VERBOSE) {
                    Log.i(TAG, "Exception in bt advertising: " + e.toString());
                }
                e.printStackTrace();
            }
            ret = true;
            return ret;
        }
        return false;
    }

    /**
     * Returns true once BLE support, the manager and the adapter are present, whatever
     * startBleAdvertising returns; a 20 ms vibration confirms the action when vibration is
     * enabled.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final boolean advertiseDevice(String mac) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            return false;
        }
        final BluetoothAdapter adapter = manager.getAdapter();
        if (adapter == null) {
            return false;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (NetworkUtils2.isVibrateEnabled(context)) {
            vibrator.vibrate(20);
        }
        startBleAdvertising(adapter, mac);
        return true;
    }

    /**
     * Builds a type-100 RemoteDevice keyed by deviceData.deviceId, holding a DeviceInfo made from
     * the parsed MAC, platform id and the parcel. Returns null for null input.
     */
    public final RemoteDevice createDeviceItem(ParcelDeviceData deviceData) {
        if (deviceData == null) return null;

        String mac = getDeviceId(deviceData);

        String platformId = getPlatformId(deviceData);

        Log.i(TAG, "parcel id: " + getPlatformId(deviceData) + " name: "
                + deviceData.deviceId + " mac: " + deviceData.token
                + " ip: " + deviceData.address + " type: "
                + deviceData.deviceName + " operator: "
                + deviceData.capabilities + " platformId: "+platformId);

        DeviceInfo milinkDdInfo = new DeviceInfo(mac, platformId, deviceData);


        RemoteDevice item = new RemoteDevice(deviceData.deviceId,
                100, milinkDdInfo);


        return item;
    }

    /**
     * Runs on the main thread after the debounce; builds the full list, marks the connected entry,
     * records analytics and replaces the stored milink list.
     */
    private void processDevices(List<ParcelDeviceData> ddlist) {
        pendingUpdate = null;
        if (VERBOSE) {
            Log.i(TAG, "doOnAirkanDeviceChanged, result size: " + ddlist.size());
        }
        List<RemoteDevice> milinkDevices = new ArrayList<RemoteDevice>();

        String connected = AirkanManager.this.getConnectedDeviceId();
        // Maps the token and macAddress of every non-adb entry to its deviceId. HashMap takes a
        // null key, so a null token or MAC on a regular entry also matches an adb entry with the
        // same null.
        HashMap<String, String> avilableDeviceIps = new HashMap<String, String>();
        for (ParcelDeviceData deviceData : ddlist) {
            if (!"_adb._airkan.".equals(deviceData.deviceName)) {
                avilableDeviceIps.put(deviceData.token, deviceData.deviceId);
                avilableDeviceIps.put(deviceData.macAddress, deviceData.deviceId);
            }
        }

        for (ParcelDeviceData deviceData : ddlist) {
            // Skip adb entries for devices that are also reachable through a regular connection
            if ("_adb._airkan.".equals(deviceData.deviceName)) {
                // Example: a regular entry with token "t1" and an adb entry with token "t1" keep
                // only the regular one; an adb entry with no match is kept.
                if (avilableDeviceIps.containsKey(deviceData.token) || avilableDeviceIps.containsKey(deviceData.macAddress)) {
                    if (DEBUG) {
                        Log.e(TAG, "Ignore adb device: " + deviceData.deviceId);
                    }
                    continue;
                }
            }
            String deviceId = getDeviceId(deviceData);

            RemoteDevice item = createDeviceItem(deviceData);
            if (item == null) {
                continue;
            }

            // connected is the client's current IP while deviceId is the MAC from the extra data;
            // an entry is marked only when the two strings are equal.
            if (connected != null && connected.equals(deviceId)) {
                item.connected = true;
            }

            milinkDevices.add(item);

        }

        // Analytics exceptions are caught so a tracking failure never stops the list from being
        // stored below.
        try {

            Analytics2.trackIrEvent("milink", "found");

            if(milinkDevices.size()>0){
            	for(RemoteDevice netDevice:milinkDevices){
            		DeviceInfo mostExternalDevice = (DeviceInfo)netDevice.device;
            		if(null!=mostExternalDevice&&"_adb._airkan.".equalsIgnoreCase(mostExternalDevice.type)){
            			Analytics2.uploadData("adb_dev");
            		}
            	}
            	
                //record milink devices num
                Analytics2.trackMilinkWithNumber("has_dev", milinkDevices.size());

                Analytics2.trackMilinkCount("dev_num",milinkDevices.size());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Taken before the new list replaces the stored one, so the check after the store can tell
        // whether this list is the first to give the connected id an entry. It is true when
        // nothing is connected, which skips the refresh.
        boolean listed = connected == null || DeviceModelManager.getInstance().getMilinkDeviceInfo(connected) != null;
        DeviceModelManager.SingletonHolder.getInstance().setMilinkDevices(milinkDevices);
        // the TV the app connected to before this list gave it its entry: its apps and Bluetooth MAC are
        // asked again, as the remote does where it makes the entry (their answers had no entry to be kept with)
        if (!listed && DeviceModelManager.getInstance().getMilinkDeviceInfo(connected) != null) {
            AppLocalManager.getInstance().refreshInstalled(false);
            AssistantConfig.getInstance().fetchBluetoothMac();
        }
    }
}
