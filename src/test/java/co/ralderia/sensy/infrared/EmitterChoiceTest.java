package co.ralderia.sensy.infrared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.UsbEventReceiverActivity;
import co.ralderia.sensy.infrared.bluetooth.BLERemote;
import co.ralderia.sensy.infrared.bluetooth.OTAService;
import co.ralderia.sensy.infrared.wifi.RemoteControlMessage;
import co.ralderia.sensy.infrared.wifi.RemoteSequence;
import co.ralderia.sensy.infrared.wifi.RemoteTransaction;
import co.ralderia.sensy.infrared.wifi.SequenceEntry;
import co.ralderia.sensy.infrared.wifi.TargetDeviceType;
import co.ralderia.sensy.infrared.wifi.WifiRemote;
import co.ralderia.sensy.infrared.wifi.WifiRemoteHost;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowIntentService;

/**
 * IR3: IRManager.checkIRDevice picks the emitter (a usable Wi-Fi remote over the phone's own IR),
 * and the Wi-Fi remote host (the app on a TV box, TCP 7367, length-prefixed wire messages) emits
 * the codes a phone sends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN", shadows = {ShadowIrEmitter.class, UsbDongle.ShadowRequest.class, UsbDongle.ShadowConnection.class,
        BleRemote.ShadowClient.class})
public class EmitterChoiceTest {
    private static WifiRemoteHost host;
    private static int port;

    @Before
    public void startHost() throws Exception {
        IrTestSetup.startSdk();
        IRManager.getInstance();
        if (host == null) {
            host = new WifiRemoteHost(null, null);
            // The host listens on TCP 7367; the test moves it to a free port so that runs side by side don't meet.
            try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
                port = probe.getLocalPort();
            }
            java.lang.reflect.Field portNumber = WifiRemoteHost.class.getDeclaredField("portNumber");
            portNumber.setAccessible(true);
            portNumber.setInt(host, port);
            host.startHost();
        }
    }

    @After
    public void stopIrManager() throws Exception {
        IrTestSetup.forgetIrManager();
    }

    @Test
    public void ir3UsableWifiRemoteIsChosenOverThePhonesEmitter() throws Exception {
        IRManager manager = IRManager.getInstance();
        manager.checkIRDevice();
        assertEquals("Stabilized Built-in IR Remote", manager.getOutputPath());

        manager.registerWifiRemote(new WifiRemote(InetAddress.getLoopbackAddress(), port, "Box", false));
        // the connection reads the box's status, asks the backend for the box's TV, then has the emitter chosen again
        assertTrue(waitFor(() -> "Wifi Remote Client".equals(manager.getOutputPath())));
        assertTrue(manager.supportsIR());

        manager.disconnectWifiRemote();
        manager.checkIRDevice();
        assertEquals("Stabilized Built-in IR Remote", manager.getOutputPath());
    }

    @Test
    public void ir3WifiHostEmitsTheCodesOfARemoteTransaction() throws Exception {
        RemoteSequence sequence = new RemoteSequence(java.util.Arrays.asList(
                new SequenceEntry(null, new co.ralderia.sensy.infrared.wifi.Code(Code.TYPE_NEC, 0xAL, 4)),
                new SequenceEntry(new co.ralderia.sensy.infrared.wifi.Gap(38000, 50), null)));
        RemoteControlMessage message = new RemoteControlMessage(null,
                new RemoteTransaction(7, Collections.singletonList(sequence), TargetDeviceType.UNKNOWN), null, null);
        byte[] frame = RemoteControlMessage.ADAPTER.encode(message);

        RemoteControlMessage reply;
        try (Socket socket = connect()) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] replyFrame = new byte[in.readInt()];
            in.readFully(replyFrame);
            reply = RemoteControlMessage.ADAPTER.decode(replyFrame);
        }

        assertEquals(7, (int) reply.controlMessage.acknowledgement.messageID);
        assertTrue(waitFor(() -> !ShadowIrEmitter.patterns.isEmpty()));
        assertEquals(38000, (int) ShadowIrEmitter.frequencies.get(0));
        assertArrayEquals(IrTestSetup.toMicros(IrTestSetup.NEC_POWER_CYCLES, 38000), ShadowIrEmitter.patterns.get(0));
    }

    /**
     * IR3 USB dongle: plugging a Sensy dongle in opens UsbEventReceiverActivity, which asks for access; once the
     * user allows it, the IR engine sets the dongle up and chooses it over the phone's emitter, and a key's code
     * reaches it in carrier cycles.
     */
    @Test
    public void ir3UsbDongleIsChosenAndEmitsAKey() throws Exception {
        IRManager manager = IRManager.getInstance();
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbDevice dongle = UsbDongle.device(0x2717, 61);
        shadowOf(usb).addOrUpdateUsbDevice(dongle, false);
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, dongle);
        // the manifest routes the attach of a dongle its device filter lists to the activity
        ActivityInfo receiver = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(attached, PackageManager.GET_META_DATA).get(0).activityInfo;
        assertEquals(UsbEventReceiverActivity.class.getName(), receiver.name);
        XmlResourceParser filter = RuntimeEnvironment.getApplication().getResources()
                .getXml(receiver.metaData.getInt(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        boolean listed = false;
        while (filter.next() != XmlResourceParser.END_DOCUMENT) {
            listed |= "usb-device".equals(filter.getName()) && filter.getAttributeIntValue(null, "vendor-id", 0) == 0x2717
                    && filter.getAttributeIntValue(null, "product-id", 0) == 61;
        }
        assertTrue(listed);
        Robolectric.buildActivity(UsbEventReceiverActivity.class, attached).setup();
        // the user allows it: the phone answers the request with its broadcast
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbEventReceiverActivity.USB_PERMISSION_GRANTED)
                .putExtra(UsbManager.EXTRA_DEVICE, dongle).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        assertTrue(waitFor(() -> "Sensy Consumer IR USB Dongle".equals(manager.getOutputPath())));

        IrTestSetup.sendNecPower();

        assertTrue(waitFor(() -> !UsbDongle.emitted.isEmpty()));
        assertArrayEquals(new int[] {38000, 342, 171, 21, 60, 21, 21, 21, 60, 21, 21, 21}, UsbDongle.emitted.get(0));
        assertTrue(ShadowIrEmitter.patterns.isEmpty());
    }

    /**
     * IR3 BLE remote: a scan for wireless remotes finds a Sensy BLE remote by its service; once connected (its
     * firmware and protocols read) it is chosen over the phone's emitter, and a key's code is written to it.
     */
    @Test
    public void ir3BleRemoteIsChosenAndGetsAKey() throws Exception {
        IRManager manager = connectBleRemote("FW 1.3.2");
        assertFalse(manager.getBLENeedsUpdate());

        IrTestSetup.sendNecPower();

        byte[] code = {Code.TYPE_NEC, 4, 0, 0, 0, 0, 0, 0, 0, 0xA}; // type, bit length, the code's 8 bytes
        assertTrue(waitFor(() -> BleRemote.codes.stream().anyMatch(c -> java.util.Arrays.equals(code, c))));
        assertTrue(ShadowIrEmitter.patterns.isEmpty());
        // its firmware update (BLERemote.beginOTA) runs the DFU service in the foreground, which a phone lets only an app that asks FOREGROUND_SERVICE
        assertTrue(com.xiaomi.mitv.phone.remotecontroller.Screens.asked("android.permission.FOREGROUND_SERVICE"));
    }

    /**
     * IR3 BLE remote's firmware update: a remote on firmware older than the app's image needs one; its start hands
     * the DFU service (the app's OTAService, run as Android runs a started service) the image, and the service's
     * answer (the blank placeholder image is refused) reaches the app's OTA listener.
     */
    @Test
    @Config(shadows = ForegroundNotice.class)
    public void ir3OldBleRemoteStartsItsFirmwareUpdate() throws Exception {
        IRManager manager = connectBleRemote("FW 1.3.1");
        assertTrue(manager.getBLENeedsUpdate());
        java.util.List<String> heard = Collections.synchronizedList(new java.util.ArrayList<>());
        manager.addOTAListener(new BLERemote.OTAListener() {
            public void showNeedsOTA() { heard.add("needs"); }
            public void doesNotNeedOTA() { heard.add("current"); }
            public void progress(int percent) { heard.add("progress"); }
            public void startingOTA() { heard.add("starting"); }
            public void switchingToUpdateMode() { heard.add("switching"); }
            public void startingUpdate() { heard.add("updating"); }
            public void updateFailed() { heard.add("failed"); }
            public void updateSuccessful() { heard.add("done"); }
        });

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the app's own at its start
        manager.startOTAUpdate();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // BLERemote.startOTA begins a second later
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OTAService.class.getName(), started.getComponent().getClassName());
        OTAService service = Robolectric.buildService(OTAService.class, started).create().startCommand(0, 1).get();

        assertTrue(waitFor(() -> heard.contains("failed")));
        // it ran in the foreground with the DFU library's notice; from Android 8.1 a notice on a channel the app lacks ends the app
        Notification notice = ((ForegroundNotice) Shadow.extract(service)).notice;
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getNotificationChannel(notice.getChannelId()));
        assertEquals(java.util.Arrays.asList("needs", "starting"), heard.subList(0, 2));
    }

    /** Keeps the notice a service went foreground with (Robolectric drops it as the service leaves the foreground). */
    @Implements(IntentService.class)
    public static class ForegroundNotice extends ShadowIntentService {
        volatile Notification notice;

        @Implementation
        protected void startForeground(int id, Notification notification) throws Exception {
            notice = notification;
            super.startForeground(id, notification);
        }
    }

    /** The phone has Bluetooth LE as the IR engine starts, and a scan finds a Sensy BLE remote on this firmware and connects. */
    private static IRManager connectBleRemote(String firmware) throws Exception {
        IrTestSetup.forgetIrManager();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        SensySDK.init((Application) RuntimeEnvironment.getApplication(), null);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice remote = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(BleRemote.advertise(remote, firmware));
        IRManager manager = IRManager.getInstance();
        manager.triggerWirelessRemoteScan();
        assertTrue(waitFor(() -> "Bluetooth LE".equals(manager.getOutputPath())));
        return manager;
    }

    private static Socket connect() throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                return new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (java.io.IOException e) {
                if (attempt == 200) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Runs the main looper (where the host and IRManager post their work) until the condition holds, 20 s at most (a busy machine). */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * IR3 BLE remote after a failed firmware update: the update puts the idle link aside, and once the update fails
     * the link comes back, so the remote is chosen again and gets the next key.
     */
    @Test
    public void ir3BleRemoteGetsKeysAgainAfterAFailedUpdate() throws Exception {
        IRManager manager = connectBleRemote("FW 1.3.1");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the link lets go once it has sent
        java.util.concurrent.atomic.AtomicBoolean failed = new java.util.concurrent.atomic.AtomicBoolean();
        manager.addOTAListener(new BLERemote.OTAListener() {
            public void showNeedsOTA() { }
            public void doesNotNeedOTA() { }
            public void progress(int percent) { }
            public void startingOTA() { }
            public void switchingToUpdateMode() { }
            public void startingUpdate() { }
            public void updateFailed() { failed.set(true); }
            public void updateSuccessful() { }
        });
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        manager.startOTAUpdate();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(OTAService.class, started).create().startCommand(0, 1);
        assertTrue(waitFor(failed::get));

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // it reconnects, its GATT table refreshed first
        assertTrue(waitFor(() -> "Bluetooth LE".equals(manager.getOutputPath())));
        IrTestSetup.sendNecPower();

        byte[] code = {Code.TYPE_NEC, 4, 0, 0, 0, 0, 0, 0, 0, 0xA};
        assertTrue(waitFor(() -> BleRemote.codes.stream().anyMatch(c -> java.util.Arrays.equals(code, c))));
    }

    /** IR3 Wi-Fi host: a frame whose 4-byte length comes in two TCP segments is read whole, and its codes are emitted. */
    @Test
    public void ir3WifiHostReadsALengthSplitAcrossSegments() throws Exception {
        RemoteSequence sequence = new RemoteSequence(java.util.Arrays.asList(
                new SequenceEntry(null, new co.ralderia.sensy.infrared.wifi.Code(Code.TYPE_NEC, 0xAL, 4)),
                new SequenceEntry(new co.ralderia.sensy.infrared.wifi.Gap(38000, 50), null)));
        byte[] frame = RemoteControlMessage.ADAPTER.encode(new RemoteControlMessage(null,
                new RemoteTransaction(8, Collections.singletonList(sequence), TargetDeviceType.UNKNOWN), null, null));

        try (Socket socket = connect()) {
            socket.setTcpNoDelay(true);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeShort(0);
            out.flush();
            Thread.sleep(300);
            out.writeShort(frame.length);
            out.write(frame);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] replyFrame = new byte[in.readInt()];
            in.readFully(replyFrame);
            assertEquals(8, (int) RemoteControlMessage.ADAPTER.decode(replyFrame).controlMessage.acknowledgement.messageID);
        }

        assertTrue(waitFor(() -> !ShadowIrEmitter.patterns.isEmpty()));
        assertArrayEquals(IrTestSetup.toMicros(IrTestSetup.NEC_POWER_CYCLES, 38000), ShadowIrEmitter.patterns.get(0));
    }
}
