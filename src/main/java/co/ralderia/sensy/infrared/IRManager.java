/*
 * Chooses which IR transmitter the app sends through and holds one shared instance of itself. The
 * candidates are a USB remote, a WiFi remote, a BLE remote, an audio-jack dongle, or the phone's
 * own emitter wrapped in IMU stabilization. checkIRDevice checks these sources in a fixed priority
 * order, swaps consumerIRManager, refreshes the cached supportsIR flag and tells the host through
 * the static callback. send turns a BurstSequence into either one burst transmission or a flat
 * pulse array, which is queued on a dedicated handler thread so transmits and their trailing
 * sleeps run strictly in order. Lifecycle and transaction calls adjust audio volume, IMU capture
 * and BLE connection persistence, and an open transaction defers device checks until it finishes.
 */
package co.ralderia.sensy.infrared;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.UsbEventReceiverActivity;
import co.ralderia.sensy.events.WifiDevicesFoundEvent;
import co.ralderia.sensy.infrared.audio.AudioRemote;
import co.ralderia.sensy.infrared.audio.DonglePluggedInReceiver;
import co.ralderia.sensy.infrared.bluetooth.BLERemote;
import co.ralderia.sensy.infrared.usb.UsbRemote;
import co.ralderia.sensy.infrared.wifi.WifiRemote;
import co.ralderia.sensy.infrared.wifi.WifiRemoteHost;
import co.ralderia.sensy.infrared.wifi.WifiScanner;

import java.util.ArrayList;

/**
 * Singleton: the constructor stores itself in the static instance and refuses a second
 * construction, and the static helpers reach it through ensureIRManagerCreated.
 */
public final class IRManager {

    protected static Logger LOGGER = new Logger(IRManager.class.getName());

    // Interface with the activity.
    public interface IRManagerCallback {
        /**
         * Used by isAppVisible() only when overrideAppVisibility is null. setIRDevice,
         * setAudioPlayVolume and the audio branches of checkIRDevice call it directly, so the
         * override does not apply there.
         */
        boolean isAppVisible();

        void notifyIsSwitchAvailableChanged();

        void showRemoteControlMessage(String message);

        /**
         * checkIRDevice passes a yes action that switches to the audio transmitter only if the
         * dongle is still usable when the user answers, and a no action that does nothing.
         */
        void showAudioRemoteDialog(Runnable yes, Runnable no);

        void notifyBLEStateChange();

        void refreshRemoteControl();
    }

    /**
     * Assigned by the constructor. While it is null, ensureIRManagerCreated asks
     * SensySDK.getIrManager to produce it.
     */
    private static IRManager instance;
    /**
     * Every transmit, transaction call and output-path query goes through this field.
     * checkIRDevice reassigns it on the USB, BLE, audio and system branches, but on the WiFi
     * branch it keeps the previous transmitter and only isUsingWifiPath changes.
     */
    private ConsumerIRManager consumerIRManager; // Transmitter used currently.
    private ConsumerIRManager systemIRManager, audioIRManager; // Different transmitters.

    private BLERemote bleRemote; // BLE transmitter.
    private WifiScanner wifiScanner; // WiFi scanner

    private UsbRemote usbRemote; // Usb remote.

    /**
     * Cached copy of hasIRSupport, refreshed whenever checkIRDevice changes path. The public send
     * returns at once while it is false, so codes are dropped until the next check updates it.
     */
    private boolean supportsIR; // Whether current transmitter supports IR or not.
    private IMUStabilizedRemote stabilizedRemote; // IMU stabilized sending
    /**
     * Bound to handlerThread's looper by initIRHandler; queued transmits and sleeps run one after
     * another on that thread.
     */
    private Handler handler; // IR Handler; used to run the code asynchronously.

    private HandlerThread handlerThread;
    /**
     * Static so that static helpers such as refreshRemoteControl can reach the host; it is
     * assigned once by the constructor.
     */
    private static IRManagerCallback callback; // Contains activity generated callbacks/events to interact with.
    private static boolean interDigitDelay = false; // Whether a delay is wanted between digits.
    /**
     * Three states. null defers to the callback, and true or false replaces the callback's answer
     * in isAppVisible(). activityPaused schedules the BLE drop only when this is null or false.
     */
    private static Boolean overrideAppVisibility = null;

