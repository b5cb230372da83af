package com.xiaomi.mitv.phone.remotecontroller;

import android.content.Context;

import com.xiaomi.mishopsdk.ShopApp;
import com.xiaomi.mitv.phone.remotecontroller.bluetooth.BtrcDeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.CacheManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.KeyLabelUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

/** Start-up steps of the application, run once each. */
public final class InitManager {
    private static boolean applicationInitialized;
    private static boolean secondaryInitialized;

    private InitManager() {
    }

    /** The first step, before any screen: the app configuration. */
    public static synchronized void initApplication() {
        if (applicationInitialized) {
            return;
        }
        applicationInitialized = true;
        AppConfig.initialize();
        AccountHelper.init(XMRCApplication.getInstance());
    }

    /** The deferred setup once the user agreed to the privacy terms: the app configuration and the services. */
    public static void init() {
        initApplication();
        initSecondary();
    }

    public static void initWithContext(Context context) {
        initApplication();
    }

    /** The step after the first screen shows: the services, once the user agreed to the privacy terms (else the privacy receiver's call starts them). */
    public static synchronized void initSecondary() {
        if (secondaryInitialized || NetworkUtils2.getPrivacyState(XMRCApplication.getInstance()) != NetworkUtils2.PRIVACY_AGREED) {
            return;
        }
        secondaryInitialized = true;
        initServices(XMRCApplication.getInstance());
    }

    /** The IR code cache: created once, cleared when the app's version changed since it was filled. */
    public static void initIrAndCache(Context context) {
        CacheManager.getCache(context, CacheManager.FILE_CACHE);
        KeyLabelUtils.loadKeyDefs(context);
    }

    /** The TV discovery: binds AirkanService, so that TVs on the LAN are found from the launcher; and the Bluetooth boxes'. */
    public static void initServices(Context context) {
        AirkanManager.getInstance().init(context);
        BtrcDeviceManager.getInstance(context);
    }

    public static void initAssistant(Context context) {
    }

    /** The shop SDK's application object, once the user agreed to the privacy terms. */
    public static void initShopSdk() {
        ShopApp.getInstance();
    }

    /** The services that initServices started, released when the application ends. */
    public static void releaseServices(Context context) {
        AirkanManager.getInstance().disconnect();
    }

    /** The statistics' shared sender flushes what it holds. */
    public static void flushData() {
        Analytics2.resetStats().flushNow();
    }

    /** Idle launch check; false removes the idle handler after this run. */
    public static boolean applyLaunchCheck(Context context) {
        return false;
    }

    public static boolean applyLaunchCheckV(Context context) {
        return false;
    }
}
