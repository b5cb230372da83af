package com.evlerio.phone.remotecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.view.KeyEvent;

import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.airkan.common.media.VideoBasicInfo;
import com.evlerio.phone.remotecontroller.adb.AdbCommandThread;
import com.evlerio.remotecontroller.phone.aidl.IRCClientService;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;
import com.xiaomi.milink.udt.api.TransmitManager;
import com.xiaomi.milink.udt.api.UDTClient;
import com.xiaomi.mitv.phone.remotecontroller.milink.VolumeApiClient;
import com.xiaomi.mitv.phone.remotecontroller.utils.ScreenShotUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.wifi.TvBox;

/** Jobs W1-W3 through the remote-control service the app binds, against the stand-in TV box. */
@RunWith(RobolectricTestRunner.class)
public class WifiJobsTest {
    private TvBox tv;
    private ServiceController<RCClientService> controller;
    private IRCClientService rc;
    private final BlockingQueue<int[]> statuses = new LinkedBlockingQueue<int[]>();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @Before
    public void setUp() throws Exception {
        tv = new TvBox().start();
        controller = Robolectric.buildService(RCClientService.class).create();
        IBinder binder = controller.get().onBind(new Intent());
        rc = IRCClientService.Stub.asInterface(binder);
        rc.registerServiceCallback(new IRCServiceCallback.Stub() {
            @Override public void onStart() { }
            @Override public void onStop() { }
            @Override public void onEvent(int type, String message) {
                events.add(type + ":" + message);
            }
            @Override public void onStatus(int value, int status) {
                statuses.add(new int[] {value, status});
            }
            @Override public void onDisconnect() {
                statuses.add(new int[] {0, Integer.MIN_VALUE});
            }
            @Override public void onMessage(String message) { }
            @Override public void onKeyEvent(int remoteSession, byte code, int resultCode, String hint) { }
            @Override public void onRemoteKey(int remoteSession, byte code, int resultCode, String hint) { }
        });
    }

    @After
    public void tearDown() throws Exception {
        tv.stop();
        // The service quits its ADB and RC threads through the threads' handlers: wait until the threads have made them.
        AdbCommandThread adb = ReflectionHelpers.getField(controller.get(), "adbThread");
        RemoteControlClientThread rcThread = ReflectionHelpers.getField(controller.get(), "rcThread");
        while ((adb != null && adb.handler == null) || (rcThread != null && rcThread.isAlive() && rcThread.handler == null)) {
            Thread.sleep(5);
        }
        controller.destroy();
    }

    /** Connects by address as the TV rows do and returns the session id the service reports. */
    private int connect() throws Exception {
        return connect(TvBox.RC_PORT, "_rc._tcp.local.");
    }

    private int connect(int port, String type) throws Exception {
        // The service's connection threads prepare their loopers just after onCreate.
        for (int i = 0; ; i++) {
            try {
                assertEquals(0, rc.sendExtendedCommand("phone", "tv", tv.host, port, type));
                break;
            } catch (NullPointerException notReady) {
                if (i == 50) {
                    throw notReady;
                }
                Thread.sleep(20);
            }
        }
        int[] status = statuses.poll(10, TimeUnit.SECONDS);
        assertNotNull("no status from the service", status);
        assertEquals("connected", 0, status[1]);
        if (port == TvBox.RC_PORT) {
            waitFor(() -> tv.connections() > 0);
        }
        return status[0];
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * W1: the RC client service binds the listen service, whose search asks the box's discovery
     * channel (6088) for its services; the TV shows in the client's device list.
     */
    @Test
    public void w1DiscoverTheTv() throws Exception {
        com.evlerio.mdnssd.listener.SdpClientThread.serverAddress = tv.host;
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setNetworkInfo(
                android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.CONNECTED));
        ServiceController<com.evlerio.mdnssd.listener.ListenService> listen =
                Robolectric.buildService(com.evlerio.mdnssd.listener.ListenService.class).create();
        Intent bind = new Intent("evlerio.mdnssd.listener.aidl.IListenService").setPackage(app.getPackageName());
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new android.content.ComponentName(app, com.evlerio.mdnssd.listener.ListenService.class), listen.get().onBind(bind));
        controller.get().onBind(new Intent());
        List<com.evlerio.airkan.common.aidl.ParcelDeviceData> devices = new java.util.ArrayList<>();
        for (int i = 0; i < 300 && devices.isEmpty(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
            rc.getDeviceList(devices);
        }
        listen.destroy();
        assertEquals(1, devices.size());
        assertEquals(tv.host, devices.get(0).address);
    }