    private static final String ACTION_USB_IR_DEVICE_ATTACHED = "co.ralderia.tv.mitv.action.USB_IR_DEVICE_ATTACHED";
    private static final String ACTION_USB_IR_DEVICE_DETACHED = "co.ralderia.tv.mitv.action.USB_IR_DEVICE_DETACHED";
    /**
     * Set by setIRDevice and cleared when checkIRDevice finds the dongle gone. While set,
     * checkIRDevice restores audio without showing the prompt again.
     */
    private boolean isAudioDeviceActive = false;
    /**
     * Allows one audio-dongle dialog. It is cleared as soon as the dialog is shown and set again
     * by onDongleEvent.
     */
    private boolean promptAudioIR = true;
    /**
     * Set by setActivityReady. The audio-dongle dialog is offered only after this is true.
     */
    private boolean activityReady = false;
    private boolean isUsingWifiPath = false;
    private boolean enableBLEScanner = true;
    private boolean enableWifiScanner = true;

    /**
     * While true, checkIRDevice only marks a check as pending, so the transmitter cannot change
     * between startTransaction and finishTransaction.
     */
    private boolean hasTransaction = false;
    /**
     * Starts true, so the first finishTransaction also runs a device check.
     */
    private boolean needIRDeviceCheck = true;
    private Context context; // Context to get base calls; like Package manager, etc.

    /**
     * @param context: Context, used to get base calls/detect the current capabilities of the local device.
     * @param callback: Callback that interacts with the host application.
     */
    public IRManager(Context context, IRManagerCallback callback) {

        if (context == null) {
            throw new IllegalArgumentException("Context should not be null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback should not be null");
        }

        // A second construction throws while the first instance stays in place; other code reaches
        // it through getInstance.
        if (instance != null) {
            throw new IllegalStateException("IRManager should be created only once.");
        }


        this.context = context;
        // instance and callback are assigned before the transmitters are built, so static helpers
        // reached during the rest of construction find them set instead of trying to create
        // another instance.
        instance = this;
        IRManager.callback = callback;

        // Initialize transmitters

        // The system transmitter is wrapped by the IMU stabilized remote.
        systemIRManager = ConsumerIRManager.create(context);
        // From here on systemIRManager refers to the stabilizing wrapper around the raw
        // transmitter. Identity checks in checkIRDevice and hasBuiltInIR therefore compare against
        // and query the wrapper.
        stabilizedRemote = new IMUStabilizedRemote(systemIRManager);
        systemIRManager = stabilizedRemote;
        audioIRManager = new AudioRemote();

        bleRemote = null;
        // BLE support requires API 18 or later and the LE hardware feature. Otherwise bleRemote
        // stays null, and every BLE accessor below checks for that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            bleRemote = new BLERemote();
        }

