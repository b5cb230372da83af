package com.evlerio.phone.remotecontroller;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evlerio.airkan.common.ServiceRegistry;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.mdnssd.listener.ListenService;
import com.evlerio.mdnssd.listener.SdpClientThread;
import com.evlerio.mdnssd.listener.ServiceCache;
import com.evlerio.phone.remotecontroller.adb.AdbCommandThread;
import com.evlerio.phone.remotecontroller.airkan.AirkanService;
import com.xiaomi.mitv.phone.remotecontroller.Screens;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.wifi.TvBox;

/**
 * The phone's link to a stand-in TV box for the tests of the TV screens (Wi-Fi remote, assistant, voice): a new start
 * of the app (the TVs and the TV connection an earlier test left are forgotten), Wi-Fi connected, and Android's part of
 * binding the app's own services (ListenService, then RCClientService, then AirkanService, each binding the one
 * before), played here as Robolectric does not create them; end() stops them as Android does.
 */
public final class TvConnection {
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /** Starts the app's services with the TV's discovery at the address of the started box. */
    public TvConnection(TvBox tv) {
        forgetTvs();
        SdpClientThread.serverAddress = tv.host;
        Application app = RuntimeEnvironment.getApplication();
        wifiConnected(app);
        services.add(bind(app, ListenService.class, "evlerio.mdnssd.listener.aidl.IListenService",
                "evlerio.mdnssd.listener.aidl.IListenService.tvassistant"));
        services.add(bind(app, RCClientService.class, "com.evlerio.remotecontroller.phone.aidl.IRCClientService.remotecontroller",
                "com.evlerio.remotecontroller.phone.aidl.IRCClientService.tvassistant"));
        services.add(bind(app, AirkanService.class));
    }