    /** W2: connect over the RC channel and send remote keys; the TV receives their codes. */
    @Test
    public void w2ConnectAndSendKeys() throws Exception {
        int session = connect();
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER}) {
            assertEquals(0, rc.sendKeyEvent(session, new KeyEvent(KeyEvent.ACTION_DOWN, key), null));
            assertEquals(0, rc.sendKeyEvent(session, new KeyEvent(KeyEvent.ACTION_UP, key), null));
        }
        waitFor(() -> tv.keys.size() >= 4);
        assertEquals(List.of(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER), tv.keyCodes(KeyEvent.ACTION_UP));
        assertEquals(5, (int) tv.packetTypes.get(0));
    }

    /** W2: a key sent with a session the service did not hand out is refused and not sent. */
    @Test
    public void w2KeyWithWrongSessionIsRefused() throws Exception {
        int session = connect();
        rc.sendKeyEvent(session + 1, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK), null);
        Thread.sleep(300);
        assertTrue(tv.keys.isEmpty());
    }

    /** W3: the TV asks for text; the phone types into it and confirms. */
    @Test
    public void w3TypeTextIntoTheTv() throws Exception {
        int session = connect();
        tv.requestInput("he");
        assertEquals("1:he", events.poll(5, TimeUnit.SECONDS));
        rc.sendIntCommand(session, 3, "hello");
        rc.sendIntCommand(session, 4, "hello world");
        waitFor(() -> tv.committed != null);
        assertEquals("hello world", tv.committed);
    }

    /** W4: the volume bar reads the TV's volume over its HTTP API and sets a new one. */
    @Test
    public void w4ReadAndSetVolume() throws Exception {
        BlockingQueue<Integer> volumes = new LinkedBlockingQueue<Integer>();
        VolumeApiClient client = new VolumeApiClient(org.robolectric.RuntimeEnvironment.getApplication(), tv.host, "tv", volumes::add);
        client.setVolume(31);
        waitFor(() -> tv.volume == 31);
        client.fetchVolume();
        Integer volume = null;
        for (int i = 0; i < 100 && volume == null; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            volume = volumes.poll(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(Integer.valueOf(31), volume);
    }

    /** W5: the game pad's moves go to the TV over a milink UDT link (TCP 6093, app 3333 to 2025). */
    @Test
    public void w5GamePadOverUdt() throws Exception {
        BlockingQueue<Boolean> created = new LinkedBlockingQueue<Boolean>();
        TransmitManager manager = new TransmitManager(new UDTClient(3333), org.robolectric.RuntimeEnvironment.getApplication(),
                new TransmitManager.OnTransmitListener() {
                    @Override public void onSendDone(UDTClient client) { }
                    @Override public void onRecvDataByTCP(UDTClient client, byte[] data, int length) { }
                    @Override public void onRecvDataByUDP(UDTClient client, byte[] data, int length) { }
                    @Override public void onRecvDone(UDTClient client) { }
                    @Override public void onRecvCtrlByTCP(UDTClient client, byte[] data, int length) { }
                    @Override public void onConnectionCreated(UDTClient client, boolean isFlashMode) {
                        created.add(isFlashMode);
                    }
                    @Override public void onConnectionRemoved(UDTClient client, boolean isFlashMode) { }
                    @Override public void onTransmitManagerReady() { }
                });
        manager.startTransmitManager();
        UDTClient tvPad = new UDTClient(com.xiaomi.milink.udt.common.UDTCommon.inetAddress2Int(java.net.InetAddress.getByName(tv.host)),
                TvBox.UDT_PORT, 2025);
        assertEquals(0, manager.createConnection(tvPad, true));
        assertNotNull(created.poll(5, TimeUnit.SECONDS));
        assertEquals(0, manager.sendCtrlByTCP(tvPad, "abs-xy:12:-40".getBytes()));
        waitFor(() -> !tv.udtMessages.isEmpty());
        assertEquals(List.of("abs-xy:12:-40"), tv.udtMessages);
        manager.closeTransmitManager();
    }

    /** W7: push a video URL to the TV; it plays it from the given position. */
    @Test
    public void w7PushAVideoUrl() throws Exception {
        int session = connect();
        VideoBasicInfo info = new VideoBasicInfo();
        info.url = "http://127.0.0.1/video.mp4";
        info.title = "Trailer";
        info.length = 120000;
        info.position = 30000;
        rc.sendVideoInfo(session, new ParcelVideoBasicInfo(info), null);
        waitFor(() -> tv.videoUrl != null);
        assertEquals("http://127.0.0.1/video.mp4", tv.videoUrl);
        assertEquals("Trailer", tv.videoTitle);
        assertEquals(30000, tv.videoPosition);
    }

    /** W13: a screenshot of the TV, asked for over its HTTP API, is downloaded into the phone's DCIM/Screenshots. */
    @Test
    public void w13TvScreenshot() throws Exception {
        java.io.File folder = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DCIM), "Screenshots");
        String[] saved = new String[1];
        ScreenShotUtils.captureScreenshot(org.robolectric.RuntimeEnvironment.getApplication(), tv.host, null, (result, path) -> saved[0] = path);
        waitFor(() -> saved[0] != null);
        java.io.File[] shots = folder.listFiles();
        assertEquals(1, shots.length);
        assertEquals(shots[0].getAbsolutePath(), saved[0]);
        assertTrue(shots[0].getName().startsWith("MITVScreenshot_"));
        byte[] image = java.nio.file.Files.readAllBytes(shots[0].toPath());
        assertEquals("PNG", new String(image, 1, 3, java.nio.charset.StandardCharsets.US_ASCII));
        assertEquals(1, tv.screenshots);
    }

    /** W9: powering on a sleeping TV sends Wake-on-LAN magic packets with its MAC. */
    @Test
    public void w9WakeOnLan() throws Exception {
        RCClientService.wakeAddress = tv.host;
        rc.bindDevice(tv.host, "AA:bb:0c:1d:2e:3F");
        waitFor(() -> !tv.wakeups.isEmpty());
        assertEquals("aa:bb:0c:1d:2e:3f", tv.wakeups.get(0));
    }

    /** W10: the TV asks the phone to emit an IR code; the app broadcasts SEND_IR with it. */
    @Test
    public void w10TvAsksThePhoneToEmitIr() throws Exception {
        connect();
        tv.requestIr("NEC:0x20DF10EF");
        waitFor(() -> !sentIr().isEmpty());
        assertEquals(List.of("NEC:0x20DF10EF"), sentIr());
    }

    private static List<String> sentIr() {
        List<String> codes = new java.util.ArrayList<String>();
        for (Intent i : org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.evlerio.airkan.remotecontroller.SEND_IR".equals(i.getAction())) {
                codes.add(i.getStringExtra("data"));
            }
        }
        return codes;
    }

    /** W11: an Android TV without the remote service is driven over ADB; keys become "input keyevent". */
    @Test
    public void w11AdbModeRemote() throws Exception {
        int session = connect(0, "_adb._airkan.");
        rc.sendKeyEvent(session, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME), null);
        waitFor(() -> !tv.keys.isEmpty());
        assertEquals(List.of(KeyEvent.KEYCODE_HOME), tv.keyCodes(KeyEvent.ACTION_UP));
    }

    /** A packet header with an impossible length is dropped; the link keeps working. */
    @Test
    public void badPacketIsDroppedAndTheLinkLives() throws Exception {
        connect();
        tv.send(new byte[] {8, 0x7f, 0x7f});
        tv.requestInput("ok");
        assertEquals("1:ok", events.poll(5, TimeUnit.SECONDS));
    }

    /** The TXT record of the TV's mDNS announcement: length-prefixed key=value entries. */
    @Test
    public void mdnsExtraDataIsReadAndATruncatedRecordRefused() {
        com.evlerio.airkan.common.MdnsExtraData extra = new com.evlerio.airkan.common.MdnsExtraData();
        String text = "\u0015mac=aa:bb:cc:dd:ee:ff" + "\u000cplatform=601" + "\u000fversion=1000300";
        assertTrue(extra.parseExtraData(text));
        assertEquals("aa:bb:cc:dd:ee:ff", extra.macAddress);
        assertEquals(601, extra.platformId);
        assertEquals(0x1000300, extra.protocol.versionNumber);
        assertTrue(!new com.evlerio.airkan.common.MdnsExtraData().parseExtraData("\u0020mac=aa"));
    }

    /** The TV falls silent: after about 5 s without packets the phone reports the disconnect. */
    @Test
    public void silentTvIsDisconnected() throws Exception {
        connect();
        tv.heartbeats = false;
        int[] status = statuses.poll(15, TimeUnit.SECONDS);
        assertEquals(Integer.MIN_VALUE, status[1]);
    }
}