        // wifiScanner stays null below API 16. triggerWirelessRemoteScan checks for that, and
        // callers of getWifiScanner must too.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            wifiScanner = new WifiScanner();
        }

        // Register head set / audio receiver
        IntentFilter filter = new IntentFilter();
        // Audio-becoming-noisy and headset-plug broadcasts are both routed to
        // DonglePluggedInReceiver.
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        filter.addAction("android.intent.action.HEADSET_PLUG");

        context.registerReceiver(new DonglePluggedInReceiver(), filter);


        // Default to the system transmitter.
        consumerIRManager = systemIRManager;
        // The system transmitter is the default until the posted checkIRDevice below picks a
        // better path.
        supportsIR = consumerIRManager.hasIRSupport();

        // The handler thread must exist before any send, because send posts its work to this
        // handler.
        initIRHandler();



        // The first device check and availability notice are posted through SensySDK instead of
        // run inline, so they happen after the constructor has returned.
        SensySDK.post(new Runnable() {
            @Override
            public void run() {
                checkIRDevice();
                triggerNotifyIsSwitchAvailableChanged();
            }
        });
    }


    // Helper used to ensure that the singleton is created.
    public static synchronized void ensureIRManagerCreated() {
        // synchronized so that concurrent callers cannot both see null and both call
        // SensySDK.getIrManager.
        if (instance == null) {
            SensySDK.getIrManager();
        }
    }

    public static Context getContext() {
        // Unlike getInstance, this does not ensure creation: before construction, instance is null
        // and the call throws NullPointerException.
        return instance.context;
    }

    public static IRManager getInstance() {
        ensureIRManagerCreated();
        return instance;
    }

    public static boolean getInterDigitDelay() { return interDigitDelay; }

    /// Helper method to initialize IR thread handler.
    private void initIRHandler() {
        // A single looper thread runs the queued work in order, so a sleep queued after a transmit
        // delays every transmit queued behind it.
        handlerThread = new HandlerThread("IR Handler Thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public static boolean isAppVisible() {
        ensureIRManagerCreated();
        // Example: with the override set to false, this returns false even if the host reports the
        // app as visible.
        return overrideAppVisibility != null ? overrideAppVisibility : callback.isAppVisible();
    }

    public static void refreshRemoteControl() {
        ensureIRManagerCreated();
        callback.refreshRemoteControl();
    }

    // Helper method used to send an array of integers.
    private void send(final int frequency, final int[] pulses, final boolean isConfig, final int finalSleep) {
        // Sending code as a runnable.
        // This should get queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The transmit and the sleep run in the same runnable, so finalSleep milliseconds
                // separate this code from the next queued one. An interrupt only cuts the sleep
                // short.
                consumerIRManager.transmit(frequency, pulses);
                try {
                    Thread.sleep(finalSleep);
                } catch (InterruptedException e) {
                }
            }
        });
    }

    /**
     * Switches to the audio transmitter. The volume is raised whenever the app is visible. On an
     * actual change it also refreshes supportsIR, notifies the host, marks audio as active and
     * stops IMU capture, because the phone emitter is no longer in use.
     */
    private void setIRDevice() {

        if (callback.isAppVisible()) {
            ((AudioRemote)audioIRManager).setAudioPlayVolume();
        }
        if (consumerIRManager != audioIRManager) {
            consumerIRManager = audioIRManager;
            supportsIR = consumerIRManager.hasIRSupport();

            callback.notifyIsSwitchAvailableChanged();
            callback.showRemoteControlMessage("Sensy Remote enabled");
            isAudioDeviceActive = true;

            stabilizedRemote.stopIMUCapture();
        }
    }

    // Helper wrapper to sleep inside handler queue.
    private void sleep(final int time) {
        // Queues a delay on the IR thread that holds back every transmit posted after it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e) {

                }
            }
        });
    }

    public static void triggerBLEStateChanged() {
        ensureIRManagerCreated();
        callback.notifyBLEStateChange();
    }

    /**
     * The host notification is deferred with SensySDK.post instead of being called inline, so it
     * runs after the current work rather than inside it.
     */
    public static void triggerNotifyIsSwitchAvailableChanged() {

        ensureIRManagerCreated();
        SensySDK.post(new Runnable() {
            @Override
            public void run() {
                callback.notifyIsSwitchAvailableChanged();
            }
        });
    }

    /**
     * Same as activityPaused(true): a BLE remote that is in range is scheduled to be dropped.
     */
    public final void activityPaused() {
        activityPaused(true);
    }

    /**
     * Restores audio volume or stops IMU capture, depending on the active transmitter. It then
     * schedules loseBLEConnection to run 5000 ms later; activityResumed cancels it if it comes
     * first.
     */
    public final void activityPaused(boolean closeBLE) {

        if (consumerIRManager instanceof AudioRemote) {
            resetAudioPlayVolume();
        }

        if (consumerIRManager instanceof IMUStabilizedRemote) {
            stabilizedRemote.stopIMUCapture();
        }

        // Example: with overrideAppVisibility set to true, the app is treated as still visible and
        // the BLE connection is kept.
        if (bleRemote != null && bleRemote.isInRange() && closeBLE && (overrideAppVisibility == null || overrideAppVisibility == false)) {

            SensySDK.postDelayed(loseBLEConnection, 5000);
        }

    }

    /**
     * Desired BLE persistence while the app is visible. It is applied on resume, and combined with
     * isAppVisible() when switching to BLE or in setPersistConnectionWhenActive.
     */
    private boolean persistConnectionWhenActive = false;

    /**
     * Kept as a single field so that removeCallbacks in activityResumed cancels exactly the
     * runnable that activityPaused posted.
     */
    private Runnable loseBLEConnection = new Runnable() {

        @Override
        public void run() {
            bleRemote.setPersistConnection(false);
        }
    };

    /**
     * Mirrors activityPaused: restores audio volume or restarts IMU capture (only if the emitter
     * supports IR), cancels any pending BLE drop and reapplies persistence.
     */
    public final void activityResumed() {
        if (consumerIRManager instanceof AudioRemote) {
            setAudioPlayVolume();
        }

        if (consumerIRManager instanceof IMUStabilizedRemote) {
            if (consumerIRManager.hasIRSupport()) {
                stabilizedRemote.beginIMUCapture();
            }
        }
        SensySDK.removeCallbacks(loseBLEConnection);



        if (bleRemote != null && bleRemote.isInRange()) {
            bleRemote.setPersistConnection(persistConnectionWhenActive);
        }
        // Without ignoreInterval, this USB probe runs at most once every five minutes, however
        // often the activity resumes.
        checkUSB();
    }

    public final void addOTAListener(BLERemote.OTAListener listener) {
        if (bleRemote != null) {
            bleRemote.addOTAListener(listener);
        }
    }

    public final void addScannerCallback(BLERemote.ScannerCallback listener) {
        if (bleRemote != null) {
            bleRemote.addScannerCallback(listener);
        }
    }

    /**
     * Priority order: usable USB, then usable WiFi, then usable BLE, then the audio dongle (kept,
     * restored or offered), and finally the system emitter. Each earlier branch returns, so a
     * lower one is considered only when every source above it is unusable.
     */
    public final void checkIRDevice() {
        LOGGER.info("Checking IR Device");
        // The check is deferred instead of dropped; finishTransaction runs it once hasTransaction
        // is cleared.
        if (hasTransaction) {
            needIRDeviceCheck = true;
            return;
        }

        if (usbRemote != null && usbRemote.isUsable()) {
            if (consumerIRManager != usbRemote) {
                consumerIRManager = usbRemote;
                supportsIR = consumerIRManager.hasIRSupport();

                callback.notifyIsSwitchAvailableChanged();
                callback.showRemoteControlMessage("Connected to Sensy Remote over USB");
                stabilizedRemote.stopIMUCapture();
            }
            if (bleRemote != null) {
                bleRemote.setPersistConnection(false);
            }
            return;
        }

        // The WiFi path leaves consumerIRManager unchanged. getOutputPath and supportsFrequency
        // check isWifiUsable themselves. Unlike the other branches, this one notifies and shows
        // its message on every call, not only on a change.
        if (wifiRemote != null && wifiRemote.isUsable()) {
            supportsIR = wifiRemote.hasIRSupport();
            isUsingWifiPath = true;


            callback.notifyIsSwitchAvailableChanged();
            callback.showRemoteControlMessage("Connected to " + getWifiDeviceName() + " over Wifi");
            stabilizedRemote.stopIMUCapture();
            if (bleRemote != null && bleRemote.isUsable()) {
                bleRemote.setPersistConnection(false);
            }
            return;
        }
        // Leaving the WiFi path: supportsIR is restored from the transmitter that is still
        // assigned, and the check continues down the list.
        if (isUsingWifiPath) {
            supportsIR = consumerIRManager.hasIRSupport();
            callback.notifyIsSwitchAvailableChanged();
            isUsingWifiPath = false;
        }

        if (bleRemote != null && bleRemote.isUsable()) {

            if (consumerIRManager != bleRemote) {

                consumerIRManager = bleRemote;
                supportsIR = consumerIRManager.hasIRSupport();

                // Example: if persistence is wanted but the app is hidden, false is passed, so the
                // connection is not held open in the background.
                bleRemote.setPersistConnection(persistConnectionWhenActive && isAppVisible() );

                callback.notifyIsSwitchAvailableChanged();
                callback.showRemoteControlMessage("Connected to Sensy Home");
                stabilizedRemote.stopIMUCapture();
            }
            return;
        }
        // Three audio cases follow. If the dongle is present and was chosen, audio is kept or
        // restored. If it was chosen but is gone, volume is reset and the check falls through to
        // the system emitter. If it is present, unprompted, and the app is ready and visible, the
        // dialog is shown.
        boolean is_audio_remote_available = audioIRManager.isUsable();

        if (is_audio_remote_available && isAudioDeviceActive) {
            // Audio IR was chosen and the dongle is still present, so audio IR stays or is restored
            if (consumerIRManager != audioIRManager) {
                // Restores audio without a dialog, for example after a BLE or USB remote that had
                // taken priority goes away.
                setIRDevice();
            }
            return;
        } else if (!is_audio_remote_available && isAudioDeviceActive) {
            // No more audio; switch to the system IR Manager

            if (callback.isAppVisible()) {
                ((AudioRemote)audioIRManager).resetAudioPlayVolume();
            }
            // Clearing the flag and not returning lets the system-emitter selection below take
            // over.
            isAudioDeviceActive = false;

        } else if (is_audio_remote_available && promptAudioIR && activityReady && callback.isAppVisible()) {

            // If audio is already the current transmitter, no dialog is shown and the check
            // continues to the system-emitter step.
            if (consumerIRManager != audioIRManager) {
                callback.showAudioRemoteDialog(new Runnable() {
                    @Override
                    public void run() {
                        // Use audio dongle here.
                        if (audioIRManager.isUsable()) {
                            setIRDevice();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Do Nothing!
                    }
                });
                // Cleared before the user answers so that later checks do not reopen the dialog.
                // The return keeps the current transmitter until the yes action calls setIRDevice.
                promptAudioIR = false;

                // Make sure we wait for button click.
                return;
            }
        }

        // A switch to the system emitter starts IMU capture only if the emitter supports IR.
        // Either way the host is notified.
        if (consumerIRManager != systemIRManager) {
            // Records whether any transmitter was assigned before; only then is a switch-over
            // message shown.
            boolean alreadyIMU = consumerIRManager != null;

            consumerIRManager = systemIRManager;
            supportsIR = consumerIRManager.hasIRSupport();

            if (supportsIR) {
                stabilizedRemote.beginIMUCapture();
                if (alreadyIMU) {
                    callback.showRemoteControlMessage("Sensy will use your phone's IR");
                }
            } else {
                if (alreadyIMU) {
                    callback.showRemoteControlMessage("No Sensy Remote found");
                }
            }

            callback.notifyIsSwitchAvailableChanged();

        } else {
            // Already on the system emitter: only a change of support from false to true updates
            // supportsIR, starts IMU capture and notifies the host.
            boolean hasIRSupport = consumerIRManager.hasIRSupport();
            if (hasIRSupport && !supportsIR) {
                supportsIR = hasIRSupport;
                stabilizedRemote.beginIMUCapture();

                callback.notifyIsSwitchAvailableChanged();
            }
        }
    }

    /**
     * The start value is far in the past, so the first checkUSB passes the interval test: any
     * uptime is greater than -100000000000 + 300000.
     */
    private long lastCheckedTime = -100000000000L;

    public final void checkUSB() {
        checkUSB(false);
    }

    public final void checkUSB(boolean ignoreInterval) {
        // 5 * 60 * 1000 = 300000 ms. Each call that passes, or that is forced with ignoreInterval,
        // restarts the five-minute window.
        if (ignoreInterval || SystemClock.uptimeMillis() > lastCheckedTime + 5 * 60 * 1000) {
            lastCheckedTime = SystemClock.uptimeMillis();
        } else {
            return;
        }

        // USB probing is switched on or off by a boolean resource. It is skipped while a USB
        // remote is already the transmitter.
        if (context.getResources().getBoolean(R.bool.sensy_irmanager_use_usb)) {
            if (!(consumerIRManager instanceof UsbRemote)) {
                UsbEventReceiverActivity.findSerialPortDevice(getContext());
            }
        }
    }

    /**
     * Creates the USB remote lazily, at most once; registerUsbDevice does the same if this was not
     * called first.
     */
    public final void createUSBRemote() {
        if (usbRemote == null) {
            usbRemote = new UsbRemote();
        }
    }

    /**
     * Detaches the device and broadcasts the detach action. It does not run checkIRDevice, so the
     * transmitter changes only at the next check.
     */
    public final void detachedUsbDevice(UsbDevice device) {
        if (usbRemote != null) {
            usbRemote.detachDevice(device);
        }

        Intent intent = new Intent();
        intent.setAction(ACTION_USB_IR_DEVICE_DETACHED);
        LOGGER.info( "Sending broadcast: " + ACTION_USB_IR_DEVICE_DETACHED);
        context.sendBroadcast(intent);
    }

    public final void disconnectBLERemote() {
        // Acts only when BLE is the active transmitter; a BLE remote that is connected but unused
        // is left alone.
        if (consumerIRManager == bleRemote) {
            bleRemote.disconnectBLERemote();
        }
    }

    /**
     * Clearing the field makes isWifiUsable and the handOff methods report false from now on.
     */
    public final void disconnectWifiRemote() {
        LOGGER.info("Disconnecting WiFiRemote");
        if (wifiRemote != null) {
            wifiRemote.disconnect();
            wifiRemote = null;
            LOGGER.info("WiFiRemote Disconnected");
        }
    }

    /**
     * The flag is cleared before the deferred check runs; otherwise checkIRDevice would only defer
     * itself again.
     */
    public final void finishTransaction() {
        hasTransaction = false;
        consumerIRManager.finishTransaction();
        if (needIRDeviceCheck) {
            needIRDeviceCheck = false;
            checkIRDevice();
        }
    }

    public final String getBLEDeviceAddress() {
        return bleRemote != null ? bleRemote.getDeviceAddress() : null;
    }

    public final String getBLEDeviceFirmwareVersion() {
        return bleRemote != null ? bleRemote.getDeviceFirmwareVersion() : null;
    }

    public final String getBLEDeviceName() {
        return bleRemote != null ? bleRemote.getDeviceName() : null;
    }

    public final boolean getBLENeedsUpdate() {
        // Reports an update only for a BLE remote that is currently usable.
        return bleRemote != null && bleRemote.isUsable() && bleRemote.needsFirmwareUpdate();
    }

    public final String getBluetoothStatus() {
        return bleRemote == null ? "Unsupported" : bleRemote.getStateName();
    }

    public final Handler getHandler() {
        return handler;
    }

    public final String getOutputPath() {
        // A usable WiFi remote takes precedence here even though consumerIRManager still holds
        // another transmitter.
        return isWifiUsable() ? "Wifi Remote Client" : consumerIRManager.getOutputPath();
    }

    public final boolean getPersistConnectionWhenActive() {
        return persistConnectionWhenActive;
    }

    public final IMUStabilizedRemote getStabilizedRemote() {
        return stabilizedRemote;
    }

    public final String getWifiDeviceAddress() {
        return wifiRemote == null ? null : wifiRemote.getAddress();
    }

    public final String getWifiDeviceName() {
        return wifiRemote == null ? null : wifiRemote.getDeviceName();
    }

    public final  WifiScanner getWifiScanner() { return wifiScanner; }

    public final WifiRemoteHost.DeviceStatus getWifiStatus() {
        // null when no WiFi remote is registered.
        return wifiRemote == null ? null : wifiRemote.status;
    }

    /**
     * Returns false without sending when no usable WiFi remote is registered; handOffURL below
     * follows the same rule.
     */
    public final boolean handOffJSON(String json) {
        // makes no sense to fire off JSON config if we aren't connected to a device
        if (wifiRemote != null && wifiRemote.isUsable()) {
            wifiRemote.handOffJSON(json);
            return true;
        } else {
            return false;
        }
    }

    public final boolean handOffURL(String url) {
        // makes no sense to fire off a URL if we aren't connected to a device
        if (wifiRemote != null && wifiRemote.isUsable()) {
            wifiRemote.handOffURL(url);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queries the IMU-stabilizing wrapper, which wraps the built-in emitter.
     */
    public final boolean hasBuiltInIR() {
        return systemIRManager.hasIRSupport();
    }

    public final boolean isBLEConnected() {
        // Requires both a usable BLE remote and BLE being the active transmitter.
        return bleRemote != null && bleRemote.isUsable() && consumerIRManager instanceof BLERemote;
    }

    public final boolean isBLEUsable() {
        return bleRemote != null && bleRemote.isUsable();
    }

    public final boolean isBluetoothSupported() {
        return bleRemote != null;
    }

    public final boolean isScanning() {
        return bleRemote != null && bleRemote.isScanning();
    }

    public final boolean isUsingBLERemote() {
        return consumerIRManager instanceof BLERemote;
    }

    /**
     * Reads the shared device list in RemoteManager, which triggerWirelessRemoteScan clears when
     * WiFi is off.
     */
    public final boolean isWifiRemotesAvailable() {
        return !RemoteManager.availableWifiDevices.isEmpty();
    }

    public final boolean isWifiUsable() {
        return wifiRemote != null && wifiRemote.isUsable();
    }

    /**
     * Allows the audio dialog once more at the next eligible checkIRDevice.
     */
    public final void onDongleEvent() {
        promptAudioIR = true;
    }

    private WifiRemote wifiRemote;

    /**
     * Creates the USB remote on demand, attaches the device and broadcasts the attach action. The
     * switch to USB happens at the next checkIRDevice.
     */
    public final void registerUsbDevice(UsbDevice device) {
        if (usbRemote == null) {
            usbRemote = new UsbRemote();
        }
        usbRemote.attachDevice(device);

        Intent intent = new Intent();
        intent.setAction(ACTION_USB_IR_DEVICE_ATTACHED);
        LOGGER.info( "Sending broadcast: " + ACTION_USB_IR_DEVICE_ATTACHED);
        context.sendBroadcast(intent);
    }


    /**
     * Disconnects a different previous WiFi remote and the active BLE remote, then refreshes the
     * UI. Registering the same remote again keeps its connection.
     */
    public final void registerWifiRemote(WifiRemote remote) {
        if (wifiRemote != null && wifiRemote != remote) {
            wifiRemote.disconnect();
        }
        if (isBLEConnected()) {
            disconnectBLERemote();
        }
        wifiRemote = remote;
        callback.refreshRemoteControl();
    }

    public final void removeOTAListener(BLERemote.OTAListener listener) {
        if (bleRemote != null) {
            bleRemote.removeOTAListener(listener);
        }
    }

    public final void removeScannerCallback(BLERemote.ScannerCallback listener) {
        if (bleRemote != null) {
            bleRemote.removeScannerCallback(listener);
        }
    }

    /**
     * Unlike setAudioPlayVolume, this does not check whether the dongle is usable or the app is
     * visible.
     */
    public final void resetAudioPlayVolume() {
        ((AudioRemote)audioIRManager).resetAudioPlayVolume();
    }

    /**
     * Sends the burst sequence to the IR transmitter; if the transmitter provides the smart method this is directly sent down.
     * Else it is send along with delay sleeps.
     * @param frequency: Transmitted frequency.
     * @param codeSequence: Burst Sequence to transmit.
     * @param isConfig: Whether the transmitting code is configuration or not.
     * @param finalSleep: Number of millisecond to wait for after transmitting the code. Used for building a pause between multiple buttons.
     */
    public final void send(final int frequency, final BurstSequence codeSequence, final boolean isConfig,
                           final int finalSleep) {

        // Nothing is queued while supportsIR is false, so send does nothing until checkIRDevice
        // finds a capable path.
        if (!supportsIR) {
            return;
        }
        if (consumerIRManager.supportIRBursts()) {
            // The trailing Gap is appended to the caller's sequence itself, so sending the same
            // BurstSequence again carries this extra gap too.
            codeSequence.add(new Gap(frequency, finalSleep));
            consumerIRManager.transmit(codeSequence.optimize());
        } else {
            // For transmitters without burst support, all segments are written into a list and
            // flattened into one pulse array, which is then queued on the IR thread.
            ArrayList<PulseSequence> sequences = new ArrayList<PulseSequence>();

            codeSequence.writeTo(sequences);

            PulseSequence pulseSequence = PulseSequence.flatten(sequences);
            int[]	pulses	= pulseSequence.extract();

            // An empty pulse array is skipped, so no transmit or finalSleep is queued for it.
            if(pulses.length!=0){
                send(frequency, pulses, isConfig, finalSleep);
            }
        }
    }

    public final void sendOutputOnce() {
        stabilizedRemote.sendOutputOnce();
    }

    /**
     * Marks the host as ready and re-checks at once, so the audio dialog can appear now.
     */
    public final void setActivityReady() {
        activityReady = true;
        checkIRDevice();
    }

    /**
     * Raises volume only when the dongle is usable and the app is visible according to the
     * callback; the override is ignored here.
     */
    public final void setAudioPlayVolume() {
        if (audioIRManager.isUsable() && callback.isAppVisible()) {
            ((AudioRemote)audioIRManager).setAudioPlayVolume();
        }
    }

    public final void setBLEScannerEnabled(boolean enabled) {
        enableBLEScanner = enabled;
    }

    public final void setIMUStabilization(boolean enabled) {
        stabilizedRemote.setEnabled(enabled);
    }

    public final void setInterDigitDelay(boolean enabled) {
        interDigitDelay = enabled;
    }

    /**
     * Passing null restores the callback's own visibility answer.
     */
    public final void setOverrideAppVisibility(Boolean override) {
        overrideAppVisibility = override;
    }

    /**
     * Applied right away only when BLE is the active transmitter and the BLE scanner flag is on.
     * Otherwise it is stored until resume or a switch to BLE.
     */
    public final void setPersistConnectionWhenActive(boolean persistConnectionWhenActive) {
        this.persistConnectionWhenActive = persistConnectionWhenActive;
        if (bleRemote != null && enableBLEScanner  && consumerIRManager == bleRemote) {
            bleRemote.setPersistConnection(persistConnectionWhenActive && isAppVisible() );
        }
    }

    public final void setWifiScannerEnabled(boolean enabled) {
        enableWifiScanner = enabled;
    }

    public final void startOTAUpdate() {
        if (bleRemote != null && bleRemote.needsFirmwareUpdate()) {
            bleRemote.startOTA();
        }
    }

    /**
     * Must be paired with finishTransaction. Until then checkIRDevice is deferred, so the whole
     * transaction goes through one transmitter, which receives the delay.
     */
    public final void startTransaction(int delay) {
        hasTransaction = true;
        consumerIRManager.startTransaction(delay);
    }

    public final void stopIRDeviceScan() {
        if (bleRemote != null) {
            bleRemote.stopScan();
        }
    }

    public final boolean supportsFrequency(int frequency) {
        // A usable WiFi remote accepts any frequency; otherwise the current transmitter must
        // support IR and the frequency.
        return isWifiUsable() || (supportsIR && consumerIRManager.supportIRFrequency(frequency));
    }

    public final boolean supportsIR() {
        return supportsIR;
    }

    public final boolean supportsProtocol(int protocol) {
        // Unlike supportsFrequency, a WiFi remote does not satisfy this. The protocol must be
        // known and its frequency supported by the current transmitter.
        return supportsIR && Code.isKnownProtocol(protocol) && consumerIRManager.supportIRFrequency(Code.getFrequency(protocol));
    }

    public final void switchBluetoothDevice(String address) {
        LOGGER.info("Switching To BLE Device");
        if (bleRemote != null) {
            bleRemote.switchToDevice(address);
        }
    }

    public final void switchWiFiDevice() {
        LOGGER.info("Switching To WiFi Device");
        if (wifiRemote != null) {
            wifiRemote.switchToWifiDevice();
        }
    }

    public final void triggerWirelessRemoteScan() {
        triggerWirelessRemoteScan(false);
    }

    public final void triggerWirelessRemoteScan(boolean full) {
        // getDefaultAdapter returns null on devices without Bluetooth, which counts as Bluetooth
        // not running.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        boolean bleRunning = bluetoothAdapter != null && bluetoothAdapter.isEnabled();

        // With Bluetooth off, the active BLE remote is marked as lost before the device check
        // below.
        if (!bleRunning && (consumerIRManager instanceof BLERemote)) {
            ((BLERemote)consumerIRManager).connectionLost();
        }
        // Re-selects the transmitter and refreshes the UI before the scans, so the result reflects
        // the current state.
        checkIRDevice();
        callback.refreshRemoteControl();

        // WiFi scanning needs the scanner (API 16 or later), the enable flag and WiFi switched on.
        if (wifiScanner != null && enableWifiScanner) {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (manager.isWifiEnabled()) {
                    LOGGER.info("Wifi Is Enabled. Starting Scan");
                    wifiScanner.startScan(full);
            } else {
                    LOGGER.info("Wifi Is Not Enabled. Skipping scan call.");
                    // When WiFi is off, the device list is emptied and listeners are told, so
                    // stale WiFi devices disappear.
                    RemoteManager.availableWifiDevices.clear();
                    SensySDK.getEventBus().post(new WifiDevicesFoundEvent());
            }
        }

        // BLE scanning uses the same full flag and runs only while the adapter is enabled.
        if (bleRunning && bleRemote != null) {
            bleRemote.triggerScan(full);
        }
    }

    /**
     * Re-evaluates status only for a usable registered WiFi remote.
     */
    public final void updateWifiRemoteStatus() {
        if (isWifiUsable()) {
            wifiRemote.evaluateStatus();
        }
    }
}
