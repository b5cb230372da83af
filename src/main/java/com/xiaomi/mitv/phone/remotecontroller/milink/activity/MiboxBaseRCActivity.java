/*
 * Base activity for a remote-control screen that drives one target device, identified by the MAC
 * passed in the intent. onCreate builds the subclass's remote view, wires its buttons and starts
 * with a "disconnected" title. onConnected then reconnects to the target if another device, or
 * none, is connected. Device-change callbacks are debounced through the handler into
 * handleAirkanChange, which either runs the connected-device setup or schedules a 30-second
 * recheck. Key presses go straight to the local device in local mode, through remoteUi otherwise,
 * and power falls back to IR or Bluetooth when nothing is connected.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.airkan.RemoteControllerService;
import com.evlerio.phone.remotecontroller.api.RCManager;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.assistant.request.TVRequest;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.remote.RemoteAccessHolder;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.IrKeyCodes;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.RemoteControllerBase;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.RemoteInputPopup;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

public abstract class MiboxBaseRCActivity extends MilinkActivity implements AirkanManager.DeviceCallback {
    private static final String TAG = "MiboxBaseRCActivity";

    /**
     * Read by bindRemoteButtons during onCreate to decide the menu long-press binding, so a value
     * set after onCreate does not change that binding; it stays 0 unless a subclass sets it, and
     * isKeyAllowed(0) is true.
     */
    protected int platformId = 0;

    /**
     * Target MAC from the EXTRA_MAC intent extra, read in both onCreate and onConnected; it may be
     * null, and then equalsNullSafe never matches it, so handleAirkanChange treats every
     * connection as the wrong one.
     */
    private String deviceMac;
    private RemoteInputPopup milinkConnection;
    protected RemoteControllerBase remoteUi;
    public static final String EXTRA_MAC = "mac";
    protected IrKeyCodes irSender;
    /**
     * Cached by getDevice; it stays null until a lookup finds a record.
     */
    private RemoteDevice device;
    /**
     * Captured only on the first key-down of a volume press (repeat count 0), so holding the key
     * does not overwrite it.
     */
    private int ringerMode;
    /**
     * Set by showShortcutPopup and nulled by clearShortcutPopup; confirmShortcut,
     * handleBackDismiss and dismissShortcutPopup call dismiss on it, so they must run only while a
     * popup exists.
     */
    PopupWindow shortcutPopup;

    private static final int MSG_AIRKAN_CHANGE = 0;
    private static final int MSG_CHECK_CONNECTION = 1;
    /**
     * Handles the debounced device-change message posted by onDeviceChanged and the delayed
     * reconnect check posted by handleAirkanChange; onDestroy clears both.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AIRKAN_CHANGE: {
                    // arg1 is 1 only when onDeviceChanged saw a live connection with a device
                    // object.
                    boolean connected = msg.arg1 == 1;
                    Pair pair = (Pair) msg.obj;
                    MiboxBaseRCActivity milinkRCBaseActivity = MiboxBaseRCActivity.this;
                    // A null pair means the change was a disconnect, and both MAC and id are then
                    // passed as null.
                    if (pair != null) {
                        String connectCurrentMac = (String) pair.first;
                        String connectedDeviceId = (String) pair.second;
                        milinkRCBaseActivity.handleAirkanChange(connectCurrentMac, connectedDeviceId, connected);
                        return;
                    }
                    milinkRCBaseActivity.handleAirkanChange(null, null, connected);
                    return;
                }
                // Reconnects when nothing is connected or the connected device's token differs
                // from deviceMac; it does not reschedule itself, so a further check is posted only
                // by a later handleAirkanChange.
                case MSG_CHECK_CONNECTION: {
                    ParcelDeviceData connectDevice = MiboxBaseRCActivity.this.getConnectedDevice();
                    if (connectDevice == null) {
                        MiboxBaseRCActivity.this.connectByMac(MiboxBaseRCActivity.this.deviceMac);
                    }
                     else if(MiboxBaseRCActivity.this.deviceMac != null && !MiboxBaseRCActivity.this.deviceMac.equals(connectDevice.token)) {
                         MiboxBaseRCActivity.this.connectByMac(MiboxBaseRCActivity.this.deviceMac);
                     }
                }
            }
        }
    };

    @Override
    protected final String getPageTag() {
        return TAG;
    }

    /**
     * Same routing as the menu, back and volume senders: in local mode the key goes directly to
     * localDevice with a vibration, and otherwise remoteUi.handleKeyPress handles it.
     */
    void sendHomeKey() {
        if (isLocalMode) {
            RemoteAccessHolder.getInstance().sendKeyEvent(this, localDevice,
                    KeyEvent.KEYCODE_HOME);
            remoteUi.vibrate();
        } else {
            remoteUi.handleKeyPress(KeyEvent.KEYCODE_HOME);
        }
    }

    /**
     * Both buttons are disabled before the shortcut is created, so a second tap cannot create a
     * second shortcut before the popup closes.
     */
    void confirmShortcut(TextView mYes, TextView mNo) {
        mYes.setEnabled(false);
        mNo.setEnabled(false);
        DeviceModelManager.createShortcut(getDevice());
        shortcutPopup.dismiss();
        Analytics2.trackMilinkWithExtra("rc_shortcut", "YES");

    }
    /**
     * Snapshots the connection state now, but replaces any change still pending and delivers only
     * the latest 100 ms later; for example, three callbacks 30 ms apart yield one
     * handleAirkanChange, carrying the state from the third.
     */
    @Override
    public void onDeviceChanged(String deviceId) {
        boolean isConnected;
        Pair<String, String> remoteDeviceInfo;
        ParcelDeviceData device = getConnectedDevice();
        if (isConnected() && device != null) {
            isConnected = true;
            remoteDeviceInfo = new Pair<String, String>(getConnectedMac(), device.deviceId);
        } else {
            isConnected = false;
            remoteDeviceInfo = null;
        }
        handler.removeMessages(MSG_AIRKAN_CHANGE);
        Message msg = Message.obtain();
        msg.obj = remoteDeviceInfo;
        msg.what = MSG_AIRKAN_CHANGE;
        msg.arg1 = isConnected ? 1 : 0;
        handler.sendMessageDelayed(msg, 100);
    }

    /**
     * Sends the IR key only when the controller reports it is available, and silently drops it
     * otherwise.
     */
    private static void forwardKeyEvent(IrKey key) {
        if (AppConfig.getIrController().isAvailable()) {
            AppConfig.getIrController().sendKey(key);
        }
    }

    /**
     * Coordinates are written only on success, but the device is saved in either case.
     */
    void saveLocation(Boolean isSuccess, double lagitude, double longitude) {
        RemoteDevice device = getDevice();
        if (device != null) {
            if (isSuccess) {
                // Assumes the stored device object is a DeviceInfo; isSuccess is unboxed at the
                // check above, so it must not be null.
                DeviceInfo info = (DeviceInfo) device.device;
                info.latitude = lagitude;
                info.longitude = longitude;
            }
            DeviceModelManager.getInstance().saveDevice(device, false);
        }
    }

    /**
     * Only a connection to the target MAC counts as connected: it cancels any pending recheck and
     * runs the connected setup. A disconnect, or a connection to a different device, shows the
     * disconnected title and posts one recheck 30 s later; hasMessages keeps repeated disconnects
     * from stacking checks.
     */
    private void handleAirkanChange(String connectedMac, String connectedDeviceId, boolean isConnected) {
        new StringBuilder("handleAirkanChange:( ").append(connectedMac).append(",").append(connectedDeviceId)
                .append(",").append(isConnected).append(")");
        if (isConnected && equalsNullSafe(deviceMac, connectedMac)) {
            handler.removeMessages(MSG_CHECK_CONNECTION);
            onMilinkDeviceConnected();
            return;
        }
        setRemoteTitle(getResources().getString(R.string.airkan_disconnect));
        // retry the connection later if it was not restored
        if (!handler.hasMessages(MSG_CHECK_CONNECTION)) {
            handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECTION, 30000L);
        }
    }

    /**
     * Does nothing when remoteUi has no connection object.
     */
    void setInputEnabled(boolean enabled) {
        if (remoteUi.getConnection() != null) {
            remoteUi.getConnection().onStateChanged(enabled);
        }
    }

    /**
     * Has three outcomes: with no connection, or a connection to a different MAC, it starts
     * connecting to deviceMac. Only when the target is already connected does it run
     * onMilinkDeviceConnected at once. In the first two cases that setup waits until
     * handleAirkanChange sees the target connected.
     */
    @Override
    protected final void onConnected() {
        deviceMac = getIntent().getStringExtra(EXTRA_MAC);
        boolean remoteConnected = false;
        if (!isConnected()) {
            // start a new connection when disconnected
            remoteConnected = true;
            setRemoteTitle(getResources().getString(R.string.airkan_disconnect));
            connectByMac(deviceMac);
        } else if (deviceMac != null && !deviceMac.equals(getConnectedMac())) {
            new StringBuilder("current connect invalid ,connect mac:").append(deviceMac).append(", ConnectedMac: ")
                    .append(getConnectedMac());
            remoteConnected = true;
            setRemoteTitle(getResources().getString(R.string.airkan_disconnect));
            connectByMac(deviceMac);
        }
        // remoteConnected is true when a connection was just started, so the setup below is
        // skipped for those cases.
        if (!remoteConnected) {
            onMilinkDeviceConnected();  // device connected
        }
        // The input popup exists only when a control API is available; onDestroy detaches the IME
        // listener set here.
        if (getControlApi() != null) { // inject input method support
            milinkConnection = new RemoteInputPopup(this, useVoiceInput());
            milinkConnection.remoteController.setImeListener(milinkConnection);
            milinkConnection.listener = new MiboxBaseStateListener(this);
        }

        // Updates the title from the update's language field, but only for the device whose token
        // matches the connected one and only when that field is non-empty.
        statusListener = new RemoteControllerService.DeviceListener() {
            @Override
            public void onDeviceChanged() {
            }

            @Override
            public void onDeviceUpdated(ParcelDeviceData device) {
                ParcelDeviceData connectDevice = getConnectedDevice();
                if (connectDevice != null && connectDevice.token != null &&
                        device != null && connectDevice.token.equals(device.token)) {
                    if (!TextUtils.isEmpty(device.language)) {
                        setRemoteTitle(device.language);
                    }
                }
            }
        };

        // Registers the listener before asking for recent devices.
        if (airkanClient != null) {
            airkanClient.addDeviceListener(statusListener);
            airkanClient.getRecentDevices();
        }
    }

    /**
     * Subclasses override this to return true; its value is passed once to RemoteInputPopup in
     * onConnected.
     */
    public boolean useVoiceInput() {
        return false;
    }

    private static void saveLocation() {
    }

    /**
     * remoteUi must exist before setContentView and bindRemoteButtons use it. irSender stays null
     * when no IR controller is available.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceModelManager.getInstance().reloadDevices(); // initialize local device data
        // irSender stays null unless the IR controller exists and is available.
        if (AppConfig.getIrController() != null && AppConfig.getIrController().isAvailable()) {
            irSender = new IrKeyCodes();
        }
        deviceMac = getIntent().getStringExtra(EXTRA_MAC);
        // Published for other components while this screen is open; onDestroy resets it to null.
        AssistantConfig.getInstance().currentMac = deviceMac;
        // createRemoteView runs before setContentView and bindRemoteButtons, both of which use
        // remoteUi.
        remoteUi = createRemoteView();

        setContentView(remoteUi.getFooterView());
        bindRemoteButtons();
        connectionListener = this;
    }

    @Override
    protected void onDestroy() {
        if (milinkConnection != null) {
            milinkConnection.remoteController.setImeListener((RCManager.ImeListener) null);
            milinkConnection = null;
        }
        handler.removeCallbacksAndMessages(null);
        AssistantConfig.getInstance().currentMac = null;
        super.onDestroy();
    }

    /**
     * Consumes only the back key's ACTION_UP, dismissing the popup and counting a "NO"; any other
     * event, including back ACTION_DOWN, returns false.
     */
    boolean handleBackDismiss(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            this.shortcutPopup.dismiss();
            Analytics2.trackMilinkWithExtra("rc_shortcut", "NO");
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Requires API 21 or higher and a non-empty Bluetooth MAC and TV version before the version
     * check runs; a null deviceInfo returns false.
     */
    private static boolean isMilinkCapable(DeviceInfo deviceInfo) {
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        if (deviceInfo == null || deviceInfo.btMac == null || deviceInfo.btMac.isEmpty() || deviceInfo.tvVersion == null || deviceInfo.tvVersion.isEmpty()) {
            return false;
        }
        return AirkanManager.getInstance().isSdkAndVersionSupported(deviceInfo.tvVersion);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && NetworkUtils2.isVolumeKeyEnabled(this)) {
            AudioManager myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (event.getRepeatCount() == 0) {
                this.ringerMode = myAudioManager.getRingerMode();
                new StringBuilder("vdown before mode:").append(this.ringerMode);
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && NetworkUtils2.isVolumeKeyEnabled(this)) {
            AudioManager myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (event.getRepeatCount() == 0) {
                this.ringerMode = myAudioManager.getRingerMode();
                new StringBuilder("vup before mode:").append(this.ringerMode);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && NetworkUtils2.isVolumeKeyEnabled(this)) {
            AudioManager myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            new StringBuilder("vdown after mode:").append(myAudioManager.getRingerMode());
            if (isLocalMode) {
                RemoteAccessHolder.getInstance().sendKeyEvent(this, localDevice,
                        KeyEvent.KEYCODE_VOLUME_DOWN);
                remoteUi.vibrate();
            } else {
                remoteUi.handleKeyPress(KeyEvent.KEYCODE_VOLUME_DOWN);
            }
            new StringBuilder("vdown after reset :").append(myAudioManager.getRingerMode());
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && NetworkUtils2.isVolumeKeyEnabled(this)) {
            AudioManager myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            new StringBuilder("vup after mode:").append(myAudioManager.getRingerMode());
            if (isLocalMode) {
                RemoteAccessHolder.getInstance().sendKeyEvent(this, localDevice,
                        KeyEvent.KEYCODE_VOLUME_UP);
                remoteUi.vibrate();
            } else {
                remoteUi.handleKeyPress(KeyEvent.KEYCODE_VOLUME_UP);
            }
            new StringBuilder("vup after reset :").append(myAudioManager.getRingerMode());
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    /**
     * False whenever the first argument is null, even against null: (null, null) gives false,
     * while ("a", "a") gives true.
     */
    private static boolean equalsNullSafe(String str1, String str2) {
        return str1 != null && str1.equals(str2);
    }

    private void setRemoteTitle(String title) {
        this.remoteUi.setTitle(title);
    }
    /**
     * Runs only when getConnectedDevice returns a device, and the record work only on network type
     * 1. If no record exists for deviceMac, one is created from the connected device and then
     * re-read; the method stops if creation or the re-read fails. It then updates regional usage
     * marks, Wi-Fi identifiers, the last-use time and the use count before requesting the
     * location.
     */
    private void onMilinkDeviceConnected() {
        ParcelDeviceData connectDevice = getConnectedDevice();
        if (connectDevice != null) {
            setRemoteTitle(connectDevice.deviceId);
            initDevice();
            if (NetworkUtils2.getNetworkType(XMRCApplication.getInstance()) == 1) {
                DeviceInfo deviceInfo = DeviceModelManager.getInstance().getMilinkDeviceInfo(this.deviceMac);
                if (deviceInfo == null) {
                    RemoteDevice item = AirkanManager.getInstance().createDeviceItem(connectDevice);
                    if (item != null) {
                        new StringBuilder("save connected device in rc: ").append(item.name);
                        DeviceModelManager.getInstance().addMilinkDevice(item);
                        AppLocalManager.getInstance().refreshInstalled(false); // the TV's apps, asked at connection, had no entry to be kept with
                        AssistantConfig.getInstance().fetchBluetoothMac(); // so had its Bluetooth MAC, asked on its version answer
                        deviceInfo = DeviceModelManager.getInstance().getMilinkDeviceInfo(this.deviceMac);
                        if (deviceInfo == null) {
                            return;
                        }
                    } else {
                        return;
                    }
                }
                if (AppConfig.isMainlandChinaRegion() || AppConfig.isIndia()) {
                    AssistantConfig.getInstance().markDeviceUsed();
                    DeviceModelManager.getInstance().markMilinkOnline(this.deviceMac);
                }
                if (NetworkUtils.isWifiConnected(this)) {
                    String ssid = NetworkUtils.getWifiSsid();
                    String bssid = NetworkUtils.getWifiBssid();
                    // A stored SSID or BSSID is replaced only when it is already non-null and
                    // differs from the current one; for example, stored "A" with current "B"
                    // becomes "B", while a null stored value stays null.
                    if (deviceInfo.wifiSsid != null && !equalsNullSafe(deviceInfo.wifiSsid, ssid)) {
                        deviceInfo.wifiSsid = ssid;
                    }
                    if (deviceInfo.wifiBssid != null && !equalsNullSafe(deviceInfo.wifiBssid, bssid)) {
                        deviceInfo.wifiBssid = bssid;
                    }
                }
                deviceInfo.lastUseTime = System.currentTimeMillis();
                deviceInfo.usedTimes++;
                LocationHelper.getInstance().requestLocation(true, new MiboxBaseResultListener(this));
            }
        }
    }

    /**
     * Makes the same location request that ends onMilinkDeviceConnected.
     */
    private void requestLocationOnce() {
        LocationHelper.getInstance().requestLocation(true, new MiboxBaseResultListener(this));
    }

    static void noOpC() {
    }

    /**
     * Each listener is created with this activity; the menu long-press is bound only when IR is
     * available and isKeyAllowed(platformId) passes. This reads getIrController without a null
     * check, unlike onCreate. The title starts as disconnected until a connection to the target is
     * seen.
     */
    private void bindRemoteButtons() {
        if (remoteUi.getHeaderView() != null) {
            remoteUi.getHeaderView().setOnClickListener(MiboxBaseNoOpClickListener.getInstance());
        }

        if (this.remoteUi.getBackButton() != null) {
            this.remoteUi.getBackButton().setOnClickListener(MiboxBaseHomeKeyClickHandler.create(this));
            this.remoteUi.getBackButton().setOnLongClickListener(MiboxBaseNoOpLongClickHandler.create(this));
        }
        if (this.remoteUi.getMenuButton() != null) {
            remoteUi.getMenuButton().setOnClickListener(MiboxBasePowerClickHandler.create(this));
            if (AppConfig.getIrController().isAvailable() && isKeyAllowed(platformId)) {
                remoteUi.getMenuButton().setOnLongClickListener(MiboxBaseHomeLongClickHandler.create(this));
            }
        }
        if (this.remoteUi.getCloseButton() != null) {
            this.remoteUi.getCloseButton().setOnClickListener(MiboxBaseBackKeyClickHandler.create(this));
        }
        if (this.remoteUi.getKeyPanel() != null) {
            this.remoteUi.getKeyPanel().setOnClickListener(MiboxBaseMenuClickHandler.create(this));
        }
        setRemoteTitle(getResources().getString(R.string.airkan_disconnect));
    }

    /**
     * Does nothing without a stored record for deviceMac. A platformId that does not parse,
     * including null, becomes 0. IR is tried first when it is available and the id is allowed. Ids
     * of 600 or more that are capable are then advertised over Bluetooth even if IR was sent. Ids
     * below 600 get a Bluetooth key only when IR was not sent, on API 18 or higher, and with a
     * Bluetooth MAC.
     */
    void sendPowerFallback() {
        int platformId;
        DeviceInfo deviceInfo = DeviceModelManager.getInstance().getMilinkDeviceInfo(deviceMac);
        if (deviceInfo != null) {
            try {
                platformId = Integer.valueOf(deviceInfo.platformId);
            } catch (Exception e) {
                e.printStackTrace();
                platformId = 0;
            }

            boolean handled = false;
            if (AppConfig.getIrController().isAvailable() && isKeyAllowed(platformId)) {
                forwardKeyEvent(irSender.powerSecondary);
                handled = true;
            }
            // Worked cases: "605" with IR is allowed, so IR is sent and, if capable, the device is
            // advertised. "607" is disallowed, so it is only advertised. "abc" becomes 0 and gets
            // IR, or the Bluetooth key without IR.
            if (platformId >= 600 && isMilinkCapable(deviceInfo)) {
                final String mac = deviceInfo.btMac;
                // The Bluetooth advertise and key calls run on new threads, so the click handler
                // does not wait for them.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AirkanManager.getInstance().advertiseDevice(mac);
                    }
                }).start();
            }
            if (!handled && platformId < 600 && Build.VERSION.SDK_INT >= 18 && deviceInfo.btMac != null && !deviceInfo.btMac.isEmpty()) {
                final String mac = deviceInfo.btMac;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AirkanManager.getInstance().sendBluetoothKey(mac);
                    }
                }).start();
            }
        }
    }

    static void noOpO() {
    }

    /**
     * Sends the long-press-home request with both callback arguments null, so its result is not
     * observed.
     */
    static void longPressHome2() {
        TVRequest.getProvider().longPressHome().send(null, null);
    }

    /**
     * Returns false only for the seven listed platform ids; for example, 610 gives false and 600
     * gives true.
     */
    protected static boolean isKeyAllowed(int platformId) {
        boolean isKeyAllowed = true;
        int[] arr$ = new int[]{611, 610, 608, 607, 606, 210, 207};
        for (int keyID : arr$) {
            if (keyID == platformId) {
                isKeyAllowed = false;
                break;
            }
        }
        return isKeyAllowed;
    }

    static boolean alwaysFalse() {
        return false;
    }

    /**
     * Each run sends a power key-down and reposts itself 50 ms later, so once posted it repeats
     * until its callbacks are removed, as onDestroy does.
     */
    private Runnable powerKeyRepeater = new Runnable() {
        @Override
        public void run() {
            remoteUi.handleKeyDown(KeyEvent.KEYCODE_POWER);
            handler.postDelayed(powerKeyRepeater, 50);
        }
    };

    /**
     * Same request as longPressHome2, returning true so the long click counts as consumed.
     */
    static boolean longPressHomeAction() {
        TVRequest.getProvider().longPressHome().send(null, null);
        return true;
    }


    /**
     * Called once from onCreate; the footer view of the returned object becomes the content view.
     */
    public abstract RemoteControllerBase createRemoteView();


    /**
     * A null lookup is not cached, so each later call searches again for deviceMac.
     */
    private RemoteDevice getDevice() {
        if (device == null) {
            device = DeviceModelManager.getInstance().findMilinkDevice(deviceMac);
        }
        return device;
    }

    /**
     * Builds a full-screen focusable popup (-1 for both sizes) whose content key listener handles
     * back. The subtitle reads getDevice().name, so a stored record for deviceMac must exist. The
     * left button is No and the right is Yes, whose handler receives both buttons for
     * confirmShortcut. The popup is shown only when the decor view is non-null.
     */
    void showShortcutPopup() {
        View contentView = View.inflate(this, R.layout.popup_common, null);
        shortcutPopup = new PopupWindow(contentView, -1, -1, true);
        shortcutPopup.setFocusable(true);
        shortcutPopup.setOnDismissListener(MiboxBaseDismissListener.create(this));
        contentView.findViewById(R.id.content).setOnKeyListener(MiboxBaseKeyListener.create(this));
        TextView mainTitle = (TextView) contentView.findViewById(R.id.main_title);
        TextView subTitile = (TextView) contentView.findViewById(R.id.sub_title);
        mainTitle.setText(getString(R.string.wifi_rc_create_shortcut_title));
        subTitile.setText(getString(R.string.wifi_rc_create_shortcut_desc, getDevice().name));
        TextView mNo = (TextView) contentView.findViewById(R.id.btn_left);
        mNo.setText(R.string.no);
        mNo.setOnClickListener(MiboxBasePowerFallbackClickHandler.create(this));
        TextView mYes = (TextView) contentView.findViewById(R.id.btn_right);
        mYes.setText(R.string.yes);
        mYes.setOnClickListener(MiboxBaseShortcutYesClickListener.create(this, mYes, mNo));
        View parentView = getWindow().getDecorView();
        if (parentView != null) {
            shortcutPopup.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Dismisses and counts a "NO", as handleBackDismiss does on back release.
     */
    void dismissShortcutPopup() {
        this.shortcutPopup.dismiss();
        Analytics2.trackMilinkWithExtra("rc_shortcut", "NO");
    }

    void clearShortcutPopup() {
        this.shortcutPopup = null;
    }

    void sendMenuKey() {
        if (isLocalMode) {
            RemoteAccessHolder.getInstance().sendKeyEvent(this, localDevice,
                    KeyEvent.KEYCODE_MENU);
            remoteUi.vibrate();
        } else {
            remoteUi.handleKeyPress(KeyEvent.KEYCODE_MENU);
        }
    }

    void sendBackKey() {
        if (isLocalMode) {
            RemoteAccessHolder.getInstance().sendKeyEvent(this, localDevice,
                    KeyEvent.KEYCODE_BACK);
            remoteUi.vibrate();
        } else {
            remoteUi.handleKeyPress(KeyEvent.KEYCODE_BACK);
        }
    }

    /**
     * Sends the primary IR power key when IR is available and returns true to consume the long
     * click; the tap is counted either way.
     */
    boolean onLongClickPower() {
        forwardKeyEvent(irSender.powerPrimary);
        Analytics2.uploadData("long_click_power");
        return true;
    }

    /**
     * Local mode sends directly, and a live connection goes through remoteUi. With neither,
     * sendPowerFallback tries the IR or Bluetooth paths. The click is counted in every case.
     */
    void onPowerClick() {
        new StringBuilder("Power key clicked, platformID: ").append(this.platformId);
        if (isLocalMode) {
            RemoteAccessHolder.getInstance().sendKeyEvent(this, localDevice,
                    KeyEvent.KEYCODE_POWER);
            this.remoteUi.vibrate();
        } else if (isConnected()) {
            this.remoteUi.handleKeyPress(KeyEvent.KEYCODE_POWER);
        } else {
            sendPowerFallback();
        }
        Analytics2.uploadData("click_rc_power");
    }
}
