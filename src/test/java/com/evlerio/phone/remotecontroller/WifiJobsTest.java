package com.evlerio.phone.remotecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.view.KeyEvent;

import com.evlerio.airkan.common.aidl.ParcelService;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.airkan.common.media.VideoBasicInfo;
import com.evlerio.mdnssd.listener.ListenService;
import com.evlerio.mdnssd.listener.aidl.IListenService;
import com.evlerio.mdnssd.listener.aidl.IServiceDNSCallback;
import com.evlerio.remotecontroller.phone.aidl.IRCClientService;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.wifi.TvBox;

/**
 * Jobs W7, W9 and W11 through the remote-control service the app binds, against the stand-in TV box
 * (W1 from the launcher, W2-W6, W10, W12 and W13 from the remote and game-pad screens: WifiScreenJobsTest).
 */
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
        TvConnection.awaitLoopers(controller.get());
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
                if (i == 1000) {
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

    /** W2: a key sent with a session the service did not hand out is refused and not sent. */
    @Test
    public void w2KeyWithWrongSessionIsRefused() throws Exception {
        int session = connect();
        rc.sendKeyEvent(session + 1, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK), null);
        Thread.sleep(300);
        assertTrue(tv.keys.isEmpty());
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

    /** W9: powering on a sleeping TV sends Wake-on-LAN magic packets with its MAC. */
    @Test
    public void w9WakeOnLan() throws Exception {
        RCClientService.wakeAddress = tv.host;
        rc.bindDevice(tv.host, "AA:bb:0c:1d:2e:3F");
        waitFor(() -> !tv.wakeups.isEmpty());
        assertEquals("aa:bb:0c:1d:2e:3f", tv.wakeups.get(0));
    }

    /**
     * W11: the subnet scan (the /24 of the phone's Wi-Fi address) finds the Android TV by its ADB port and lists it as an
     * ADB-mode TV; driven over ADB, its keys become "input keyevent".
     */
    @Test
    public void w11AdbModeRemote() throws Exception {
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        org.robolectric.Shadows.shadowOf(wifi).setInetAddress(java.net.InetAddress.getByName(
                tv.host.substring(0, tv.host.lastIndexOf('.') + 1) + (tv.host.endsWith(".1") ? "2" : "1")));
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(
                android.net.wifi.WifiManager.class)).setConnectionInfo(wifi);
        controller.get().scanSubnet();
        List<com.evlerio.airkan.common.aidl.ParcelDeviceData> devices = new java.util.ArrayList<>();
        for (int i = 0; i < 450 && devices.isEmpty(); i++) { // 45 s
            Thread.sleep(100);
            rc.getDeviceList(devices);
        }
        assertEquals(1, devices.size());
        assertEquals(tv.host, devices.get(0).address);
        assertEquals("_adb._airkan.", devices.get(0).deviceName);
        assertEquals("listed by its model", "TvBox", devices.get(0).deviceId);
        int session = connect(0, "_adb._airkan.");
        rc.sendKeyEvent(session, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME), null);
        waitFor(() -> !tv.keys.isEmpty());
        assertEquals(List.of(KeyEvent.KEYCODE_HOME), tv.keyCodes(KeyEvent.ACTION_UP));
    }

    /** W1: two clients listen for TVs; when one stops listening, the other still hears that a TV has gone. */
    @Test
    public void w1OneClientStopsListeningTheOtherStillHears() throws Exception {
        ServiceController<ListenService> discovery = Robolectric.buildService(ListenService.class).create();
        IListenService listen = IListenService.Stub.asInterface(discovery.get().onBind(new Intent()));
        List<String> types = java.util.Collections.singletonList("_rc._tcp.local.");
        IServiceDNSCallback first = removals(new LinkedBlockingQueue<String>());
        BlockingQueue<String> gone = new LinkedBlockingQueue<String>();
        listen.listenServices(types, first);
        listen.listenServices(types, removals(gone));
        listen.unlistenServices(types, first);
        ParcelService box = new ParcelService();
        box.name = "tv";
        box.host = "_rc._tcp.local.";
        box.hops = new String[] {tv.host};
        ListenService.sServiceCache.addOrUpdateService(box);
        ListenService.sServiceCache.resetAll(); // Wi-Fi lost: every TV is gone
        try {
            assertEquals("tv", gone.poll(5, TimeUnit.SECONDS));
        } finally {
            discovery.destroy();
        }
    }

    private static IServiceDNSCallback removals(BlockingQueue<String> gone) {
        return new IServiceDNSCallback.Stub() {
            @Override public void onError(String message) { }
            @Override public void onServiceFound(ParcelService service) { }
            @Override public void onServiceLost(ParcelService service) { }
            @Override public void onServiceRemoved(ParcelService service) {
                gone.add(service.name);
            }
            @Override public void onServiceResolved(ParcelService service) { }
            @Override public void onServiceUpdated(ParcelService service) { }
        };
    }

    /** A packet header with an impossible length is dropped; the link keeps working. */
    @Test
    public void badPacketIsDroppedAndTheLinkLives() throws Exception {
        connect();
        tv.send(new byte[] {8, 0x7f, 0x7f});
        tv.requestInput("ok");
        assertEquals("5:ok", events.poll(20, TimeUnit.SECONDS));
    }

    /** W1's version exchange (a link as ListenService opens it): the TV answers in two pieces and closes; both pieces reach the phone. */
    @Test
    public void lastPiecesBeforeTheTvClosesReachThePhone() throws Exception {
        java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        StringBuilder received = new StringBuilder();
        com.evlerio.network.socket.SocketConnection link = new com.evlerio.network.socket.SocketConnection(new com.evlerio.network.socket.ClientCallback() {
            @Override public void onReady(com.evlerio.network.socket.SocketConnection connection) { }
            @Override public void onConnected() { }
            @Override public void onDisconnected() { }
            @Override public void onClientData(com.evlerio.network.socket.SocketConnection connection, byte[] data) {
                synchronized (received) {
                    received.append(new String(data, java.nio.charset.StandardCharsets.US_ASCII));
                }
                try {
                    Thread.sleep(500); // the phone busy with the first piece while the rest arrives
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            @Override public void onShutdown() { }
            @Override public void onIdle() { }
        });
        link.connection = new com.evlerio.network.socket.Connection(server.getInetAddress().getHostAddress(), server.getLocalPort(), link);
        try (java.net.Socket tvSide = server.accept()) {
            tvSide.getOutputStream().write('a');
            Thread.sleep(200);
            tvSide.getOutputStream().write('b');
        }
        server.close();
        waitFor(() -> {
            synchronized (received) {
                return received.length() == 2;
            }
        });
        synchronized (received) {
            assertEquals("ab", received.toString());
        }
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

    /** W3: the TV's request for text reaches the phone in pieces, split inside the header and the payload: it is read whole. */
    @Test
    public void packetInPiecesIsReadWhole() throws Exception {
        connect();
        tv.heartbeats = false; // no heartbeat packet between the pieces
        Thread.sleep(300);
        byte[] packet = {8, 0, 7, 5, 0, 0, 0, 2, 'o', 'k'};
        tv.send(java.util.Arrays.copyOfRange(packet, 0, 2));
        Thread.sleep(300);
        tv.send(java.util.Arrays.copyOfRange(packet, 2, 6));
        Thread.sleep(300);
        tv.send(java.util.Arrays.copyOfRange(packet, 6, packet.length));
        assertEquals("5:ok", events.poll(20, TimeUnit.SECONDS));
    }
}
