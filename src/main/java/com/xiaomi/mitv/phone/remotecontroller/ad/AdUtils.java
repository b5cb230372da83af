/*
 * Launches ad click targets through the MSA landing-page service and reports ad lifecycle events
 * to the analytics tracker. A lazily built singleton probes the service version once and records
 * it in static flags, and it creates a Handler that later callbacks use to post UI work. onAdClick
 * picks a path by target type: a linker queues a deeplink and an H5 page, while an intenter first
 * tries to open the app and, only if that fails, shows a download dialog or starts a
 * service-driven download flow. Every stage reports through trackEvent. recordEntry and
 * isNotRecentlyShown share a time-keyed map that throttles how often an entry is shown.
 */
package com.xiaomi.mitv.phone.remotecontroller.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.miui.msa.api.landingPage.AppStatus;
import com.miui.msa.api.landingPage.LandingPageHelper;
import com.miui.msa.api.landingPage.LandingPageProxy;
import com.miui.msa.api.landingPage.LandingPageProxyForOldOperation;
import com.miui.systemAdSolution.landingPage.ILandingPageListener;
import com.miui.systemAdSolution.landingPageV2.listener.IDeeplinkListener;
import com.miui.systemAdSolution.landingPageV2.listener.IDownloadListener;
import com.miui.systemAdSolution.landingPageV2.listener.IH5Listener;
import com.miui.systemAdSolution.landingPageV2.task.action.Action;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdUtils {

    /**
     * Event names sent as the "e" parameter and, lowercased, as the analytics action name;
     * trackLogEvents also compares them case-insensitively with each LogHTTP event to pick the
     * monitor URLs.
     */
    public static final String EVENT_VIEW = "VIEW";
    public static final String EVENT_CLICK = "CLICK";
    public static final String EVENT_APP_START_DOWNLOAD = "APP_START_DOWNLOAD";
    public static final String EVENT_APP_DOWNLOAD_SUCCESS = "APP_DOWNLOAD_SUCCESS";
    public static final String EVENT_APP_INSTALL_START = "APP_INSTALL_START";
    public static final String EVENT_APP_INSTALL_SUCCESS = "APP_INSTALL_SUCCESS";
    public static final String EVENT_APP_DOWNLOAD_CANCEL = "APP_DOWNLOAD_CANCEL";

    public static final String EVENT_APP_OTHER_LAUNCH_DEEPLINK_SUCCESS = "APP_OTHER_LAUNCH_DEEPLINK_SUCCESS";
    public static final String EVENT_CLOSE = "CLOSE";


    public static final String SOURCE_CONTROLLER = "controller";
    public static final String VERSION_1_1_F_1 = "1.1.f.1";
    public static final String SOURCE_ACRC = "acrc";
    public static final String VERSION_1_1_F_4 = "1.1.f.4";
    public static final String SOURCE_TVRC = "tvrc";
    public static final String VERSION_1_1_F_5 = "1.1.f.5";
    public static final String SOURCE_MITV = "mitv";
    public static final String VERSION_1_1_F_3 = "1.1.f.3";
    public static final String SOURCE_EPG = "epg";
    public static final String VERSION_1_1_F_2 = "1.1.f.2";

    private static final String TAG = "AdUtils";

    /**
     * Set once by getInstance, which also runs initialize, so every field below is ready by the
     * time the instance is returned.
     */
    private static AdUtils instance = null;
    public Handler handler;
    /**
     * Written only by initialize; they stay false until getInstance has run once, so isAdEnabled
     * reports false before then.
     */
    public static boolean msaAvailable = false;
    public static boolean msaV2Supported = false;
    public AdInfo currentAdInfo;
    private AdInfo lastAdInfo;

    public static Analytics analytics;

    /**
     * Maps the time an entry was recorded, in milliseconds, to the entry string; each string is
     * kept under at most one key because recordEntry deletes the older key first.
     */
    private LongSparseArray<String> recentEntries = new LongSparseArray<>();

    /**
     * Open download dialogs keyed by package name, so a second click for the same package reuses
     * the dialog; a dialog's onActionResult removes its own entry.
     */
    HashMap<String, AdDownloadDialog> mDialogMap = new HashMap<>();

    /**
     * The inner null check under the class lock keeps two racing first calls from both building
     * and initializing an instance; the first caller also fixes the thread whose Looper backs
     * handler.
     */
    public static AdUtils getInstance() {
        if (instance == null) {
            synchronized (AdUtils.class) {
                if (instance == null) {
                    instance = new AdUtils();
                    instance.initialize(XMRCApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Builds the app description passed to showAppDetailCard2; size, category and both
     * landing-page URLs are always sent as empty strings. If a put throws, the error is logged and
     * the JSON built so far is returned; a null argument makes org.json drop that key rather than
     * store it.
     */
    static String buildAppInfoJson(String pkg, String name, String description, String downUrl, String iconUrl) {
        JSONObject appJson = new JSONObject();
        try {
            appJson.put("package", pkg); // 包名
            appJson.put("size", "");
            appJson.put("name", name); // app名称
            appJson.put("description", description);
            appJson.put("category", "");
            appJson.put("downloadUrl", downUrl); // 下载链接
            appJson.put("iconUrl", iconUrl); // icon链接
            appJson.put("landingPageDeeplinkUrl", "");
            appJson.put("landingPageH5Url", "");
        } catch (JSONException e) {
            Log.e(TAG, "getAppInfo error", e);
        }
        return appJson.toString();
    }

    /**
     * Must run before any click or tracking call: it sets analytics, which trackLogEvents needs,
     * and the handler that the download callbacks post to.
     */
    private void initialize(Context context) {
        AdDataLoader.initDeviceId();
        analytics = Analytics.getInstance(context);
        LandingPageProxy proxy = new LandingPageProxy(XMRCApplication.getInstance());
        int version = proxy.getServiceVersion();

        Log.e(TAG,  "msa version = "+version);
        // A version of zero or below means the landing-page service cannot be used, so both flags
        // are cleared; for example, version 1 gives msaAvailable true with msaV2Supported left
        // false, and version 2 sets both.
        if (version <= 0) {
            msaAvailable = false;
            msaV2Supported = false;
        } else {
            msaAvailable = true;
            if (version == 2) {
                msaV2Supported = true;
            }
        }
        // The no-argument Handler binds to the Looper of the calling thread, so the first
        // getInstance call must come from a thread that has one, normally the main thread.
        handler = new Handler();
        Analytics2.trackTimed("msa", "version", version);
    }

    private static boolean isMsaAvailable() {
        return msaAvailable;
    }

    private static boolean isMsaV2Supported() {
        return msaV2Supported;
    }

    private AdInfo getCurrentAdInfo() {
        return currentAdInfo;
    }

    private void setCurrentAdInfo(AdInfo adInfo) {
        currentAdInfo = adInfo;
    }

    private AdInfo getLastAdInfo() {
        return lastAdInfo;
    }

    private void setLastAdInfo(AdInfo adInfo) {
        lastAdInfo = adInfo;
    }

    /**
     * Ads count as enabled only when the remote config allows them and the service probe found a
     * usable version; isNotRecentlyShown refuses every entry otherwise.
     */
    private static boolean isAdEnabled() {
        return AssistantConfig.getInstance().adVisible && msaAvailable;
    }

    private void handleAdClick(final AdInfo adInfo) {
        onAdClick(null, adInfo);
    }

    /**
     * context may be null, as handleAdClick passes; the intenter path then always falls back to
     * startDownloadFlow because the dialog needs a context.
     */
    public final void onAdClick(final Context context, final AdInfo adInfo) {
        if (adInfo != null) {
            AdInfo.Target target = adInfo.getTargetInfo();
            if (target != null) {
                if (target instanceof AdInfo.Linker) {
                    startLinkerTarget(adInfo);
                } else if (target instanceof AdInfo.Intenter) {
                    startIntenterTarget(context, adInfo);
                }
                // The click is tracked for any non-null target, even one that is neither a Linker
                // nor an Intenter and so launched nothing.
                trackEvent(adInfo, EVENT_CLICK);
            }
        }
    }

    /**
     * Queues two actions on one proxy: the linker's deeplink, whose success is tracked, and its H5
     * URL, whose listener ignores the result. Errors from building or running the task are logged
     * and dropped.
     */
    private void startLinkerTarget(AdInfo adInfo) {
        if (adInfo != null) {
            final AdInfo info = adInfo;
            final AdInfo.Linker linker = (AdInfo.Linker) adInfo.getTargetInfo();
            try {
                LandingPageProxy proxyV2 = new LandingPageProxy(XMRCApplication.getInstance());
                proxyV2.addAction(LandingPageHelper.buildDeeplinkAction(linker.getDeepLink(),
                        "", false, new IDeeplinkListener.Stub() {
                            @Override
                            public void onDeeplinkSuccess() throws RemoteException {
                                trackEvent(info, EVENT_APP_OTHER_LAUNCH_DEEPLINK_SUCCESS);
                            }

                            @Override
                            public void onDeeplinkFail() throws RemoteException {
                            }
                        }));
                proxyV2.addAction(LandingPageHelper.buildH5Action(linker.getLinkUrl(), false,
                        new IH5Listener.Stub() {
                            @Override
                            public void onH5Success() throws RemoteException {
                            }

                            @Override
                            public void onH5Fail() throws RemoteException {
                            }
                        }));
                // Nothing runs until executeTask, so both addAction calls must come before it.
                proxyV2.executeTask();
            } catch (Exception exception) {
                Log.e(TAG, "deeplinkStartApp e : ", exception);
            }
        }
    }

    /**
     * Tries to open the advertised app first; only when launching by package name fails does it
     * post handleIntenter to show a dialog or start a download.
     */
    private void startIntenterTarget(final Context context, final AdInfo info) {
        final AdInfo.Intenter intenter = (AdInfo.Intenter) info.getTargetInfo();
        Bundle bundle = new Bundle();
        // The intenter's 0/1 flags become booleans here; startDownloadFlow reads startAppFlags,
        // showCancelFlags and dismissWhenDownloadStart back from this bundle.
        bundle.putBoolean("isDownloadBySystem", false);
        bundle.putBoolean("dismissWhenDownloadStart", true);
        bundle.putBoolean("showCancelFlags", intenter.getCancelable() == 1);
        bundle.putBoolean("startAppFlags", intenter.getAutoLaunch() == 1);
        // The first listener covers the deeplink URL and the second covers launching by package
        // name; a success on either is tracked as a deeplink success.
        openDeeplinks(intenter.getDeepLink(), intenter.getPkgName(), new IDeeplinkListener.Stub() {
            @Override
            public void onDeeplinkSuccess() throws RemoteException {
                trackEvent(info, EVENT_APP_OTHER_LAUNCH_DEEPLINK_SUCCESS);
            }

            @Override
            public void onDeeplinkFail() throws RemoteException {
            }
        }, new IDeeplinkListener.Stub() {
            @Override
            public void onDeeplinkSuccess() throws RemoteException {
                trackEvent(info, EVENT_APP_OTHER_LAUNCH_DEEPLINK_SUCCESS);
            }

            @Override
            public void onDeeplinkFail() throws RemoteException {
                // The fallback is posted to handler so the dialog or download start runs on the
                // handler's thread rather than inside the binder callback.
                handler.post(() -> handleIntenter(intenter, context, info, bundle));
            }

            private void handleIntenter(final AdInfo.Intenter intenter, final Context context, final AdInfo info, Bundle bundle) {
                // The in-app dialog path needs all three: v2 service support, popup set to 1 in
                // the intenter, and a non-null context. Otherwise, including popup 1 without v2
                // support, the service flow below is used.
                if (msaV2Supported && intenter.getPopup() == 1 && context != null) {
                    AdDownloadDialog dialog = null;
                    String pkgName = intenter.getPkgName();
                    // Reusing the mapped dialog means repeated clicks on the same package show the
                    // existing dialog and keep its first AdInfo and callbacks.
                    dialog = mDialogMap.get(pkgName);
                    if (dialog == null) {
                        dialog = new AdDownloadDialog(context, info, new AdDownloadDialog.AdDialogCallback() {
                            @Override
                            public void onDownloadStart() {
                                trackEvent(info, EVENT_APP_START_DOWNLOAD);
                            }

                            @Override
                            public void onDownloadSuccess() {
                                trackEvent(info, EVENT_APP_DOWNLOAD_SUCCESS);
                            }

                            @Override
                            public void onDownloadFail() {

                            }

                            @Override
                            public void onDownloadComplete() {
                                trackEvent(info, EVENT_APP_OTHER_LAUNCH_DEEPLINK_SUCCESS);
                            }

                            @Override
                            public void onInstallStart() {
                                trackEvent(info, EVENT_APP_INSTALL_START);
                            }

                            @Override
                            public void onInstallSuccess() {
                                trackEvent(info, EVENT_APP_INSTALL_SUCCESS);
                                // After the dialog's install succeeds, the app is opened by
                                // deeplink and then by package name, in the same order as the
                                // first attempt.
                                AdUtils.openDeeplinks(intenter.getDeepLink(), intenter.getPkgName(), new IDeeplinkListener.Stub() {
                                    @Override
                                    public void onDeeplinkSuccess() throws RemoteException {
                                        trackEvent(info, EVENT_APP_OTHER_LAUNCH_DEEPLINK_SUCCESS);
                                    }

                                    @Override
                                    public void onDeeplinkFail() throws RemoteException {
                                    }
                                }, new IDeeplinkListener.Stub() {
                                    @Override
                                    public void onDeeplinkSuccess() throws RemoteException {
                                        trackEvent(info, EVENT_APP_OTHER_LAUNCH_DEEPLINK_SUCCESS);
                                    }

                                    @Override
                                    public void onDeeplinkFail() throws RemoteException {
                                    }
                                });
                            }

                            @Override
                            public void onActionResult(String pkgName, boolean downloadTask) {
                                // Removing by the package name the dialog reports keeps mDialogMap
                                // from holding finished dialogs.
                                AdDownloadDialog dialog = mDialogMap.remove(pkgName);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        // Stored before show() so that the catch below can remove it again if
                        // showing fails.
                        mDialogMap.put(pkgName, dialog);
                    }
                    try {
                        // show() can throw when the context's window is gone. The exception is
                        // logged, and the dialog is removed from mDialogMap.
                        dialog.show();
                    } catch (Exception exception) {
                        Log.e(TAG, "show dialog e : ", exception);
                        mDialogMap.remove(pkgName);
                    }
                } else {
                    // popup becomes needPopWindow and prompt becomes needDialog; the bundle's
                    // startAppFlags decides whether startDownloadFlow also queues the launch
                    // actions.
                    AdUtils.startDownloadFlow(intenter.getDeepLink(), intenter.getPkgName(), intenter.getAppUrl(),
                            intenter.getAppIcon(), intenter.getAppDesc(), intenter.getAppName(),
                            intenter.getPopup() == 1, intenter.getPrompt() == 1, bundle,
                            new IDownloadListener.Stub() {
                                @Override
                                public void onDownloadStart() throws RemoteException {
                                    // When popup is 0 the user gets a short toast made of the
                                    // downloading text and the app name; it is posted through
                                    // handler rather than shown from the binder callback.
                                    if (intenter.getPopup() == 0) {
                                        handler.post(() -> Toast.makeText(XMRCApplication.getInstance(),
                                                XMRCApplication.getInstance().getString(R.string.downloading) +
                                                        intenter.getAppName(), Toast.LENGTH_SHORT).show());
                                    }
                                    trackEvent(info, EVENT_APP_START_DOWNLOAD);
                                }

                                @Override
                                public void onDownloadProgress(int i) throws RemoteException {
                                }

                                @Override
                                public void onDownloadSuccess() throws RemoteException {
                                    trackEvent(info, EVENT_APP_DOWNLOAD_SUCCESS);
                                }

                                @Override
                                public void onDownloadFail() throws RemoteException {
                                }

                                @Override
                                public void onDownloadCancel() throws RemoteException {
                                }

                                @Override
                                public void onInstallStart() throws RemoteException {
                                    trackEvent(info, EVENT_APP_INSTALL_START);
                                }

                                @Override
                                public void onInstallSuccess() throws RemoteException {
                                    // The install-complete toast appears only when installNotify
                                    // is 1, while the install success event is tracked in every
                                    // case.
                                    if (intenter.getInstallNotify() == 1) {
                                        handler.post(() -> Toast.makeText(XMRCApplication.getInstance(),
                                                XMRCApplication.getInstance().getString(R.string.app_install_dialog_install_complete) +
                                                        intenter.getAppName(), Toast.LENGTH_SHORT).show());
                                    }
                                    trackEvent(info, EVENT_APP_INSTALL_SUCCESS);
                                }

                                @Override
                                public void onInstallFail() throws RemoteException {
                                }
                            }, new IDeeplinkListener.Stub() {
                                @Override
                                public void onDeeplinkSuccess() throws RemoteException {
                                    trackEvent(info, EVENT_APP_OTHER_LAUNCH_DEEPLINK_SUCCESS);
                                }

                                @Override
                                public void onDeeplinkFail() throws RemoteException {
                                }

                                @Override
                                public IBinder asBinder() {
                                    return this;
                                }
                            });
                }
            }
        });
    }

    /**
     * Builds one task of a download action, plus two launch actions when startAppFlags is set, and
     * runs it. Any exception, including one from building actions, is dropped without logging.
     */
    private static void startDownloadFlow(String deeplinkUrl, String packageName, String appUrl, String appIconUrl,
                                          String appDesc, String appName, boolean needPopWindow, boolean needDialog,
                                          Bundle options, IDownloadListener downloadListener, IDeeplinkListener deeplinkListener) {
        try {
            LandingPageProxy proxyV2 = new LandingPageProxy(XMRCApplication.getInstance());
            // If the status query throws, the package is treated as uninstalled, so the popup
            // branch below can still be taken.
            AppStatus status = AppStatus.UNINSTALLED;
            try {
                status = proxyV2.getPackageDownloadStatus(packageName);
            } catch (Exception exception) {

            }

            // Example: needPopWindow true, needDialog false and status UNINSTALLED shows the app
            // detail card first and then queues the download with its popup flag set to false;
            // with needDialog true, the download action gets needPopWindow itself.
            if (needPopWindow && status != AppStatus.INSTALLED) {
                boolean startApp = options.getBoolean("startAppFlags", false);
                boolean showCancelFlags = options.getBoolean("showCancelFlags", true);
                if (!needDialog) {
                    String appInfo = buildAppInfoJson(packageName, appName, appDesc, appUrl, appIconUrl);
                    // Receives the bundle's showCancelFlags value, which showAppDetailCard2 stores
                    // under showCancelFlags in its own bundle.
                    AdUtils.showAppDetailCard2(appInfo, showCancelFlags);
                    proxyV2.addAction(LandingPageHelper.buildDownloadAction(packageName,
                            3, false, "", null, true,
                            appUrl, appIconUrl, appDesc, 0, appName,
                            options.getBoolean("dismissWhenDownloadStart", false),
                            options.getBoolean("showCancelFlags", true), downloadListener));
                } else {
                    proxyV2.addAction(LandingPageHelper.buildDownloadAction(packageName,
                            3, needPopWindow, "", null, true, appUrl,
                            appIconUrl, appDesc, 0, appName,
                            options.getBoolean("dismissWhenDownloadStart", false),
                            options.getBoolean("showCancelFlags", true), downloadListener));
                }
            } else {
                proxyV2.addAction(LandingPageHelper.buildDownloadAction(packageName, 3, needPopWindow,
                        "", null, true, appUrl, appIconUrl, appDesc, 0,
                        appName,
                        options.getBoolean("dismissWhenDownloadStart", false),
                        options.getBoolean("showCancelFlags", true), downloadListener));
            }
            // Both launch actions share deeplinkListener: the first uses the deeplink URL and the
            // second the package name, queued after the download action.
            if (options.getBoolean("startAppFlags", false)) {
                proxyV2.addAction(LandingPageHelper.buildDeeplinkAction(deeplinkUrl,
                        "", false, deeplinkListener));
                proxyV2.addAction(LandingPageHelper.buildDeeplinkAction("", packageName,
                        false, deeplinkListener));
            }
            proxyV2.executeTask();
        } catch (Exception ex) {
        }
    }

    /**
     * Passes appUrl to the old-operation proxy's startDownload; showCard is stored as
     * startAppFlags and dismissWhenDownloadStart as showCancelFlags. The built adTrackInfo is not
     * passed on, and errors are printed and dropped.
     */
    private static void startDownloadOnly(String appUrl, ILandingPageListener listener, boolean showCard, boolean dismissWhenDownloadStart) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("startAppFlags", showCard);
            bundle.putBoolean("showCancelFlags", dismissWhenDownloadStart);
            Action.AdTrackInfo adTrackInfo = LandingPageHelper.buildAdTrackInfo("", "", "", "");
            LandingPageProxyForOldOperation landingPageProxy = new LandingPageProxyForOldOperation(XMRCApplication.getInstance());
            landingPageProxy.startDownload(appUrl, bundle, null, listener, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the service's app detail card for the JSON from buildAppInfoJson without launching the
     * app afterwards. The parameter is stored under showCancelFlags, and dismissWhenDownloadStart
     * is always true.
     */
    private static void showAppDetailCard2(String appInfoJson, boolean dismissWhenDownloadStart) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("startAppFlags", false);
            bundle.putBoolean("showCancelFlags", dismissWhenDownloadStart);
            bundle.putBoolean("dismissWhenDownloadStart", true);
            LandingPageProxyForOldOperation landingPageProxy = new LandingPageProxyForOldOperation(XMRCApplication.getInstance());
            landingPageProxy.showAppDetailCard(appInfoJson, bundle, null, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Asks the old-operation proxy to open the app or else download it from appUrl, with track
     * info made of fixed strings; activate becomes startAppFlags.
     */
    private static void deeplinkStartAndDownload(String appUrl, ILandingPageListener listener, boolean activate, boolean dismissWhenDownloadStart) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("startAppFlags", activate);
            bundle.putBoolean("showCancelFlags", dismissWhenDownloadStart);
            Action.AdTrackInfo adTrackInfo = LandingPageHelper.buildAdTrackInfo("configkey", "adPassback", "ref", "channel");
            LandingPageProxyForOldOperation landingPageProxy = new LandingPageProxyForOldOperation(XMRCApplication.getInstance());
            landingPageProxy.deeplinkStartAndDownloadApp(appUrl, bundle, adTrackInfo, listener, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared by the first launch attempt and the post-install launch: one task with a URL deeplink
     * action followed by a package-name action, each reporting to its own listener.
     */
    private static void openDeeplinks(String deeplinkUrl, String packageName, IDeeplinkListener linkerListener, IDeeplinkListener intentListener) {
        try {
            LandingPageProxy proxyV2 = new LandingPageProxy(XMRCApplication.getInstance());
            proxyV2.addAction(LandingPageHelper.buildDeeplinkAction(deeplinkUrl,
                    "", false, linkerListener));
            proxyV2.addAction(LandingPageHelper.buildDeeplinkAction("",
                    packageName, false, intentListener));
            proxyV2.executeTask();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ads that carry no log events are skipped silently, so nothing reaches trackLogEvents for
     * them.
     */
    public static void trackEvent(AdInfo adInfo, String event) {
        if (adInfo != null) {
            List<AdInfo.LogEvent> logEventList = adInfo.getLogEventList();
            if (logEventList != null && logEventList.size() != 0) {
                trackLogEvents(event, adInfo.getLogEventList());
            }
        }
    }

    /**
     * Sends one analytics action per call. Without analytics, which initialize sets, the event is
     * only logged as an error, and any failure while tracking is printed and dropped.
     */
    private static void trackLogEvents(String event, List<AdInfo.LogEvent> logEventList) {
        if (analytics == null) {
            Log.e(TAG, "analytics not init");
        } else if (logEventList != null && !logEventList.isEmpty()) {
            try {
                analytics.setDebugOn(false);
                // The action name is the lowercased event, while the "e" parameter below keeps its
                // original case.
                AdAction adAction = Actions.newAdAction(event.toLowerCase());
                List<String> strings = new ArrayList<>();

                String ext = null;
                // Each LogEMC overwrites ext, so the payload of the last one in the list wins.
                // Example: for CLICK with [HTTP CLICK u1, HTTP VIEW u2, EMC p], the monitors are
                // [u1] and ex is p.
                for (AdInfo.LogEvent logEvent : logEventList) {
                    if (logEvent instanceof AdInfo.LogEMC) {
                        ext = ((AdInfo.LogEMC) logEvent).getPayload();
                    } else if (logEvent instanceof AdInfo.LogHTTP) {
                        AdInfo.LogHTTP logHTTP = (AdInfo.LogHTTP) logEvent;
                        // Only HTTP log entries whose event matches this call, ignoring case, add
                        // their URL as a monitor.
                        if (logHTTP.getEvent().equalsIgnoreCase(event)) {
                            strings.add(((AdInfo.LogHTTP) logEvent).getUrl());
                        }
                    }
                }

                if (strings.size() > 0) {
                    adAction.addAdMonitor(strings);
                }

                // Every action carries the version tag, the event and the current time in
                // milliseconds; ex is added only when a non-empty payload was found.
                adAction.addParam("v", "sdk_1.0").addParam("e", event).addParam("t", System.currentTimeMillis());
                if (!TextUtils.isEmpty(ext)) {
                    adAction.addParam("ex", ext);
                } else {
                    Log.w(TAG, "no payload");
                }

                analytics.getTracker("rc_adevent").track(adAction);
                Log.e(TAG, "act : " + event);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Re-recording an entry moves it to the current time, because its old key is removed first; an
     * empty entry is ignored.
     */
    public final void recordEntry(String entry) {
        if (entry.length() == 0) {
            return;
        }
        for (int i = 0; i < recentEntries.size(); i++) {
            long key = recentEntries.keyAt(i);
            String value = recentEntries.get(key);
            if (value.equals(entry)) {
                recentEntries.remove(key);
                break;
            }
        }
        // Keys are milliseconds, so two different entries recorded in the same millisecond share
        // one key and the later one replaces the earlier.
        recentEntries.put(System.currentTimeMillis(), entry);
    }

    /**
     * Returns true when an entry may be shown: it was never recorded, or its record is older than
     * adCloseDuration minutes, in which case the record is also removed. It returns false for an
     * empty entry, when ads are disabled, or while the entry is still inside the window.
     */
    public final boolean isNotRecentlyShown(String entry) {
        if (entry.length() == 0) {
            return false;
        }
        boolean isRecently = false;
        if (!isAdEnabled()) {
            return false;
        }
        // Example: with adCloseDuration 30 the window is 30 * 60 * 1000 = 1,800,000 ms; an entry
        // recorded 20 minutes ago gives false, and one recorded 40 minutes ago is removed and
        // gives true.
        for (int i = 0; i < recentEntries.size(); i++) {
            long key = recentEntries.keyAt(i);
            String value = recentEntries.get(key);
            if (value.equals(entry)) {
                // 如果在时间范围内则不展示广告
                if (System.currentTimeMillis() - key > AssistantConfig.getInstance().adCloseDuration * 60 * 1000) {
                    recentEntries.remove(key);
                    isRecently = true;
                }
                return isRecently;
            }
        }
        // An entry never passed to recordEntry counts as not recently shown.
        return true;
    }


}
