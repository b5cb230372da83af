/*
 * Keeps a per-device view of the apps installed on the connected TV and drives installs onto it.
 * The app list, the package-keyed lookup map, the alias list and the map of in-progress installs
 * all live on the DeviceInfo returned by DeviceModelManager, so most static helpers act on
 * whatever device AirkanManager reports as connected. refreshInstalled sends a package-list
 * request whose reply comes back through AppListCallback into handleAppListResponse, which merges
 * it with the stored list, saves it, starts an IconFetchTask and broadcasts ADD, UPDATE and DELETE
 * changes locally. install registers an InstallingApp, then either asks the TV to install a store
 * app, whose status replies go through handleInstallStatus, or queues a local APK on ApkUploader,
 * whose listener reports back here.
 */
package com.xiaomi.mitv.phone.assistant.app;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.assistant.request.TVRequest;
import com.xiaomi.mitv.phone.assistant.request.model.AppInfoProvider;
import com.xiaomi.mitv.phone.assistant.request.model.DBAppInfo;
import com.xiaomi.mitv.phone.assistant.request.model.LocalApkInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppInfo;
import com.xiaomi.mitv.phone.assistant.request.model.SFAppInfo;
import com.xiaomi.mitv.phone.assistant.utils.ApkUploader;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.social.ResultCallback;
import com.xiaomi.mitv.socialtv.common.net.app.model.AppInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppLocalManager {
    /**
     * Action of the local broadcast sent by broadcastChanges; its "apps" extra carries the
     * LocalChangeApp list.
     */
    public static final String ACTION_LOCAL_APP_CHANGED = "com.xiaomi.assistant.LOCAL_APP_CHANGED";
    private static final String TAG = "AppLocalManager";
    private static final String[] TV_APP_PACKAGES = {
            "com.cmcm.cleanmaster.tv",
            "com.togic.livevideo",
            "hdpfans.com",
            "com.ktcp.video",
            "com.moretv.android",
            "com.cibn.tv",
            "com.elinkway.tvlive2",
            "com.molitv.android",
    };
    /**
     * Maps each package in TV_APP_PACKAGES to its array index, for example "com.ktcp.video" to 3;
     * handleAppListResponse uses these indexes as keys when it places newly found TV apps at the
     * front of the list.
     */
    static final HashMap<String, Integer> TV_APP_ORDER = new HashMap<String, Integer>() {{
        for (int i = 0; i < TV_APP_PACKAGES.length; i++) {
            put(TV_APP_PACKAGES[i], i);
        }
    }};
    /**
     * Sends within this process only; obtained once in the constructor from the application
     * context.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Last IconFetchTask started by startIconFetch, kept so that a running fetch can be cancelled
     * before a new one starts.
     */
    AsyncTask iconTask;

    /**
     * 已安装的app的元信息
     */
    public static class LocalAppInfo implements AppEntry {
        String icon;
        String appName;
        String pkgName;
        String size;
        String version;
        int verCode;
        boolean system;

        LocalAppInfo() {
        }

        /**
         * Copies an AppOverview; a null overview leaves every field empty and system false, while
         * a non-null one sets system when the FLAG_SYSTEM bit of its flags is set.
         */
        private LocalAppInfo(AppInfo.AppOverview appOverview) {
            icon = appOverview == null ? null : appOverview.getIconUrl();
            appName = appOverview == null ? null : appOverview.getName();
            pkgName = appOverview == null ? null : appOverview.getPackageName();
            size = appOverview == null ? null : String.valueOf(appOverview.size);
            version = appOverview == null ? null : appOverview.getVersionName();
            verCode = appOverview == null ? 0 : appOverview.getVersionCode();
            system = appOverview != null && (appOverview.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }

        /**
         * Copies the display fields of any provider; system is always false for entries built
         * here, such as the one recorded after an install finishes.
         */
        LocalAppInfo(AppInfoProvider app) {
            icon = app == null ? null : app.getAppIcon();
            appName = app == null ? null : app.getAppName();
            pkgName = app == null ? null : app.getAppPkgName();
            size = app == null ? null : String.valueOf(app.getAppSize());
            version = app == null ? null : app.getAppVersion();
            verCode = app == null ? 0 : app.getAppVerCode();
            system = false;
        }

        /**
         * Used by handleAppListResponse with fields parsed from the TV's package list; the
         * argument order begins with system and version, not with the name.
         */
        public LocalAppInfo(boolean system, String version, String appName, String pkgName, String icon, String size, int verCode) {
            this.version = version;
            this.appName = appName;
            this.pkgName = pkgName;
            this.icon = icon;
            this.size = size;
            this.verCode = verCode;
            this.system = system;
        }

        private void setIcon(String icon) {
            this.icon = icon;
        }

        @Override
        public final boolean isSystemApp() {
            return system;
        }

        @Override
        public String getAppIcon() {
            return icon;
        }

        @Override
        public String getAppName() {
            return appName;
        }

        @Override
        public String getAppPkgName() {
            return pkgName;
        }

        @Override
        public String getAppSize() {
            return size;
        }

        @Override
        public int getAppVerCode() {
            return verCode;
        }

        @Override
        public String getAppVersion() {
            return version;
        }

        @Override
        public String getSourceName() {
            return "";
        }
    }

    /**
     * States returned by getAppStatus for a package offered for install.
     */
    public static enum AppStatus2 {
        eAppStatusNeedUpdate,
        eAppStatusInstalling,
        eAppStatusWaiting,
        eAppStatusInstall,
        eAppStatusOpen
    }

    /**
     * Callbacks for one install, keyed by package name; InstallingApp holds them only weakly, so
     * the caller must keep its own reference or the callbacks stop arriving.
     */
    public interface InstallListener {
        void onInstalled(String pkg);

        void onProgress(String pkg, float progress);

        void onError(String pkg, int code);
    }

    /**
     * Runs once, from SingletonHolder; it wires a single upload listener into ApkUploader so local
     * APK installs report through the same installing map as store installs.
     */
    private AppLocalManager() {
        localBroadcastManager = LocalBroadcastManager.getInstance(XMRCApplication.getInstance().getApplicationContext());

        AssistantConfig.getInstance().addDeviceStateListener(new AssistantConfig.DeviceStateListener() {
            @Override
            public void onDeviceStateChanged() {

            }
        });
        ApkUploader uploader = ApkUploader.getInstance();
        ApkUploader.UploadListener uploadListener = new ApkUploader.UploadListener() {
            @Override
            public void onProgress(LocalApkInfo info, float progress) {
                // Upload callbacks are matched to installs by package name through the connected
                // device's installing map.
                InstallingApp installingApp = getInstallingApp(info.getAppPkgName());
                // Only entries whose app is exactly a LocalApkInfo are touched, so a store install
                // of the same package is not updated by upload progress.
                if (installingApp != null && installingApp.app.getClass() == LocalApkInfo.class) {
                    installingApp.progress = progress;
                    if (installingApp.listener != null && installingApp.listener.get() != null) {
                        installingApp.listener.get().onProgress(info.getAppPkgName(), progress);
                    }
                }
            }

            @Override
            public void onFinish(LocalApkInfo info, boolean success) {
                InstallingApp installingApp = getInstallingApp(info.getAppPkgName());
                // The entry is removed whether or not it belongs to an upload, so the package
                // stops counting as installing; the listener is then reached through the entry
                // fetched just above.
                HashMap<String, InstallingApp> installingMap = getInstallingMap();
                if (installingMap != null) {
                    installingMap.remove(info.getAppPkgName());
                }
                if (installingApp != null && installingApp.app.getClass() == LocalApkInfo.class
                        && installingApp.listener != null && installingApp.listener.get() != null) {
                    if (success) {
                        installingApp.listener.get().onInstalled(info.getAppPkgName());
                    } else {
                        // Upload failures carry no error code, so listeners receive 0.
                        installingApp.listener.get().onError(info.getAppPkgName(), 0);
                    }
                }
            }
        };
        // The uploader and its progress reporter get the same listener object, so progress and
        // completion arrive through one place.
        uploader.listener = uploadListener;
        uploader.progress.callback = uploadListener;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first loads this class, and the JVM runs
     * that initialisation once even with concurrent callers.
     */
    private static final class SingletonHolder {
        private static AppLocalManager INSTANCE = new AppLocalManager();
    }

    public static AppLocalManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Stores the fraction on the connected device's entry and forwards it to the listener if that
     * is still reachable; an unknown id or missing device data does nothing.
     */
    private static void updateProgress(String id, float progress) {
        HashMap<String, InstallingApp> installingMap = getInstallingMap();
        if (installingMap != null) {
            InstallingApp installingApp = installingMap.get(id);
            if (installingApp != null) {
                installingApp.progress = progress;
                WeakReference<InstallListener> listenerRef = installingApp.listener;
                if (listenerRef != null) {
                    InstallListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onProgress(id, progress);
                    }
                }
            }
        }
    }

    /**
     * Asks the TV through TVRequest to launch the package; the outcome goes straight to callback
     * with no local state change.
     */
    public static void openApp(String pkgName, final ResultCallback callback) {
        final TVRequest.TVProvider provider = TVRequest.getProvider();
        provider.openApp(pkgName, "").subscribe(callback);
    }

    /**
     * Replaces the listener of an install already in the installing map; it does nothing for an
     * unknown package, so it cannot start tracking a new install.
     */
    public static void setInstallListener(String id, InstallListener listener) {
        HashMap<String, InstallingApp> installingMap = getInstallingMap();
        if (installingMap != null) {
            InstallingApp installingApp = installingMap.get(id);
            if (installingApp != null) {
                installingApp.listener = new WeakReference<InstallListener>(listener);
            }
        }
    }

    /**
     * Replaces the entry at its existing position when the package is known, keeping the list
     * order, otherwise appends it; either way one UPDATE or ADD change is broadcast. A null
     * provider or package name does nothing.
     */
    private void addOrUpdateApp(String deviceId, AppInfoProvider appInfo) {
        if (appInfo == null || appInfo.getAppPkgName() == null) {
            return;
        }
        Map<String, AppEntry> appMap = getCurrentAppMap();
        if (appMap != null) {
            List<AppEntry> appList = getAppList(deviceId);
            ArrayList<LocalChangeApp> res = new ArrayList<>();
            LocalAppInfo newAppInfo = new LocalAppInfo(appInfo);
            if (appMap.containsKey(appInfo.getAppPkgName())) {
                // indexOf needs the cached map to hold the same object as the list; if it is not
                // found the list is left as is, but an UPDATE change is still sent.
                int index = appList.indexOf(appMap.get(appInfo.getAppPkgName()));
                if (index >= 0) {
                    appList.remove(index);
                    appList.add(index, newAppInfo);
                }
                res.add(new LocalChangeAppInfo(appInfo, LocalChangeApp.ChangeType.UPDATE));
            } else {
                appList.add(newAppInfo);
                res.add(new LocalChangeAppInfo(appInfo, LocalChangeApp.ChangeType.ADD));
            }
            // Writes the list back through setInstalledApps on the device data only; saveAppList
            // is not called here.
            DeviceModelManager.getInstance().getDeviceData(deviceId).setInstalledApps(appList);
            broadcastChanges(res);
        }
    }

    /**
     * Handles one install status reply from the TV, keyed by package name: status 3 reports
     * progress, status 7 ends the install as finished when its code is 17 and as failed otherwise,
     * status 8 finishes it, and any other status is ignored.
     */
    private void handleInstallStatus(String infoHash, String responseText) {
        final JsonBuilder jb = new JsonBuilder(responseText);
        final JSONObject jo = jb.toJsonObject();
        int status = jo.optInt("status");
        new StringBuilder("parseSuccess result ").append(infoHash).append("status ").append(status);
        switch (status) {
            case 3:
                int progress = jo.optInt("progress");
                int total = jo.optInt("total");
                // The fraction is progress divided by total as a float, for example 30 of 120
                // gives 0.25; a total of 0 yields Infinity or NaN, which is passed on unchanged.
                updateProgress(infoHash, (float) progress / total);
                break;
            case 7:
                int code = jo.optInt("code");
                if (code == 17) {
                    onInstallFinished(infoHash);
                } else {
                    onInstallFailed(infoHash, code);
                }
                break;
            case 8:
                onInstallFinished(infoHash);
                break;
            default:
                break;
        }
    }

    /**
     * Persists the list on a pool thread: the device is looked up again there and saved only if it
     * and its DeviceInfo exist. The same list object is handed over, not a copy.
     */
    void saveAppList(final String deviceId, final List<AppEntry> appList) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                RemoteDevice device = DeviceModelManager.getInstance().getDevice(deviceId);
                if (device != null) {
                    DeviceInfo ext = (DeviceInfo) device.device;
                    if (ext != null) {
                        ext.setInstalledApps(appList);
                        DeviceModelManager.getInstance().saveDevice(device, false);
                    }
                }
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Same throttle and request as refreshInstalled, but for a given device id rather than the
     * connected one.
     */
    private void refreshInstalledApps(String deviceId, boolean refresh) {
        DeviceInfo deviceData = DeviceModelManager.getInstance().getDeviceData(deviceId);
        if (deviceData != null) {
            long lastTime = deviceData.createTime;
            long currentTime = System.currentTimeMillis();
            // Skips the request when the last one was at most 60 seconds ago, no refresh is forced
            // and a list is already stored; for example a call 30 s after the last one with 12
            // stored apps returns early, while one 61 s after it goes out.
            if (currentTime - lastTime <= 60000 && !refresh && deviceData.getInstalledApps().size() != 0) {
                return;
            }
            // createTime serves as the time of the last list request and is stamped before the
            // reply arrives.
            deviceData.createTime = currentTime;
        }
        // Missing device data skips the throttle, so the request is sent in that case.
        TVRequest.getProvider().getInstalledPackages(788047).subscribeWithFlags(new AppListCallback(this, deviceId), 120);
    }

    /**
     * Empty change lists send nothing, so receivers only hear of an actual addition, update or
     * removal.
     */
    private void broadcastChanges(ArrayList<LocalChangeApp> appInfos) {
        if (appInfos.size() > 0) {
            final Intent intent = new Intent(ACTION_LOCAL_APP_CHANGED);
            intent.putParcelableArrayListExtra("apps", appInfos);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Tests bit 0 only, the same bit handleAppListResponse reads from an app's flag to mark a
     * system app.
     */
    private static boolean hasFlag(int type) {
        return (type & 1) > 0;
    }

    /**
     * True only if the connected device's installing map has an entry for the package whose app is
     * of exactly the same class as info, so a local APK upload and a store install of one package
     * are told apart.
     */
    public static boolean isInstalling(AppInfoProvider info) {
        HashMap<String, InstallingApp> installingMap = getInstallingMap();
        if (info == null || installingMap == null) {
            return false;
        }
        InstallingApp installingApp = installingMap.get(info.getAppPkgName());
        return installingApp != null && installingApp.app.getClass() == info.getClass();
    }

    /**
     * Uses the connected device's package-keyed map, built on first use; false when no device is
     * connected.
     */
    public static boolean isInstalled(String pkgName) {
        Map<String, AppEntry> appsMap = getCurrentAppMap();
        return appsMap != null && appsMap.containsKey(pkgName);
    }

    /**
     * A versionCode of 0 is treated as unknown and never reports outdated; otherwise an installed
     * entry with a lower code is outdated, for example local 10 against offered 12.
     */
    private static boolean isOutdated(String pkg, int versionCode) {
        Map<String, AppEntry> appsMap = getCurrentAppMap();
        if (appsMap == null || versionCode == 0) {
            return false;
        }
        AppEntry local = appsMap.get(pkg);
        return local != null && local.getAppVerCode() < versionCode;
    }

    /**
     * A null or empty package returns null without touching the device data.
     */
    public static InstallingApp getInstallingApp(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        HashMap<String, InstallingApp> installingMap = getInstallingMap();
        if (installingMap != null) {
            return installingMap.get(pkg);
        }
        return null;
    }

    /**
     * Checks run in this order, so a package in the installed map is reported Installing while its
     * update runs, NeedUpdate while older than offered, else Open. A null info gives Install.
     */
    public static AppStatus2 getAppStatus(AppInfoProvider info) {
        if (info == null)
            return AppStatus2.eAppStatusInstall;
        String pkg = info.getAppPkgName();
        int versionCode = info.getAppVerCode();
        if (isInstalling(info)) {
            return AppStatus2.eAppStatusInstalling;
        } else if (isOutdated(pkg, versionCode)) {
            return AppStatus2.eAppStatusNeedUpdate;
        } else if (isInstalled(pkg)) {
            return AppStatus2.eAppStatusOpen;
        } else {
            return AppStatus2.eAppStatusInstall;
        }
    }

    /**
     * Builds, once per DeviceInfo, the list of AppIconMapper aliases for installed packages,
     * skipping packages with no alias or an empty one; later calls return the cached list as is.
     * Null when no device is connected or it has no data.
     */
    public static ArrayList<String> getCurrentAppNames() {
        String deviceId = AirkanManager.getInstance().getConnectedDeviceId();
        if (deviceId == null) {
            return null;
        }
        DeviceInfo deviceData = DeviceModelManager.getInstance().getDeviceData(deviceId);
        if (deviceData == null) {
            return null;
        }
        if (deviceData.appNames == null) {
            deviceData.appNames = new ArrayList<>();
            List<AppEntry> appList = deviceData.getInstalledApps();
            for (AppEntry apk : appList) {
                String pkg = apk.getAppPkgName();
                String alias = AppIconMapper.packageAliases.get(pkg);
                if (alias != null && alias.length() > 0) {
                    deviceData.appNames.add(alias);
                }
            }
        }
        return (ArrayList<String>) deviceData.appNames;
    }

    /**
     * Merges a fresh package list from the TV into the stored one: packages still present keep
     * their old position and icon but take the new version data, missing ones become DELETE
     * changes, and new ones become ADD changes. Any parse failure is caught and printed, leaving
     * stored data untouched.
     */
    void handleAppListResponse(String deviceId, String response) {
        if (response != null) {
            List<AppEntry> oldApps = getAppList(deviceId);
            if (oldApps == null) {
                oldApps = new ArrayList<>();
            }
            // Indexes the previous list by package so the kept-or-new check and icon reuse need no
            // scan.
            Map<String, AppEntry> oldAppMap = new HashMap<>();
            for (AppEntry app : oldApps) {
                oldAppMap.put(app.getAppPkgName(), app);
            }
            try {
                Map<String, LocalAppInfo> newAppMap = new HashMap<>();
                ArrayList<LocalAppInfo> newApps = new ArrayList<>();
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    // Each element is taken as text and parsed by JsonBuilder; elements that give
                    // no object are skipped.
                    String item = array.optString(i);
                    JSONObject jo = new JsonBuilder(item).toJsonObject();
                    if (jo != null) {
                        String pkg = jo.optString("package");
                        // Entries without a package name are dropped.
                        if (!TextUtils.isEmpty(pkg)) {
                            String verName = jo.optString("verName");
                            String label = jo.optString("label");
                            String totalSize = jo.optString("totalSize");
                            int verCode = jo.optInt("verCode");
                            // Bit 0 of flag marks a system app, as in hasFlag.
                            boolean system = (jo.optInt("flag") & 1) > 0;
                            String icon = jo.optString("icon");
                            LocalAppInfo app = new LocalAppInfo(system, verName, label, pkg, icon, totalSize, verCode);
                            // leave out this assistant's own apps
                            if (!pkg.contains("wukongtv") && !label.contains("\u609f\u7a7a\u9065\u63a7")
                                    && !pkg.contains("com.xiaomi.mitv.assistant.manual")) {
                                // Keeps the icon already stored for a known package in place of
                                // the one from this reply.
                                if (oldAppMap.containsKey(pkg)) {
                                    app.icon = oldAppMap.get(pkg).getAppIcon();
                                }
                                newAppMap.put(pkg, app);
                                newApps.add(app);
                            }
                        }
                    }
                }
                // apps becomes the new stored list: kept apps first in their old order, then new
                // ones.
                List<AppEntry> apps = new ArrayList<>();
                ArrayList<LocalChangeApp> changes = new ArrayList<>();
                // Walks the old list in order so kept apps retain their positions; each kept
                // package swaps in its new entry with the old icon.
                for (AppEntry oldApp : oldApps) {
                    if (newAppMap.containsKey(oldApp.getAppPkgName())) {
                        LocalAppInfo app = newAppMap.get(oldApp.getAppPkgName());
                        app.icon = oldApp.getAppIcon();
                        apps.add(app);
                        continue;
                    }
                    // A package absent from the new reply, or one dropped by the filter above, is
                    // reported as deleted.
                    changes.add(new LocalChangeAppInfo(oldApp, LocalChangeApp.ChangeType.DELETE));
                }
                new StringBuilder("Existing app count: ").append(apps.size());
                // newly installed known TV apps go to the front, in TV_APP_ORDER
                HashMap<Integer, AppEntry> orderedApps = new HashMap<>();
                // Example: if com.ktcp.video (order 3) and a package not in TV_APP_ORDER are new,
                // the first is keyed by 3 and later inserted at the front, while the other is
                // appended after all kept apps; both become ADD changes.
                for (AppEntry app : newApps) {
                    String pkg = app.getAppPkgName();
                    if (!oldAppMap.containsKey(pkg)) {
                        if (TV_APP_ORDER.containsKey(pkg)) {
                            orderedApps.put(TV_APP_ORDER.get(pkg), app);
                        } else {
                            apps.add(app);
                        }
                        changes.add(new LocalChangeAppInfo(app, LocalChangeApp.ChangeType.ADD));
                    }
                }
                apps.addAll(0, orderedApps.values());
                new StringBuilder("Total app count: ").append(apps.size());
                // Only additions and deletions count as changes, so a reply that only changes
                // versions of kept packages is not saved.
                if (changes.size() > 0) {
                    saveAppList(deviceId, apps);
                }
                // The icon fetch runs after every successful parse, even with no changes, and
                // replaces any fetch still running.
                startIconFetch(deviceId);
                broadcastChanges(changes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the install entry first so the package stops counting as installing, passes the code
     * to the listener, then asks for a throttled refresh; missing device data or entry still leads
     * to the refresh.
     */
    private void onInstallFailed(String id, int code) {
        HashMap<String, InstallingApp> installingMap = getInstallingMap();
        if (installingMap != null) {
            new StringBuilder("install failed ").append(id).append(", error:").append(code)
                    .append(",installingAppMap size = ").append(installingMap.size());
            InstallingApp installingApp = installingMap.get(id);
            installingMap.remove(id);
            if (installingApp != null) {
                WeakReference<InstallListener> listenerRef = installingApp.listener;
                if (listenerRef != null) {
                    InstallListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onError(id, code);
                    }
                }
            }
        }
        refreshInstalled(false);
    }

    /**
     * Returns the device's stored list itself, so callers that modify it change the cached data;
     * null when the device has no data.
     */
    public static List<AppEntry> getAppList(String deviceId) {
        DeviceInfo deviceData = DeviceModelManager.getInstance().getDeviceData(deviceId);
        return deviceData != null ? deviceData.getInstalledApps() : null;
    }

    /**
     * Clearing appExtras drops every in-progress install of the connected device together with its
     * listeners; getInstallingMap creates an empty map on next use.
     */
    public static void clearCurrentCache() {
        String deviceId = AirkanManager.getInstance().getConnectedDeviceId();
        DeviceInfo deviceData = DeviceModelManager.getInstance().getDeviceData(deviceId);
        if (deviceData != null) {
            deviceData.appExtras = null;
        }
    }

    /**
     * Same replace-or-append as addOrUpdateApp, but for the connected device; returns early when
     * nothing is connected.
     */
    private void addOrUpdateCurrentApp(AppInfoProvider appInfo) {
        if (appInfo == null || appInfo.getAppPkgName() == null) {
            return;
        }
        String deviceId = AirkanManager.getInstance().getConnectedDeviceId();
        if (deviceId == null) {
            return;
        }
        if (appInfo == null || appInfo.getAppPkgName() == null) {
            return;
        }
        Map<String, AppEntry> appMap = getCurrentAppMap();
        if (appMap != null) {
            List<AppEntry> appList = getAppList(deviceId);
            ArrayList<LocalChangeApp> res = new ArrayList<>();
            LocalAppInfo newAppInfo = new LocalAppInfo(appInfo);
            if (appMap.containsKey(appInfo.getAppPkgName())) {
                int index = appList.indexOf(appMap.get(appInfo.getAppPkgName()));
                if (index >= 0) {
                    appList.remove(index);
                    appList.add(index, newAppInfo);
                }
                res.add(new LocalChangeAppInfo(appInfo, LocalChangeApp.ChangeType.UPDATE));
            } else {
                appList.add(newAppInfo);
                res.add(new LocalChangeAppInfo(appInfo, LocalChangeApp.ChangeType.ADD));
            }
            DeviceModelManager.getInstance().getDeviceData(deviceId).setInstalledApps(appList);
            broadcastChanges(res);
        }
    }

    /**
     * In-progress installs live on the connected device's DeviceInfo keyed by package name, so
     * another device shows a different map; the map is created empty on first use and null is
     * returned only when there is no device data.
     */
    public static HashMap<String, InstallingApp> getInstallingMap() {
        String deviceId = AirkanManager.getInstance().getConnectedDeviceId();
        DeviceInfo deviceData = DeviceModelManager.getInstance().getDeviceData(deviceId);
        if (deviceData != null) {
            if (deviceData.appExtras == null) {
                deviceData.appExtras = new HashMap<>();
            }
            return deviceData.appExtras;
        }
        return null;
    }

    /**
     * Device-id variant of getCurrentAppMap.
     */
    private static Map<String, AppEntry> getAppMap(String deviceId) {
        DeviceInfo deviceData = DeviceModelManager.getInstance().getDeviceData(deviceId);
        if (deviceData != null) {
            if (deviceData.appInfoByPackage == null) {
                deviceData.appInfoByPackage = new HashMap<>();
                List<AppEntry> appList = deviceData.getInstalledApps();
                for (AppEntry wrapper : appList) {
                    deviceData.appInfoByPackage.put(wrapper.getAppPkgName(), wrapper);
                }
            }
            return deviceData.appInfoByPackage;
        }
        return null;
    }

    /**
     * Same alias list as getCurrentAppNames, but for an explicit device id.
     */
    private static ArrayList<String> getAppNameList(String deviceId) {
        DeviceInfo deviceData = DeviceModelManager.getInstance().getDeviceData(deviceId);
        if (deviceData == null) {
            return null;
        }
        if (deviceData.appNames == null) {
            deviceData.appNames = new ArrayList<>();
            List<AppEntry> appList = deviceData.getInstalledApps();
            for (AppEntry apk : appList) {
                String pkg = apk.getAppPkgName();
                String alias = AppIconMapper.packageAliases.get(pkg);
                if (alias != null && alias.length() > 0) {
                    deviceData.appNames.add(alias);
                }
            }
        }
        return (ArrayList<String>) deviceData.appNames;
    }

    /**
     * The lookup is built once from the installed list and cached in appInfoByPackage; if a
     * package appears twice, the later entry wins.
     */
    private static Map<String, AppEntry> getCurrentAppMap() {
        String deviceId = AirkanManager.getInstance().getConnectedDeviceId();
        if (deviceId != null) {
            DeviceInfo deviceData = DeviceModelManager.getInstance().getDeviceData(deviceId);
            if (deviceData != null) {
                if (deviceData.appInfoByPackage == null) {
                    deviceData.appInfoByPackage = new HashMap<>();
                    List<AppEntry> appList = deviceData.getInstalledApps();
                    for (AppEntry wrapper : appList) {
                        deviceData.appInfoByPackage.put(wrapper.getAppPkgName(), wrapper);
                    }
                }
                return deviceData.appInfoByPackage;
            }
        }
        return null;
    }

    /**
     * Removes an install entry without notifying its listener.
     */
    private static void removeInstalling(String id) {
        HashMap<String, InstallingApp> installingMap = getInstallingMap();
        if (installingMap != null) {
            installingMap.remove(id);
        }
    }

    /**
     * On success, records the app in the connected device's list from the info captured at install
     * time, notifies the listener, then forces a refresh past the 60-second throttle; the refresh
     * runs even when no entry was found.
     */
    private void onInstallFinished(String id) {
        HashMap<String, InstallingApp> installingMap = getInstallingMap();
        if (installingMap != null) {
            InstallingApp installingApp = installingMap.get(id);
            installingMap.remove(id);
            if (installingApp != null) {
                AppInfoProvider info = installingApp.app;
                if (info != null && info.getAppPkgName() != null) {
                    String deviceId = AirkanManager.getInstance().getConnectedDeviceId();
                    if (deviceId != null && info != null && info.getAppPkgName() != null) {
                        Map<String, AppEntry> appMap = getCurrentAppMap();
                        if (appMap != null) {
                            List<AppEntry> appList = getAppList(deviceId);
                            ArrayList<LocalChangeApp> res = new ArrayList<>();
                            // The new entry has system false and the provider's icon; the later
                            // refresh replaces its version data but keeps this icon.
                            LocalAppInfo newAppInfo = new LocalAppInfo(info);
                            if (appMap.containsKey(info.getAppPkgName())) {
                                int index = appList.indexOf(appMap.get(info.getAppPkgName()));
                                if (index >= 0) {
                                    appList.remove(index);
                                    appList.add(index, newAppInfo);
                                }
                                res.add(new LocalChangeAppInfo(info, LocalChangeApp.ChangeType.UPDATE));
                            } else {
                                appList.add(newAppInfo);
                                res.add(new LocalChangeAppInfo(info, LocalChangeApp.ChangeType.ADD));
                            }
                            DeviceModelManager.getInstance().getDeviceData(deviceId).setInstalledApps(appList);
                            broadcastChanges(res);
                        }
                    }
                }
                WeakReference<InstallListener> listenerRef = installingApp.listener;
                if (listenerRef != null) {
                    InstallListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onInstalled(id);
                    }
                }
            }
        }
        refreshInstalled(true);
    }

    /**
     * Device-id variant of getInstallingMap.
     */
    private static HashMap<String, InstallingApp> getInstallingMapFor(String deviceId) {
        DeviceInfo deviceData = DeviceModelManager.getInstance().getDeviceData(deviceId);
        if (deviceData != null) {
            if (deviceData.appExtras == null) {
                deviceData.appExtras = new HashMap<>();
            }
            return deviceData.appExtras;
        }
        return null;
    }


    /**
     * Only one icon fetch runs at a time: a running one is cancelled, which under AsyncTask means
     * its onPostExecute is not called, before a new one starts for deviceId.
     */
    private void startIconFetch(String deviceId) {
        if (iconTask == null || iconTask.getStatus() == AsyncTask.Status.FINISHED) {
            iconTask = new IconFetchTask(this, deviceId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            iconTask.cancel(true);
            iconTask = new IconFetchTask(this, deviceId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Tracks one install: the provider it started from, whose exact class decides which path
     * reports on it, a weakly held listener and the last progress fraction. As an inner class it
     * needs an AppLocalManager instance to be created.
     */
    public final class InstallingApp {
        public AppInfoProvider app;
        public WeakReference<InstallListener> listener;
        public float progress;

        public InstallingApp(AppInfoProvider app, InstallListener listener) {
            this.app = app;
            this.listener = new WeakReference<>(listener);
            this.progress = 0.0F;
        }
    }

    /**
     * Entries of a device's installed list; isSystemApp adds the system flag to the provider
     * fields.
     */
    public interface AppEntry extends AppInfoProvider {

        boolean isSystemApp();

    }

    /**
     * Parcelable change record sent in the local broadcast; it carries the display fields and a
     * ChangeType but not the system flag, which is therefore false after unparcelling.
     */
    private static class LocalChangeAppInfo extends LocalAppInfo implements LocalChangeApp {
        ChangeType changeType;

        /**
         * Must read fields in exactly the order writeToParcel writes them: icon, name, package,
         * size, version, version code, then the change type's name.
         */
        private LocalChangeAppInfo(Parcel source) {
            icon = source.readString();
            appName = source.readString();
            pkgName = source.readString();
            size = source.readString();
            version = source.readString();
            verCode = source.readInt();
            // Enum.valueOf turns the written name back into a ChangeType and throws on a name it
            // does not know.
            changeType = ChangeType.valueOf(source.readString());
        }

        /**
         * Copies fields from any provider; unlike LocalAppInfo(AppInfoProvider), the size is taken
         * as given rather than passed through String.valueOf.
         */
        private LocalChangeAppInfo(AppInfoProvider appInfo, ChangeType changeType) {
            this.changeType = changeType;
            icon = appInfo == null ? null : appInfo.getAppIcon();
            appName = appInfo == null ? null : appInfo.getAppName();
            pkgName = appInfo == null ? null : appInfo.getAppPkgName();
            size = appInfo == null ? null : appInfo.getAppSize();
            version = appInfo == null ? null : appInfo.getAppVersion();
            verCode = appInfo == null ? 0 : appInfo.getAppVerCode();
        }

        public static final Parcelable.Creator<LocalChangeAppInfo> CREATOR = new Creator<LocalChangeAppInfo>() {
            @Override
            public LocalChangeAppInfo createFromParcel(Parcel source) {
                return new LocalChangeAppInfo(source);
            }

            @Override
            public LocalChangeAppInfo[] newArray(int size) {
                return new LocalChangeAppInfo[size];
            }
        };

        @Override
        public final ChangeType getChangeType() {
            return changeType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(icon);
            dest.writeString(appName);
            dest.writeString(pkgName);
            dest.writeString(size);
            dest.writeString(version);
            dest.writeInt(verCode);
            // The change type is written by name so the parcel constructor can read it back with
            // valueOf.
            dest.writeString(changeType.name());
        }

        @Override
        public String toString() {
            return "LocalChangeApp{" +
                    "changeType=" + changeType +
                    ", appName=" + appName +
                    '}';
        }
    }

    public interface LocalChangeApp extends Parcelable, AppInfoProvider {
        public enum ChangeType {
            UPDATE, DELETE, ADD
        }

        ChangeType getChangeType();
    }

    /**
     * Starts an install for a non-null provider, chosen by its exact class: a store app with an id
     * is installed by the TV, a LocalApkInfo is uploaded. The entry is registered in the
     * installing map before either starts, so getAppStatus reports it at once; for any other class
     * only that entry and the analytics event are recorded.
     */
    public final void install(final AppInfoProvider info, final InstallListener listener) {
        String id = null;
        int src = 0;
        // Exact class checks, so a subclass of these types matches none; src is 2, 1 or 3 per
        // store type and stays 0 otherwise, which also goes into the analytics event.
        if (MiAppInfo.class == info.getClass()) {
            id = ((MiAppInfo) info).getAppId();
            src = 2;
        } else if (DBAppInfo.class == info.getClass()) {
            id = ((DBAppInfo) info).getAppId();
            src = 1;
        } else if (SFAppInfo.class == info.getClass()) {
            id = ((SFAppInfo) info).getAppId();
            src = 3;
        }
        final String pkg = info.getAppPkgName();
        HashMap<String, InstallingApp> installingMap = getInstallingMap();
        if (installingMap != null) {
            // A second install of the same package replaces the earlier entry and its listener.
            installingMap.put(pkg, new InstallingApp(info, listener));
        }
        if (id != null) {
            // Status replies for the package go to handleInstallStatus; an error ends the install
            // as failed with the returned code.
            TVRequest.getProvider().installApp(id, true, 0.1f, src).subscribeWithFlags(new ResultCallback() {
                @Override
                public void onError(int code, String message) {
                    onInstallFailed(pkg, code);
                }

                @Override
                public void onSuccess(String responseText, byte[] data) {
                    handleInstallStatus(pkg, responseText);
                }
            }, 3600);
        } else if (LocalApkInfo.class == info.getClass()) {
            LocalApkInfo apk = (LocalApkInfo) info;
            ApkUploader uploader = ApkUploader.getInstance();
            // The uploader is pointed at the current device before the APK is queued.
            uploader.host = AssistantConfig.getInstance().getCurrentDeviceId();
            // A new list replaces apkList, so the previous list object is left unchanged.
            ArrayList<LocalApkInfo> pending = new ArrayList<>();
            pending.addAll(uploader.apkList);
            pending.add(apk);
            uploader.apkList = pending;
            // A session check starts only when no upload is running; otherwise only the queue
            // grows.
            if (!uploader.uploading) {
                uploader.new CheckSessionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
        // The event extra is the map's toString text holding the app name and src.
        HashMap<String, String> map = new HashMap<>();
        map.put("name", info.getAppName());
        map.put("src", String.valueOf(src));
        Analytics2.trackMilinkWithExtra("installapp", map.toString());
    }

    /**
     * Requests the connected device's package list unless the 60-second throttle applies; true
     * forces it. The reply reaches handleAppListResponse through AppListCallback, and nothing is
     * sent when no device is connected.
     */
    public final void refreshInstalled(boolean refresh) {
        final String deviceId = AirkanManager.getInstance().getConnectedDeviceId();
        if (deviceId != null) {
            DeviceInfo deviceData = DeviceModelManager.getInstance().getDeviceData(deviceId);
            if (deviceData != null) {
                long lastTime = deviceData.createTime;
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTime <= 60000 && !refresh && deviceData.getInstalledApps().size() != 0) {
                    return;
                }
                deviceData.createTime = currentTime;
            }
            TVRequest.getProvider().getInstalledPackages(788047).subscribeWithFlags(new AppListCallback(this, deviceId), 120);
        }
    }
}