    /** The phone's Wi-Fi is connected, as the TV discovery reads it (the Wi-Fi network; the active one stays as it was). */
    public static void wifiConnected(Application app) {
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, Screens.wifi());
    }

    /** Creates the app's service and plays Android's part of binding it, by its class and by these actions. */
    public static <T extends Service> ServiceController<T> bind(Application app, Class<T> cls, String... actions) {
        ServiceController<T> controller = Robolectric.buildService(cls).create();
        Service service = controller.get();
        ComponentName name = new ComponentName(app, cls);
        Intent explicit = new Intent(app, cls);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(explicit, name, service.onBind(explicit));
        for (String action : actions) {
            Intent intent = new Intent(action).setPackage(app.getPackageName());
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
        }
        return controller;
    }

    /** What the discovery hands on for one TV (AirkanManager.processDevices, createDeviceItem): the app's device list has it. */
    public static void found(String name, String host, String mac) {
        ParcelDeviceData tv = new ParcelDeviceData();
        tv.deviceId = name;
        tv.address = host;
        tv.macAddress = mac;
        tv.deviceName = "_rc._tcp.local.";
        List<RemoteDevice> found = new ArrayList<>();
        found.add(new RemoteDevice(tv.deviceId, 100, new DeviceInfo(tv.macAddress, "606", tv)));
        DeviceModelManager.getInstance().setMilinkDevices(found);
    }

    /** The TVs found and the TV connection of the app's singletons are forgotten. */
    private static void forgetTvs() {
        RCClientService.deviceRegistry = new ServiceRegistry();
        ListenService.sServiceCache = new ServiceCache();
        ReflectionHelpers.setStaticField(AirkanManager.class, "INSTANCE", ReflectionHelpers.callConstructor(AirkanManager.class));
        AirkanManager.initialized = false;
        ReflectionHelpers.setStaticField(com.xiaomi.mitv.phone.remotecontroller.InitManager.class, "secondaryInitialized", false);
    }

    /**
     * The services end in the reverse order of their start, as Android ends them, the client service joining its ADB
     * and RC threads, and the RC send and receive loops end, and so does the discovery's version exchange (its thread
     * joins its send and receive loops), so that no thread of this test tells the next one of its TV's loss or takes
     * its packets (the RC threads, and the discovery's, share static flags and a queue); then the app forgets the TVs.
     */
    public void end() throws InterruptedException {
        awaitLoopers((RCClientService) services.get(1).get());
        Thread discovery = ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(TvConnection.class.getClassLoader(), "com.evlerio.mdnssd.listener.SDPFindDevice"), "client");
        for (int i = services.size() - 1; i >= 0; i--) {
            services.get(i).destroy();
        }
        if (discovery != null) {
            discovery.join(20000);
        }
        for (int i = 0; i < 400 && (ReflectionHelpers.<AtomicBoolean>getStaticField(RemoteControlClientThread.class, "sendingFlag").get()
                || ReflectionHelpers.<AtomicBoolean>getStaticField(RemoteControlClientThread.class, "receivingFlag").get()); i++) {
            Thread.sleep(50);
        }
        forgetTvs();
    }

    /** The client service quits its ADB and RC threads through the threads' handlers: waits until the threads have made them. */
    public static void awaitLoopers(RCClientService client) throws InterruptedException {
        AdbCommandThread adb = ReflectionHelpers.getField(client, "adbThread");
        RemoteControlClientThread rc = ReflectionHelpers.getField(client, "rcThread");
        while ((adb != null && adb.handler == null) || (rc != null && rc.isAlive() && rc.handler == null)) {
            Thread.sleep(5);
        }
    }

    /** Opens the Wi-Fi remote of the TV, as the device list does, and waits until it is connected. */
    public static ActivityController<MiWifiRCActivity> openRemote(TvBox tv) throws InterruptedException {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MiWifiRCActivity.class).putExtra("mac", tv.mac);
        ActivityController<MiWifiRCActivity> remote = Robolectric.buildActivity(MiWifiRCActivity.class, open).setup();
        waitFor(() -> remote.get().isConnected() && tv.connections() > 0);
        assertTrue("the remote connects to the TV (box links: " + tv.connections() + ")",
                remote.get().isConnected() && tv.connections() > 0);
        return remote;
    }

    /** A new start of the app from the launcher, the phone on Wi-Fi, the privacy agreement given. */
    public static android.app.Activity startLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2.setPrivacyState(app,
                com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2.PRIVACY_AGREED);
        Screens.onWifi();
        Screens.forgetDevices(); // a new start: no TV rows an earlier test's app kept
        android.app.Activity main = Screens.startLauncher(app).get();
        if (!main.isFinishing()) {
            return main;
        }
        Intent home = Shadows.shadowOf(main).getNextStartedActivity(); // outside CN and IN the launcher hands over to the global home
        return Robolectric.buildActivity(Class.forName(home.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), home).setup().get();
    }

    /** From the launcher, the user taps the TV's row in its device list as soon as it shows: the remote it opens connects. */
    public static MiWifiRCActivity openFromLauncher(TvBox tv) throws Exception {
        android.app.Activity main = startLauncher();
        android.view.View decor = main.getWindow().getDecorView();
        java.util.function.Supplier<android.view.View> row = () -> {
            Screens.layOut(decor);
            return Screens.first(decor, android.view.View.class, view -> view.getId() == com.evlerio.flvuk.remotecontroller.R.id.content_group
                    && tv.name.equals(((android.widget.TextView) view.findViewById(com.evlerio.flvuk.remotecontroller.R.id.title)).getText().toString()));
        };
        waitFor(() -> row.get() != null);
        row.get().performClick();
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        MiWifiRCActivity remote = Robolectric.buildActivity(MiWifiRCActivity.class, open).setup().get();
        waitFor(() -> remote.isConnected() && tv.connections() > 0);
        assertTrue("the remote connects to the TV", remote.isConnected());
        return remote;
    }

    /** Waits (up to 20 s, the TV found and connected on a busy machine) while the main looper runs, its clock going along. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 20);
    }

    /** Waits up to the given seconds (a TV found again after the app's restart on a slow machine), as waitFor does. */
    public static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
