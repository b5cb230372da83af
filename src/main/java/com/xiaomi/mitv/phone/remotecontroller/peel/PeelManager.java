/*
 * Connects this remote-control app to a separately installed companion app: it binds to that app's
 * binder service, mirrors the app's device list into DeviceModelManager, and opens the app's
 * screens through custom-scheme view intents. All state is static and shared: the bound service,
 * the Handler made in startPeelService, the listener list, the migration flags and the pending
 * device ids. initialize has to run first, because bindPeelService reads appContext and
 * refreshDevices, restoreBackup and runOnHandler do nothing while handler is null. After
 * registerReceivers, broadcasts from the companion app go to peelReceiver, which turns them into a
 * device refresh, a key send, a retried restore or a migration switch.
 */
package com.xiaomi.mitv.phone.remotecontroller.peel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.PatternDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import tv.peel.service.IPeelAppService;

/**
 * Every member is static, so one set of connection, list and flag state is shared by the whole
 * process.
 */
public final class PeelManager {
    public static final String PLUGIN_PACKAGE = "com.evlerio.phone.remotecontroller.peel.plugin";
    static final String PEEL_NAME = "Peel";
    /**
     * onReceive and registerReceivers repeat these action strings as literals instead of using
     * these constants, so a change here has to be made there as well.
     */
    private static final String ACTION_DEVICE_UPDATED = "tv.peel.app.device.updated";
    private static final String ACTION_RESTORE = "tv.peel.app.restore";
    private static final String ACTION_DEVICE_MIGRATED = "tv.peel.app.device.migrated";
    private static final String ACTION_COMMAND_SENT = "tv.peel.miremote.device.command.sent";
    /**
     * handleCommandIntent compares this, ignoring case, with the "authkey" extra of a command
     * broadcast and drops the broadcast if they differ.
     */
    private static final String AUTH_KEY = "YOUR_PEEL_AUTH_KEY";
    /**
     * API_KEY and API_SECRET go into the bind intent as the "key" and "secret" extras in
     * bindPeelService.
     */
    private static final String API_KEY = "YOUR_PEEL_API_KEY";
    private static final String API_SECRET = "YOUR_PEEL_API_SECRET";
    /**
     * Filled with upper-case two-letter country codes by the static block; isRegionAllowed
     * upper-cases the resolved country before the lookup, so "ng" and "NG" give the same answer.
     */
    private static final Set<String> UNSUPPORTED_COUNTRIES = new HashSet<>();
    /**
     * True only between onServiceConnected and onServiceDisconnected; isEnabled returns it.
     */
    public static boolean peelEnabled = false;
    /**
     * Set in startPeelService to the application context, so it is not tied to an activity;
     * bindPeelService and onServiceDisconnected use it.
     */
    static Context appContext;
    static IPeelAppService peelService = null;
    /**
     * Notified in onReceive after a device-updated broadcast. A plain list, so a listener added
     * twice is notified twice and removeListener takes away only one of those entries.
     */
    static List<DeviceListener> listeners = new LinkedList<>();
    /**
     * Created once with the no-argument constructor, so it belongs to the looper of the thread
     * that first calls initialize; every device update is posted here and runs in order.
     */
    static Handler handler;
    /**
     * Companion device ids that contain ":" and were seen while migrating was false; switchToPeel
     * consumes them, and a failed restore or restoreBackup clears them.
     */
    static List<String> pendingPeelDevices = new ArrayList<>();
    /**
     * Shared connection object, used for both binding and unbinding; onServiceDisconnected rebinds
     * with the same object.
     */
    static ServiceConnection serviceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            peelService = IPeelAppService.Stub.asInterface(binder);
            peelEnabled = true; // the other app is here and answers
            try {
                peelService.d();
                // e() returns the device JSON that updatePeelDevices parses. If it is empty, one
                // more refresh is scheduled after 300 ms; otherwise a refresh is requested now.
                // Either way refreshDevices only posts to the handler.
                if (TextUtils.isEmpty(peelService.e())) {
                    handler.postDelayed(new Runnable() {
                        public final void run() {
                            PeelManager.refreshDevices("onServiceConnected 1");
                        }
                    }, 300L);
                } else {
                    PeelManager.refreshDevices("onServiceConnected 2");
                }
                // In the immediate branch the refresh is posted before this restore and runs
                // first. In the 300 ms branch the restore is posted at once and so runs ahead of
                // the delayed refresh.
                PeelManager.restoreBackup();
            } catch (RemoteException e) {
                new StringBuilder("exception:").append(e.getMessage());
            }
        }

        // Clears the service and the enabled flag, unbinds, then schedules a rebind after 2 s. An
        // exception from unbindService is printed and ignored, so the rebind is still scheduled.
        public final void onServiceDisconnected(ComponentName name) {
            peelService = null;
            peelEnabled = false;
            try {
                appContext.unbindService(PeelManager.serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Try to bind again after a short delay
            handler.postDelayed(() -> bindPeelService(), 2000L);
        }
    };
    /**
     * Set by sendPeelConfig after its first attempt, even when the launch threw. The
     * screen-opening methods send the config only while this is false, so it is sent once per
     * process.
     */
    private static boolean configSent = false;
    /**
     * Starts true. While it is false, updatePeelDevices sends ids containing ":" to
     * pendingPeelDevices instead of listing them. A failed restore and the end of switchToPeel set
     * it back to true.
     */
    private static boolean migrating = true;
    /**
     * Lowered by one on each failed-restore broadcast, and restoreBackup is retried only while the
     * result stays above 0. Starting from 3: 3→2 retries, 2→1 retries, 1→0 stops, which gives at
     * most two retries per process.
     */
    private static int migrationRetries = 3;
    /**
     * A single receiver that registerReceivers registers under five filters. Because of the
     * ACTION_VIEW filter it also receives plain view broadcasts, and no branch below handles
     * those.
     */
    private static BroadcastReceiver peelReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions are matched ignoring case; a null or empty action is ignored.
            if ((action != null) && (!action.isEmpty())) {
                if (action.equalsIgnoreCase("tv.peel.app.device.updated")) {
                    // The refresh is only posted, but the listeners are called right away on this
                    // thread, so they can run before the device list has been replaced.
                    PeelManager.refreshDevices("broadcast update");
                    Iterator<DeviceListener> iterator = PeelManager.listeners.iterator();
                    while (iterator.hasNext()) {
                        ((DeviceListener) iterator.next()).onDevicesChanged();
                    }
                } else if (action.equalsIgnoreCase("tv.peel.miremote.device.command.sent")) {
                    PeelManager.handleCommandIntent(intent);
                } else if (action.equalsIgnoreCase("tv.peel.app.restore")) {
                    // A restore broadcast with "success" true does nothing; only the failure path
                    // changes state.
                    if (!intent.getBooleanExtra("success", false)) {
                        PeelManager.setMigrating(true);
                        PeelManager.pendingPeelDevices.clear();
                        PeelManager.migrationRetries = -1 + PeelManager.migrationRetries;
                        if (PeelManager.migrationRetries > 0) {
                            new StringBuilder("retry migration: ").append(PeelManager.migrationRetries);
                            PeelManager.restoreBackup();
                        }
                    }
                } else if (action.equalsIgnoreCase("tv.peel.app.device.migrated")) {
                    // A migrated broadcast hides the local devices that have moved over and lists
                    // the companion versions; see switchToPeel.
                    PeelManager.switchToPeel();
                }
            }
        }
    };
    private static RemoteDevice cachedDevice = null;

    static {
        UNSUPPORTED_COUNTRIES.add("DZ");
        UNSUPPORTED_COUNTRIES.add("RO");
        UNSUPPORTED_COUNTRIES.add("ZW");
        UNSUPPORTED_COUNTRIES.add("YE");
        UNSUPPORTED_COUNTRIES.add("MM");
        UNSUPPORTED_COUNTRIES.add("NG");
        UNSUPPORTED_COUNTRIES.add("NP");
        UNSUPPORTED_COUNTRIES.add("TD");
        UNSUPPORTED_COUNTRIES.add("VN");
        UNSUPPORTED_COUNTRIES.add("KE");
        UNSUPPORTED_COUNTRIES.add("PK");
        UNSUPPORTED_COUNTRIES.add("BD");
        UNSUPPORTED_COUNTRIES.add("IL");
        UNSUPPORTED_COUNTRIES.add("TN");
        UNSUPPORTED_COUNTRIES.add("AF");
        UNSUPPORTED_COUNTRIES.add("MO");
        UNSUPPORTED_COUNTRIES.add("PY");
        UNSUPPORTED_COUNTRIES.add("KP");
        UNSUPPORTED_COUNTRIES.add("RS");
        UNSUPPORTED_COUNTRIES.add("SK");
        UNSUPPORTED_COUNTRIES.add("LK");
        UNSUPPORTED_COUNTRIES.add("MV");
        UNSUPPORTED_COUNTRIES.add("LA");
        UNSUPPORTED_COUNTRIES.add("KH");
        UNSUPPORTED_COUNTRIES.add("ZA");
        UNSUPPORTED_COUNTRIES.add("MU");
        UNSUPPORTED_COUNTRIES.add("BT");
        UNSUPPORTED_COUNTRIES.add("IR");
        UNSUPPORTED_COUNTRIES.add("MN");
        UNSUPPORTED_COUNTRIES.add("CI");
        UNSUPPORTED_COUNTRIES.add("BJ");
        UNSUPPORTED_COUNTRIES.add("BW");
        UNSUPPORTED_COUNTRIES.add("CM");
        UNSUPPORTED_COUNTRIES.add("BF");
        UNSUPPORTED_COUNTRIES.add("BI");
        UNSUPPORTED_COUNTRIES.add("ET");
        UNSUPPORTED_COUNTRIES.add("GH");
        UNSUPPORTED_COUNTRIES.add("GA");
        UNSUPPORTED_COUNTRIES.add("ML");
        UNSUPPORTED_COUNTRIES.add("MA");
        UNSUPPORTED_COUNTRIES.add("SC");
        UNSUPPORTED_COUNTRIES.add("TZ");
        UNSUPPORTED_COUNTRIES.add("ZM");
        UNSUPPORTED_COUNTRIES.add("UG");
        UNSUPPORTED_COUNTRIES.add("TG");
        UNSUPPORTED_COUNTRIES.add("SD");
        UNSUPPORTED_COUNTRIES.add("SS");
        UNSUPPORTED_COUNTRIES.add("FJ");
    }

    private static int compareVersion(String version1, String version2) throws Exception {
        int result = 0;
        if (version1 == null || version2 == null) {
            throw new Exception("compareVersion error:illegal params.");
        }
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int minLen = Math.min(version1Array.length, version2Array.length);

        for (int i = 0; i < minLen; ++i) {
            result = version1Array[i].length() - version2Array[i].length();
            if (result != 0) {
                break;
            }

            result = version1Array[i].compareTo(version2Array[i]);
            if (result != 0) {
                break;
            }
        }

        if (result == 0) {
            result = version1Array.length - version2Array.length;
        }

        return result;
    }

    /**
     * Turns an implicit service intent into an explicit copy with the same action and extras. It
     * does this only when exactly one service matches; no match and several matches both return
     * null.
     */
    private static Intent resolveServiceIntent(Context context, Intent serviceIntent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(serviceIntent, 0);
        Intent resolvedServiceIntent = null;
        if (resolveInfos != null && resolveInfos.size() == 1) {
            ResolveInfo resolveInfo = resolveInfos.get(0);
            String packageName = resolveInfo.serviceInfo.packageName;
            String className = resolveInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);
            resolvedServiceIntent = new Intent(serviceIntent);
            resolvedServiceIntent.setComponent(component);
        }
        return resolvedServiceIntent;
    }

    private static RemoteDevice findDevice(String matchId, int type) {
        List<RemoteDevice> devices = null;
        if ((cachedDevice == null) || (!matchId.equalsIgnoreCase(((MatchRecord) cachedDevice.device).getMatchId()))) {
            if (type == 1) {
                devices = DeviceModelManager.getInstance().getRemoteDevices();
            } else if (type == 2) {
                devices = DeviceModelManager.getInstance().getTvDeviceList();
            }

            for (RemoteDevice device : devices) {
                if (matchId.equalsIgnoreCase(((MatchRecord) device.device).getMatchId())) {
                    cachedDevice = device;
                    break;
                }
            }
        }

        return cachedDevice;
    }

    /**
     * Returns the same device JSON that updatePeelDevices reads. It returns "" while no service is
     * bound or when the remote call throws.
     */
    public static String getPeelInfo() {
        if (peelService != null) {
            try {
                return peelService.e();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Sends the config on first use, then opens the companion home screen for result code 0. If no
     * activity can handle the URI, the exception is swallowed and the analytics event is skipped,
     * because it comes after the launch inside the try.
     */
    public static void openPeelHome(Activity context) {
        if (!configSent) {
            sendPeelConfig(context);
        }

        try {
            Uri uri = Uri.parse("peel://home?pkg=com.evlerio.phone.remotecontroller");

            {
                context.startActivityForResult(new Intent(Intent.ACTION_VIEW).setData(uri), 0);
                Analytics2.trackIrEvent("peel", "guide");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Network type 1 opens the device directly. Any other type first shows a ConfirmDialog; its
     * listener is given the activity and device, and onRemoteConfirm opens the device only when
     * the user agrees.
     */
    public static void openDeviceRemote(Activity activity, RemoteDevice device) {

        if (NetworkUtils2.getNetworkType(XMRCApplication.getInstance()) != 1) {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.show();
            dialog.listener = new RemoteConfirmListener(activity, device);
        } else {
            openDeviceInPeel(activity, device);
        }
    }

    private static void restoreConfig(Activity context, String config, boolean isMigration) {
        if (config == null || config.isEmpty()) {
            if (!migrating) {
                migrating = true;
            }
        } else {
            new StringBuilder("restorepeel: ").append(config).append(" isMigration: ").append(isMigration);
            Uri uri = Uri.parse("peel://settings/restore?pkg=com.evlerio.phone.remotecontroller");
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
            intent.putExtra("config", config);
            intent.putExtra("isMigration", isMigration);

            try {
                context.startActivityForResult(intent, 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Binds only while no service is connected, so calling it again after a connection does
     * nothing.
     */
    public static void initialize(Context context) {
        if (peelService == null) {
            startPeelService(context.getApplicationContext());
        }
    }

    /**
     * Acts only when all of these hold: the auth key matches, "deviceid" and "command" are
     * non-empty, and "devicetype" is present. "isdigit" true selects type 1, a channel number;
     * otherwise type 0, a key. The device lookup and the send happen later on the handler.
     */
    private static void handleCommandIntent(Intent intent) {
        if ((intent.hasExtra("authkey")) && (AUTH_KEY.equalsIgnoreCase(intent.getStringExtra("authkey"))) && (intent.hasExtra("deviceid"))) {
            final String peelDeviceId = intent.getStringExtra("deviceid");
            if ((!peelDeviceId.isEmpty()) && (intent.hasExtra("command"))) {
                final String command = intent.getStringExtra("command");
                if ((!command.isEmpty()) && (intent.hasExtra("devicetype"))) {
                    intent.getIntExtra("devicetype", 0);
                    int type = intent.getBooleanExtra("isdigit", false) ? 1 : 0;
                    final int finalType = type;
                    handler.post(new Runnable() {
                        public final void run() {
                            // The id is expected as "prefix:number"; for example "abc:42" looks up
                            // the local device 42. If no device has that id, nothing is sent.
                            String[] parts = peelDeviceId.split(":");
                            String deviceId = parts[1];
                            int intDeviceId = Integer.valueOf(deviceId);
                            RemoteDevice device = DeviceModelManager.getInstance().findDeviceById(intDeviceId);
                            if (device != null) {
                                PeelManager.sendPeelIr(device, command, finalType);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Listeners are only called for device-updated broadcasts, on the thread that runs onReceive.
     */
    public static void addListener(DeviceListener listener) {
        listeners.add(listener);
    }

    /**
     * Before initialize has created the handler, the runnable is dropped without notice.
     */
    public static void runOnHandler(Runnable r) {
        if (handler != null) {
            handler.post(r);
        }
    }

    /**
     * The source string only appears in a debug string built by updatePeelDevices. Before
     * initialize there is no handler, so the call does nothing.
     */
    public static void refreshDevices(final String source) {
        if (handler != null) {
            handler.post(new Runnable() {
                public final void run() {
                    PeelManager.updatePeelDevices(source);
                }
            });
        }
    }

    public static void setMigrating(boolean migrating) {
        PeelManager.migrating = migrating;
    }

    /**
     * Same flow as matchTv, but opens the setup screen with type=stb and logs "matchstb".
     */
    public static void matchStb(Activity context) {
        if (!configSent) {
            sendPeelConfig(context);
        }

        try {
            Uri uri = Uri.parse("peel://epg/setup?pkg=com.evlerio.phone.remotecontroller&type=stb&name=My Room");

            {
                context.startActivityForResult(new Intent(Intent.ACTION_VIEW).setData(uri), 0);
                Analytics2.trackIrEvent("peel", "matchstb");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only entries that wrap a PatternDevice, which updatePeelDevices builds from companion data,
     * open the delete screen with their pattern id. Any other device is ignored.
     */
    public static void openDeleteDevice(Activity context, RemoteDevice device) {
        SetupInfo.DeviceInfo info;
        Uri uri;
        if ((device.device instanceof PatternDevice)) {
            info = ((PatternDevice) device.device).pattern;
            uri = Uri.parse("peel://settings/device?pkg=com.evlerio.phone.remotecontroller&action=delete&deviceid=" + info.id);
            try {
                context.startActivityForResult(new Intent(Intent.ACTION_VIEW).setData(uri), 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only agree decides whether the device opens; open has no effect beyond the debug string.
     */
    static void onRemoteConfirm(Activity context, RemoteDevice device, boolean agree, boolean open) {
        new StringBuilder("agree = ").append(agree).append(" open = ").append(open);
        if (agree) {
            openDeviceInPeel(context, device);
        }
    }

    /**
     * new Handler() needs a Looper on the calling thread, so initialize has to be called from a
     * looper thread. The handler is made only once and is reused after any rebinds.
     */
    private static void startPeelService(Context context) {
        if (peelService == null) {
            appContext = context;
            if (handler == null) {
                handler = new Handler();
            }
            bindPeelService();
        }
    }

    /**
     * Type 0 sends the command as a key of the device. Type 1 reads the command as an integer
     * channel, so "123" gives sendChannelNumber(123, ""). Any other type sends nothing.
     */
    private static void sendPeelIr(RemoteDevice device, String command, int type) {
        new StringBuilder("sendpeelir: ").append(device.remoteId).append(" command: ").append(command).append(" type: ").append(type);
        switch (type) {
            case 0:
                device.sendKey(command);
                break;

            case 1:
                DeviceModelManager.getInstance().sendChannelNumber(Integer.valueOf(command).intValue(), "");
        }
    }

    public static void removeListener(DeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * All five conditions must hold: the IR function is shown, the region is not mainland China,
     * India or an EU country, and the network feature list contains the companion feature token.
     */
    public static boolean isPeelAvailable() {
        return AppConfig.isShowIrFunction()
                && !AppConfig.isMainlandChinaRegion()
                && !AppConfig.isIndia()
                && !AppConfig.isEuCountry()
                && NetworkUtils2.getFeatureList(XMRCApplication.getInstance().getApplicationContext()).contains("&peel;");
    }

    /**
     * Sends the config on first use, then opens the setup screen with type=tv and logs "matchtv".
     * Launch failures are swallowed, and in that case the event is not logged.
     */
    public static void matchTv(Activity context) {
        if (!configSent) {
            sendPeelConfig(context);
        }

        try {
            Uri uri = Uri.parse("peel://epg/setup?pkg=com.evlerio.phone.remotecontroller&type=tv&name=My Room");

            {
                context.startActivityForResult(new Intent(Intent.ACTION_VIEW).setData(uri), 0);
                Analytics2.trackIrEvent("peel", "matchtv");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only PatternDevice entries open. The URI carries the pattern id as deviceid and the
     * PatternDevice label as roomid. The analytics event sits outside the launch try, so it is
     * logged even when the launch failed.
     */
    static void openDeviceInPeel(Activity context, RemoteDevice device) {
        if (!configSent) {
            sendPeelConfig(context);
        }
        final SetupInfo.DeviceInfo info;
        if (device.device instanceof PatternDevice) {
            info = ((PatternDevice) device.device).pattern;

            Uri uri = Uri.parse("peel://remote?pkg=com.evlerio.phone.remotecontroller&deviceid=" + info.id + "&roomid=" + ((PatternDevice) device.device).label);
            try {
                context.startActivityForResult(new Intent(Intent.ACTION_VIEW).setData(uri), 0);
            } catch (Exception e) {
            }
            HashMap<String, String> mapEvent = new HashMap<>();
            mapEvent.put("deviceId", String.valueOf(info.id));
            mapEvent.put("deviceType", String.valueOf(info.type));
            mapEvent.put("brand", String.valueOf(info.brand));
            Analytics2.trackEvent("peel", "launchdevice", mapEvent);
        }
    }

    private static void unbindPeel(Context context) {   // TODO never invoked
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * Synchronized, so overlapping refreshes run one at a time. It parses the JSON as a list of
     * SetupInfo and wraps each DeviceInfo in a PatternDevice tagged with its setup id, inside a
     * RemoteDevice of type 109. The built list then replaces the secondary devices.
     */
    private static synchronized void updatePeelDevices(String from) {
        String distinct = "";
        List<RemoteDevice> localList = new ArrayList<>();
        if (peelService != null) {
            try {

                distinct = peelService.e();
                new StringBuilder("updatePeelDevices: ").append(distinct).append(", from: ").append(from).append(", migration status: ").append(migrating);
                // An empty answer returns before publishing anything, so the previous device list
                // and peelInfo stay in place.
                if (distinct.isEmpty()) {
                    return;
                }

                List setupInfoList = (List) new Gson().fromJson(distinct, new TypeToken<List<SetupInfo>>() {
                }.getType());
                if (setupInfoList != null) {
                    Iterator setupInfoIterator = setupInfoList.iterator();
                    while (setupInfoIterator.hasNext()) {
                        SetupInfo setupInfo = (SetupInfo) setupInfoIterator.next();
                        Iterator deviceListIterator = setupInfo.devices.iterator();
                        while (deviceListIterator.hasNext()) {
                            SetupInfo.DeviceInfo deviceInfo = (SetupInfo.DeviceInfo) deviceListIterator.next();
                            PatternDevice patternDevice = new PatternDevice(deviceInfo, setupInfo.id);
                            // With migrating false, an id such as "abc:42" goes to the pending
                            // list and an id such as "17" is listed. The pending list is not
                            // deduplicated, so repeated refreshes add the same id again until it
                            // is cleared.
                            if ((!migrating) && (deviceInfo.id.contains(":"))) {
                                pendingPeelDevices.add(deviceInfo.id);
                            } else {
                                RemoteDevice remoteDevice = new RemoteDevice(deviceInfo.brand, 109, patternDevice);
                                localList.add(remoteDevice);
                                new StringBuilder("adding peel device ").append(remoteDevice.name);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        new StringBuilder("peel migration list size: ").append(pendingPeelDevices.size());
        // This is reached when no service is bound, which publishes an empty list and "". After a
        // parse exception, it publishes whatever devices were built before the failure.
        DeviceModelManager.getInstance().setSecondaryDevices(localList);
        DeviceModelManager.getInstance().peelInfo = distinct;
    }

    /**
     * Returns false whenever isPeelAvailable is false. Otherwise it scans the installed apps for
     * either companion package; once a match sets installed to true, the ternary keeps it true.
     */
    public static boolean hasPeelInstalled() {
        boolean installed = false;
        PackageManager mgr = XMRCApplication.getInstance().getApplicationContext().getPackageManager();

        if (isPeelAvailable()) {
            for (ApplicationInfo appInfo : mgr.getInstalledApplications(0)) {
                installed = !"tv.peel.app".equalsIgnoreCase(appInfo.packageName) && !"com.evlerio.phone.remotecontroller.peel.plugin".equalsIgnoreCase(appInfo.packageName) ? installed : true;
            }
            return installed;
        } else {
            return false;
        }
    }

    /**
     * Sends the haptic and lock-screen settings as a JSON string extra, for example
     * {"haptic":true,"lockscreen":false}. A JSONException leaves those keys out but still sends
     * the intent.
     */
    public static void sendPeelConfig(Activity context) {

        try {
            JSONObject json = new JSONObject();
            try {
                json.put("haptic", NetworkUtils2.isHapticEnabled(context));
                json.put("lockscreen", NetworkUtils2.isLockScreenEnabled(context));
            } catch (JSONException je) {
                je.printStackTrace();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("peel://settings/config?pkg=com.evlerio.phone.remotecontroller"));
            intent.putExtra("config", json.toString());

            try {
                context.startActivityForResult(intent, 0);
            } catch (Exception e) {
            }
            configSent = true;
        } catch (Exception ex) {
        }
    }

    /**
     * For example, a resolved country of "ng" is upper-cased to "NG", found in the set, and the
     * result is false.
     */
    public static boolean isRegionAllowed() {
        String country = AppConfig.resolveCountry().toUpperCase();
        return !UNSUPPORTED_COUNTRIES.contains(country);
    }

    /**
     * Needs both a handler and a bound service. The last dash-separated part of the version string
     * from d() is parsed as a long; "3.0-1704240900" gives 1704240900, which passes the threshold.
     * Only country "IN" at or above that value reads the backup, on a new thread. If parsing
     * throws, the error is printed and no backup is read.
     */
    public static void restoreBackup() {
        if (handler != null && peelService != null) {
            handler.post(new Runnable() {
                public final void run() {
                    try {
                        pendingPeelDevices.clear();
                        String country = AppConfig.resolveCountry();
                        String peelVersion = peelService.d();
                        String[] split = peelVersion.split("-");
                        long versionCode = Long.valueOf(split[split.length - 1]);
                        if ("IN".equalsIgnoreCase(country) && versionCode >= 1704240852L && PeelManager.peelService != null) {
                            PeelMigrator.ResultCallback callback = new PeelMigrator.ResultCallback() {
                                public final void onLoaded(String result) {
                                    new StringBuilder("backup file empty? ").append(result.isEmpty());
                                    // An empty backup starts a MigrationTask on the shared thread
                                    // pool; a non-empty one goes straight to handleResponse with
                                    // true.
                                    if (result.isEmpty()) {
                                        new PeelMigrator.MigrationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                    } else {
                                        PeelMigrator.handleResponse(result, true);
                                    }
                                }
                            };

                            try {
                                new Thread(new PeelInfoReader(callback)).start();
                            } catch (Exception ex) {
                                ex.printStackTrace();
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
     * Each registerReceiver call adds one filter registration for the same receiver object. The
     * single unregisterReceiver in unregisterReceivers removes all of them.
     */
    public static void registerReceivers() {
        try {
            Context context = XMRCApplication.getInstance().getApplicationContext();
            context.registerReceiver(peelReceiver, new IntentFilter("tv.peel.app.device.updated"));
            context.registerReceiver(peelReceiver, new IntentFilter("tv.peel.app.device.migrated"));
            context.registerReceiver(peelReceiver, new IntentFilter("tv.peel.miremote.device.command.sent"));
            context.registerReceiver(peelReceiver, new IntentFilter(Intent.ACTION_VIEW));
            context.registerReceiver(peelReceiver, new IntentFilter("tv.peel.app.restore"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterReceivers() {
        try {
            XMRCApplication.getInstance().getApplicationContext().unregisterReceiver(peelReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The nested posts make the work run only after everything already queued on the handler, plus
     * anything posted before the inner post. The work is: collect the pending ids, hide each
     * matched local device, set migrating to true, relist, then delete the stored info on a new
     * thread.
     */
    private static void switchToPeel() {
        handler.post(new Runnable() {
            public final void run() {
                handler.post(new Runnable() {
                    public final void run() {
                        PeelManager.updatePeelDevices(" switch2peel 1");
                        new StringBuilder("switch peel, list size: ").append(pendingPeelDevices.size());

                        int deviceId;
                        String matchId;
                        for (Iterator i = pendingPeelDevices.iterator(); i.hasNext(); ) {
                            String[] parts = ((String) i.next()).split(":");
                            RemoteDevice pendingDevice = DeviceModelManager.getInstance().findDeviceById(Integer.valueOf(parts[1]).intValue());
                            if (pendingDevice == null) {
                                continue;
                            }
                            matchId = ((MatchRecord) pendingDevice.device).getMatchId();
                            // For a pending id such as "m7:42", if local device 42 has match id
                            // "m7", that device is marked show=false and saved through
                            // updateDevice with false.
                            if (parts[0].contains(matchId)) {
                                deviceId = Integer.valueOf(parts[1]).intValue();
                                ((MatchRecord) DeviceModelManager.getInstance()
                                        .findDeviceById(deviceId).device).show = false;
                                DeviceModelManager.getInstance()
                                        .updateDevice(DeviceModelManager.getInstance()
                                                .findDeviceById(Integer.valueOf(parts[1]).intValue()), false);
                            }
                        }

                        // With migrating true, the second update lists the ":" ids as companion
                        // devices instead of adding them to the pending list again.
                        PeelManager.setMigrating(true);
                        PeelManager.updatePeelDevices(" switch2peel 2");
                        try {
                            new Thread(PeelInfoDeleter.getInstance()).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private static boolean isMigrating() {
        return migrating;
    }

    private static boolean hasPeelApp() {
        boolean found = false;
        PackageManager packageManager = XMRCApplication.getInstance().getApplicationContext().getPackageManager();
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(0);

        for (ApplicationInfo applicationInfo : installedApplications) {
            if ("tv.peel.app".equalsIgnoreCase(applicationInfo.packageName)
                    || "com.evlerio.phone.remotecontroller.peel.plugin".equalsIgnoreCase(applicationInfo.packageName)) {
                found = true;
            }
        }

        return found;
    }

    /**
     * Resolves the action intent, which carries key and secret, to one explicit service and binds
     * with flag 1, Context.BIND_AUTO_CREATE. Any exception is printed and no connection callback
     * follows.
     */
    static void bindPeelService() {
        Intent launchActIntent;
        try {
            launchActIntent = new Intent("tv.peel.service.IPeelAppService");
            launchActIntent.putExtra("key", API_KEY);
            launchActIntent.putExtra("secret", API_SECRET);
            Intent serviceIntent = resolveServiceIntent(appContext, launchActIntent);
            Intent intent = new Intent(serviceIntent);
            appContext.bindService(intent, serviceConnection, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called with no arguments, so a listener has to read the current devices from
     * DeviceModelManager itself.
     */
    public interface DeviceListener {
        void onDevicesChanged();
    }

    /** Shows the other-app entries even where the region or the install would hide them. */
    public static boolean forceShow = false;

    /**
     * Checks only the country list, not isPeelAvailable or whether the app is installed.
     */
    public static boolean isSupported() {
        return isRegionAllowed();
    }

    public static boolean isEnabled() {
        return peelEnabled;
    }

    /**
     * isInstalled and isPeelInstalled both return hasPeelInstalled, so they always agree.
     */
    public static boolean isInstalled() {
        return hasPeelInstalled();
    }

    public static boolean isPeelInstalled() {
        return hasPeelInstalled();
    }

    /**
     * Alias of initialize; call it before start or sync so that the handler and the binding exist.
     */
    public static void init(Context context) {
        initialize(context);
    }

    public static void start() {
        registerReceivers();
    }

    /**
     * Does nothing until initialize has created the handler.
     */
    public static void sync() {
        refreshDevices("sync");
    }

    /**
     * Only unregisters the receiver; the service binding stays as it is.
     */
    public static void release() {
        unregisterReceivers();
    }

    public static void launch(Activity activity) {
        openPeelHome(activity);
    }

    public static void matchSetTopBox(Activity activity) {
        matchStb(activity);
    }
}
