package com.xiaomi.mitv.phone.remotecontroller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.HtcIrSender;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;
import com.xiaomi.mitv.phone.remotecontroller.ir.UeiIrSender;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's configuration: the region it runs in (from the locale's country), the build flags and
 * the switches the screens read.
 */
public final class AppConfig {
    private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "GB");
    private static boolean showIrFunction = true;

    private AppConfig() {
    }

    public static void initialize() {
        showIrFunction = true;
    }

    /** The country the app runs in, upper case, from the default locale. */
    public static String resolveCountry() {
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static boolean isMainlandChinaRegion() {
        return "CN".equals(resolveCountry());
    }

    public static boolean isMainland() {
        return isMainlandChinaRegion();
    }

    public static boolean isIndia() {
        return "IN".equals(resolveCountry());
    }

    public static boolean isChinaOrIndia() {
        return isMainlandChinaRegion() || isIndia();
    }

    public static boolean isSupportedCountry() {
        return isChinaOrIndia();
    }

    public static boolean isEuCountry() {
        return EU_COUNTRIES.contains(resolveCountry());
    }

    /**
     * The build's flag, apart from the region the app runs in: this build holds the mainland services
     * (store tab, shop, CN guide, bookings and comment notifications).
     */
    public static boolean isDomesticBuildFlag() {
        return true;
    }

    public static boolean isChineseLanguage() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isShowIrFunction() {
        return showIrFunction;
    }

    public static void setShowIrFunction(boolean show) {
        showIrFunction = show;
    }

    public static boolean isSharePopupEnabled() {
        return isMainlandChinaRegion();
    }

    public static boolean isShareEnabled() {
        return isMainlandChinaRegion();
    }

    public static boolean isWifiRcHelpEnabled() {
        return isMainlandChinaRegion();
    }

    public static boolean useAlphabetIndex() {
        return !isChineseLanguage();
    }

    public static boolean canMatchIr() {
        return showIrFunction;
    }

    public static boolean isOfflineMode() {
        return false;
    }

    public static boolean isNotch() {
        return false;
    }

    public static String getMiuiVersionName() {
        return "";
    }

    public static int getVersionCode() {
        Context context = XMRCApplication.getInstance();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return 0;
        }
    }

    public static String getDeviceId() {
        Context context = XMRCApplication.getInstance();
        return context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getStatId() {
        return Build.SERIAL;
    }

    private static EpgManager epgManager;

    /** The app's one programme-guide manager (CN guide: lineup, channels, events), made on first use. */
    public static synchronized EpgManager getEpgManager() {
        if (epgManager == null) {
            epgManager = new ChannelManager(XMRCApplication.getInstance());
        }
        return epgManager;
    }

    /** The IR mode: the phone's infrared remotes are offered. */
    public static boolean isIRMode() {
        return showIrFunction;
    }

    public static int getNetworkType() {
        return com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2.getNetworkType(XMRCApplication.getInstance());
    }

    /**
     * The newest app version the config server offers ("apk" of /controller/config2/1, reached through ServerConfig),
     * or null when there is none or the server can't be reached. The request runs on its own thread, at most 10 s.
     */
    public static com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKConfigResponse.ApkInfo getApkInfo() {
        java.util.concurrent.FutureTask<com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKConfigResponse.ApkInfo> task =
                new java.util.concurrent.FutureTask<>(() -> {
                    String url = ServerConfig.host("https://remote-api.example/controller/config2/1") + "?api="
                            + Build.VERSION.SDK_INT + "&lang=" + Locale.getDefault().getLanguage();
                    java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                    try (java.io.Reader in = new java.io.InputStreamReader(connection.getInputStream(), "UTF-8")) {
                        com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKConfigResponse config = new com.google.gson.Gson()
                                .fromJson(in, com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKConfigResponse.class);
                        return config != null && config.data != null ? config.data.apk : null;
                    } finally {
                        connection.disconnect();
                    }
                });
        new Thread(task, "config").start();
        try {
            return task.get(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The id records of remotes are stamped with: the one of the Wi-Fi network the phone is on. */
    public static String getUserId() {
        return com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils.getUserId();
    }

    /** Whether the key matching also walks the extra keys of action 1001; off in the released app. */
    public static boolean isAllKeysEnabled() {
        return false;
    }

    private static com.xiaomi.mitv.epg.model.Program currentProgram;

    /** The programme the guide's detail page shows last; the episode pager shows its episodes. */
    public static com.xiaomi.mitv.epg.model.Program getCurrentProgram() {
        return currentProgram;
    }

    public static void setCurrentProgram(com.xiaomi.mitv.epg.model.Program program) {
        currentProgram = program;
    }

    private static IRManager2 irManager;

    /**
     * The app's one IR sender, made on first use: HTC's IR service on HTC phones, the UEI service
     * where its package is installed, else the phone's own emitter.
     */
    public static synchronized IRManager2 getIrManager() {
        if (irManager == null) {
            String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
            if (maker.contains("htc")) {
                irManager = new HtcIrSender();
            } else if (isPackageInstalled("com.elvora.quicksetsdk.huawei")) {
                irManager = new UeiIrSender();
            } else {
                irManager = new IRManager2();
            }
        }
        return irManager;
    }

    public static IRManager2 getIrController() {
        return getIrManager();
    }

    public static IRManager2 getInstance() {
        return getIrManager();
    }

    private static boolean isPackageInstalled(String packageName) {
        try {
            XMRCApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
