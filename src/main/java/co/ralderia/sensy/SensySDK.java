/*
 * Holds the SDK's process-wide state in static fields: the application context, a main-thread
 * Handler, analytics, the reminder manager, an Otto event bus and the IR manager. init builds the
 * single instance, and its onCreate fills these fields, so every helper that uses the handler,
 * context or reminder manager needs init to have run first. The IR manager is built lazily on the
 * first getIrManager call. checkNetworkConnectivity keeps the isOffline flag current and runs
 * Backend catch-up work whenever the state goes from offline to online.
 */
package co.ralderia.sensy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import co.ralderia.sensy.api.EPGManager;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.OnAirItem;
import co.ralderia.sensy.data.TvProvider;
import co.ralderia.sensy.events.TvProviderChangedEvent;
import co.ralderia.sensy.infrared.IRManager;
import co.ralderia.sensy.infrared.RemoteManager;
import co.ralderia.sensy.reminders.ReminderManager;

import com.squareup.otto.Bus;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * All the event handling can be implemented by registering a bus
 * {@link SensySDK#getEventBus()}
 */
public class SensySDK {
    private static final Logger LOGGER = new Logger(SensySDK.class.getName());

    /**
     * Holds the Application passed to onCreate; it stays null, and getContext returns null, until
     * init has run.
     */
    protected static Context context;
    protected static Handler handler;
    protected static IRManager irManager;

    private static SensySDK instance;

    private static ReminderManager reminderManager;

    public static String packageName;

    public static boolean isTVPlatform;

    protected static Analytics analytics;
    private static List<Episode> personalRecos = new ArrayList<Episode>();

    /**
     * One bus for the whole process; onCreate posts a TvProviderChangedEvent on it during
     * start-up.
     */
    private static Bus eventBus = new Bus();

    /**
     * Each host is resolved once, when the class loads, through ServerConfig.host; the fields are
     * not final, so they can be reassigned later.
     */
    public static String ROOT_URL = ServerConfig.host("https://api.example");
    public static String STATIC_ROOT = ServerConfig.host("http://static-files.example");
    public static final Uri TOS_URL = Uri.parse("http://www.tv-app.example/docs.html#tos");

    private static View userMessageContainerView;

    public static String SERVER_GOOGLE_CLIENT_ID = "YOUR_SERVER_GOOGLE_CLIENT_ID";

    /**
     * Public and mutable; checkNetworkConnectivity keeps it in step with the active network.
     */
    public static boolean isOffline = false;

    /**
     * Set to true only near the end of init, after onCreate and the login check; isInitialized
     * reads it.
     */
    private static boolean isSdkInitialized = false;

    /**
     * reminderManager is assigned only in onCreate, and ensureReminderManager does nothing, so
     * init must come before any reminder call.
     */
    public static void addReminder(String episodeId) {
        ensureReminderManager();
        reminderManager.addReminder(episodeId);
    }

    // The reminder manager is created in onCreate, nothing to do here.
    private static void ensureReminderManager() {
    }

    /**
     * The device counts as online only when a ConnectivityManager exists and its active network is
     * non-null and connected; every other case sets isOffline to true. Example: isOffline is true
     * and the network is now connected, so the flag clears and triggerOnOnlineCalls runs once; a
     * second call while still connected runs nothing.
     */
    public static void checkNetworkConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                if (isOffline) {
                    isOffline = false;
                    SensySDK.triggerOnOnlineCalls();
                }
                isOffline = false;
                return;
            }
        }
        isOffline = true;
    }

    /**
     * Posted by init to run 10,000 ms after start-up, on the main-thread handler.
     */
    private static void delayedInit() {
        Backend.updateUserMetadata();
    }

    public static void deleteReminder(
            int channelId,
            int showId,
            int episodeId,
            boolean isPostProcessed) {
        ensureReminderManager();
        reminderManager.deleteReminder(channelId, showId, episodeId, isPostProcessed);
    }

    public static Analytics getAnalytics() {
        return analytics;
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return SdkLifecycleManager.getCurrentActivity();
    }

    public static Bus getEventBus() {
        return eventBus;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static SensySDK getInstance() {
        return instance;
    }

    /**
     * Synchronized so that threads racing on the first call build only one IRManager. The
     * instance's overridable createIRManager builds it, then the lifecycle manager is told through
     * irManagerCreated. This needs init to have set the instance.
     */
    public static synchronized IRManager getIrManager() {
        if (irManager == null) {
            irManager = getInstance().createIRManager();
            SdkLifecycleManager.get().irManagerCreated();
        }
        return irManager;
    }

    public static boolean getIsTVPlatform() {
        return isTVPlatform;
    }

    /**
     * Wi-Fi scanning and USB take their values from flavor resources only. Stabilization,
     * inter-digit delay and connection sharing take the saved preference first, with the resource
     * value as the fallback. Persisting the connection is the inverse of sharing: a saved
     * share_connection of true gives setPersistConnectionWhenActive(false).
     */
    protected IRManager createIRManager() {
        IRManager ir = new IRManager(context, SdkLifecycleManager.get());
        Resources resources = context.getResources();
        // Set default values according to flavor.
        ir.setWifiScannerEnabled(resources.getBoolean(R.bool.sensy_irmanager_use_wifi));
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        ir.setIMUStabilization(p.getBoolean(Settings.KEY_IMU_STABILIZATION, resources.getBoolean(R.bool.sensy_irmanager_use_stabilization)));
        ir.setInterDigitDelay(p.getBoolean(Settings.KEY_INTER_DIGIT_DELAY, resources.getBoolean(R.bool.sensy_irmanager_use_interdigitdelay)));
        ir.setPersistConnectionWhenActive(!p.getBoolean(Settings.KEY_SHARE_CONNECTION, resources.getBoolean(R.bool.sensy_irmanager_use_shared_connection)));
        if (resources.getBoolean(R.bool.sensy_irmanager_use_usb)) {
            ir.createUSBRemote();
            UsbEventReceiverActivity.findSerialPortDevice(context);
        }
        return ir;
    }

    public static String getNetworkTag() {
        return AppUtils.getWiFiTag(getContext());
    }

    public static List<Episode> getPersonalRecos() {
        return personalRecos;
    }

    public Location getLastKnownLocation() {
        return SdkLifecycleManager.get().getLastKnownLocation();
    }

    /**
     * Example: channel "News 24" with a provider titled "Cable" gives "Switching to News 24 on
     * Cable"; with no provider it asks the user to set one.
     */
    public static String getPlatformChannelSwitchMessage(String channelName) {
        TvProvider tvProvider = RemoteManager.getTvProvider();
        return
                tvProvider != null
                        ? "Switching to " + channelName + " on " + tvProvider.title
                        : "Set your TV Provider to change channels";
    }

    public static Intent getSearchIntent(Activity currentActivity, String searchTerm, String type, String title, int startTime) {
        return SdkLifecycleManager.get().createSearchIntent(currentActivity, searchTerm, type, title, startTime);
    }

    public static String getString(int id) {
        return getContext().getResources().getString(id);
    }

    public static boolean hasReminder(
            int channelId,
            int showId,
            int episodeId) {
        ensureReminderManager();
        return reminderManager.hasReminder(channelId, showId, episodeId);
    }

    public static SensySDK init(Application application) {
        return init(application, null);
    }

    /**
     * Repeat calls return the first instance, and any new lifecycle manager passed in is ignored.
     * Steps run in order: onCreate wires the static state, login runs if terms were agreed, the
     * initialized flag is set, the guide starts, and delayedInit is scheduled.
     */
    public static SensySDK init(Application application, SdkLifecycleManager p) {
        if (instance != null) {
            return instance;
        }

        if (p == null) {
            p = new SdkLifecycleManager();
        }
        instance = new SensySDK();
        instance.onCreate(application, p);

        // If we already previously agreed to terms, ensure we are logged  in and init the sdk w/ proper data
        if (Account.get().hasAgreedTerms()) {
            Account.ensureLoggedIn();
        }

        isSdkInitialized = true;
        if (Account.get().hasAgreedTerms()) {
            EPGManager.get(); // the guide asks its server only once its terms are agreed; else setAgreedTerms starts it
        }
        LOGGER.info("CNX SDK init complete");

        postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        delayedInit();
                    }
                },
                10000
        );

        return instance;
    }

    public static boolean isInitialized() {
        return isSdkInitialized;
    }

    public static boolean isPreferHD() {
        return "true".equals(Account.get().getValue("prefer_hd"));
    }

    /**
     * Sets instance again so that a direct call also makes this object the singleton. The
     * lifecycle manager is registered before the handler, analytics and reminder manager exist,
     * and the provider event goes out last, once the reminder manager is initialized.
     */
    public void onCreate(Application application, SdkLifecycleManager p) {
        context = application;
        instance = this;

        SdkLifecycleManager.setManager(p);
        application.registerActivityLifecycleCallbacks(SdkLifecycleManager.get());

        handler = new Handler(application.getMainLooper());

        analytics = new Analytics(application);

        packageName = application.getPackageName();

        reminderManager = new ReminderManager();
        reminderManager.init();

        // Trigger a TV Provider Change
        getEventBus().post(new TvProviderChangedEvent(false));
    }

    /**
     * This and the next two helpers dereference handler, which exists only after onCreate.
     */
    public static void post(Runnable runnable) {
        SensySDK.handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        SensySDK.handler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        SensySDK.handler.removeCallbacks(runnable);
    }

    /**
     * While a view is set, showMessage shows a Snackbar anchored to it; passing null falls back to
     * a Toast.
     */
    public static void setMessageView(View baseActivityContainerView) {
        userMessageContainerView = baseActivityContainerView;
    }

    /**
     * Replaces the list with the lineup's own episodes list rather than copying its items.
     */
    public static void setPersonalRecos(OnAirItem lineup) {
        personalRecos = lineup.episodes;
    }

    public static void showChannelSwitchMessage(String channelName) {
        showMessage(getPlatformChannelSwitchMessage(channelName));
    }

    public static void showMessage(String msg) {
        if (userMessageContainerView != null) {
            Snackbar.make(userMessageContainerView, msg, Snackbar.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Syncs local reminders first, then asks the backend reminder manager to refresh their status.
     */
    public static void syncReminders() {
        ensureReminderManager();
        reminderManager.syncReminders();
        Backend.remindersManager.updateReminderStatus();
    }

    public static void triggerOnOnlineCalls() {
        Backend.setOldSwitches();
    }
}
