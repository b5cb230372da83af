/*
 * Runs an infrared remote-control screen: each on-screen button, gesture-pad event, direction-pad
 * tap and enabled hardware volume key is turned into an IrKey from irKeyMap and sent through
 * AppConfig.getIrController(). initViews looks up and wires every view, then calls
 * refreshDpadMode, which reads the stored dpad mode from NetworkUtils2 to show either the
 * direction pad or the gesture pad. Title-bar actions (dpad mode choice and device chooser) are
 * added only when AppConfig reports Chinese, based on the MiLink device list held by
 * DeviceModelManager. The activity listens to that manager between onResume and onPause,
 * rebuilding the actions when rooms change.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.adapter.DeviceListAdapter;
import com.xiaomi.mitv.phone.assistant.ui.dialog.DeviceListPopup;
import com.xiaomi.mitv.phone.assistant.ui.dialog.DpadModePopup;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseCallback;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.GesturePad;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget4MiPower;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.IrKeyCodes;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.event.PageEvent;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

import java.util.List;

/**
 * Implements DeviceListener so onRoomsChanged can rebuild the title-bar actions; it is registered
 * only while resumed.
 */
public class MiLinkRCIRActivityV3 extends LightBaseIRRCActivityV3 implements DeviceModelManager.DeviceListener {
    private static final String TAG = "MiLinkRCIRActivityV2";
    private GesturePad gesturePad;
    private View directionPad;

    private String title;

    private TextButtonWidget4MiPower powerButton;
    private LPImageView backButton;
    private TextButtonWidget4MiPower homeButton;
    private TextButtonWidget menuButton;

    private LPImageView volumeUpButton;
    private LPImageView volumeDownButton;
    
    /**
     * Ringer mode read on the first key-down of a volume key and checked again in onKeyUp; every
     * branch there sends the same volume key, so the value does not change which code goes out.
     */
    private int ringerMode;

    /**
     * Created lazily on first use and shared by openDeviceChooser, getDevicePopup, onPause and
     * deviceSelectListener.
     */
    DeviceListPopup devicePopup;

    /**
     * Table of IrKey fields; every send in this class reads one of its fields.
     */
    IrKeyCodes irKeyMap = new IrKeyCodes();

    /**
     * Fades power, back, home and menu together to fully opaque or fully transparent; only alpha
     * changes, so the views stay in the layout, and the volume buttons are not touched.
     */
    private void setControlsVisible(boolean visible) {
        float alpha;
        if (visible)
            alpha = 1.0F;
        else
            alpha = 0.0F;
        // With one target value, each animator starts from the view's current alpha, so a call
        // made mid-fade continues from where the previous fade stopped.
        ObjectAnimator animator = ObjectAnimator.ofFloat(powerButton, "alpha", new float[] {
                alpha
        });
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(backButton, "alpha", new float[] {
                alpha
        });
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(homeButton, "alpha", new float[] {
                alpha
        });
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(menuButton, "alpha", new float[] {
                alpha
        });
        AnimatorSet animatorset = new AnimatorSet();
        animatorset.playTogether(animator, animator1, animator2, animator3);
        animatorset.start();
    }

    private void setupActions() {
        // Outside Chinese no action is set here, so onRoomsChanged also changes nothing in that
        // case.
        if (AppConfig.isChineseLanguage())
            {
                List<RemoteDevice> milinkDevices = DeviceModelManager.SingletonHolder.getInstance()
                        .getMilinkDevicesCopy();

                new StringBuilder("deviceModels.size() = ").append(milinkDevices.size());
                // The dpad-mode action is always added in this branch; the device action only when
                // at least one device exists, e.g. an empty device list gives the mode action
                // alone.
                setAction2(R.string.ctrl_mode_setting, R.drawable.ic_titlebar_mode,
                        v -> showDpadModeDialog());

                if (milinkDevices.size() > 0)
                    setAction3(R.string.select_controller, R.drawable.btn_wifi_controller,
                            v -> openDeviceChooser());
            }
    }

    /**
     * Picks by device count: 0 shows Wi-Fi help (Chinese only), 1 opens that device directly, 2 or
     * more shows the list popup; the count is tracked in every case, zero included.
     */
    private void openDeviceChooser() {
        List<RemoteDevice> deviceModels = DeviceModelManager.SingletonHolder.getInstance()
                .getMilinkDevicesCopy();
        if (deviceModels.size() == 0)
            {
                if (AppConfig.isChineseLanguage()) {
                    Analytics2.dispatch(new PageEvent("panel"));
                    UiUtils.showWifiHelp(this);
                }
            } else if (deviceModels.size() == 1)
                DeviceModelManager.SingletonHolder.getInstance()
                        .openDeviceFromShortcut(this, deviceModels.get(0), false);
            else
            {
                // The popup and its adapter are built once and reused on later calls.
                if (devicePopup == null)
                    devicePopup = new DeviceListPopup(this, new DeviceListAdapter(this, deviceSelectListener));
                devicePopup.showWithDim();
            }
        Analytics2.trackMilinkWithNumber("ir_right2", deviceModels
                .size());
    }

    /**
     * Passes the stored mode as the preselected entry; label index 0 is keyboard and index 1 is
     * gesture, matching the mode values refreshDpadMode tests.
     */
    private void showDpadModeDialog() {
        int mode = NetworkUtils2.getTvDpadMode(this.getBaseContext());

        DpadModePopup modeSeclectDialog = new DpadModePopup(
                this.getBaseContext(),
                new String[] { getString(R.string.tv_dpad_mode_keyboard),
                        getString(R.string.tv_dpad_mode_gesture) }, mode,
                new DpadModePopup.OnModeSelectListener() {
                    @Override
                    public void onModeSelected(int mode) {

                        // The mode is saved before refreshDpadMode runs because that method reads
                        // it back from storage rather than taking it as an argument.
                        NetworkUtils2.setTvDpadMode(getBaseContext(), mode);

                        refreshDpadMode();
                    }
                });
        modeSeclectDialog.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    /**
     * Mode 0 shows the direction pad and hides the gesture pad; any other value does the reverse.
     * Needs directionPad and gesturePad already found, so it runs only at the end of initViews or
     * after a mode choice.
     */
    final void refreshDpadMode() {

        int mode = NetworkUtils2.getTvDpadMode(this.getBaseContext());

        if (mode == 0) {
            directionPad.setVisibility(View.VISIBLE);
            gesturePad.setVisibility(View.GONE);
        } else {
            directionPad.setVisibility(View.GONE);
            gesturePad.setVisibility(View.VISIBLE);
        }
        // Analytics failures are caught and printed so they cannot stop the pad switch that
        // already happened.
        try {
            Analytics2.trackValue("wifi_rc", "dpad_mode", mode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same lazy creation as in openDeviceChooser, so both paths end up with a single shared popup.
     */
    private DeviceListPopup getDevicePopup() {
        if (devicePopup == null) {
            devicePopup = new DeviceListPopup(this, new DeviceListAdapter(this, deviceSelectListener));
        }
        return devicePopup;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_rc_gesture_mibox_rc_v3;
    }

    @Override
    protected final void initViews() {
        // Parent setup runs before any view is looked up or any action is set below.
        super.initViews();

        Analytics2.uploadData("use_ir_rc");

        setupActions();

        setAction(-1, -1, v -> openSettings());


        // Power and home use the MiPower widget type, and menu the plain TextButtonWidget; all
        // three are padded by the loop below.
        powerButton = (TextButtonWidget4MiPower) findViewById(R.id.rc_mibox_v3_power_textbuttonwidget);
        powerButton.setIconResId(R.drawable.btn_ir_power_v52);
        powerButton.setText(R.string.power);


        backButton = (LPImageView) findViewById(R.id.rc_gesture_back_button);


        homeButton = (TextButtonWidget4MiPower) findViewById(R.id.rc_mibox_v3_home_textbuttonwidget);
        homeButton.setIconResId(R.drawable.btn_ir_home_v52);
        homeButton.setText(R.string.home_zhuye);


        menuButton = (TextButtonWidget) findViewById(R.id.rc_mibox_v3_menu_textbuttonwidget);
        menuButton.setIconResId(R.drawable.btn_ir_menu_v52);
        menuButton.setText(R.string.menu);
        // the keys' pictures (32 dp) keep their size in a finger's 48 dp to tap
        int pad = getResources().getDimensionPixelSize(R.dimen.margin_24);
        for (TextButtonWidget key : new TextButtonWidget[] {powerButton, homeButton, menuButton}) {
            key.getIconView().setPadding(pad, pad, pad, pad);
        }


        volumeUpButton = (LPImageView) findViewById(R.id.btn_volume_up);
        volumeDownButton = (LPImageView) findViewById(R.id.btn_volume_down);




        // Each button is wired to the method that sends its key: the back button sends backKey,
        // the power long click sends powerPrimary and the home long click sends homePrimary.
        backButton.setOnClickListener(v -> sendBackKey());
        // Icon taps send the short keys (homeKey, powerSecondary, menuKey), while long clicks on
        // the whole widget send the primary keys.
        homeButton.setIconOnClickListener(v -> sendHomeKey());
        powerButton.setIconOnClickListener(v -> sendPowerKey());
        powerButton.setOnLongClickListener(v -> sendPowerLongPress());
        homeButton.setOnLongClickListener(v -> sendHomeLongPress());
        menuButton.setIconOnClickListener(v -> sendMenuKey());
        volumeUpButton.setOnClickListener(v -> sendVolumeUpKey());
        volumeDownButton.setOnClickListener(v -> sendVolumeDownKey());

        // The gesture pad shares its screen area with the direction pad; refreshDpadMode decides
        // which of the two is visible.
        gesturePad = (GesturePad) findViewById(R.id.rc_gesture_gesturepad);
        gesturePad.setSlideLongPressInterval(50);
        gesturePad
                .setBackgroundResource(co.ralderia.sensy.R.color.transparent);
        gesturePad.setSupportLongPress(true);
        // While the pad is in use the four top controls fade out, and they fade back in once it
        // goes inactive.
        gesturePad.setGesturePadListener(new GesturePad.GesturePadListener() {
            @Override
            public void onActive() {
                setControlsVisible(false);
            }

            @Override
            public void onInactive() {
                setControlsVisible(true);
            }
        });
        // Key codes from slides and long presses go through sendKeyCode, so codes it does not map
        // send nothing.
        gesturePad.setOnGestureEventListener(new GesturePad.OnGestureEventListener() {
            @Override
            public void onSlideFinished() {
            }

            @Override
            public void onKeyCode(int keyCode) {
                MiLinkRCIRActivityV3.this.sendKeyCode(keyCode);
            }

            @Override
            public void onClick() {
                // A tap on the pad sends okPrimary directly, unlike the direction pad's OK button,
                // which goes through KEYCODE_ENTER to okKey.
                IrKey  key = irKeyMap.okPrimary;
                AppConfig.getIrController().sendKey(key);
            }

            @Override
            public void onLongPressKeyCode(int keyCode) {
                MiLinkRCIRActivityV3.this.sendKeyCode(keyCode);
            }
        });

        directionPad = findViewById(R.id.rc_direction_pad);


        // All five direction-pad buttons share one listener that tells them apart by view.
        findViewById(R.id.btn_dpad_up).setOnClickListener(dpadClickListener);
        findViewById(R.id.btn_dpad_down).setOnClickListener(dpadClickListener);
        findViewById(R.id.btn_dpad_left).setOnClickListener(dpadClickListener);
        findViewById(R.id.btn_dpad_right).setOnClickListener(dpadClickListener);
        findViewById(R.id.btn_ok).setOnClickListener(dpadClickListener);

        // Called last so both pads exist before one is hidden.
        refreshDpadMode();
    }

    /**
     * Compares the clicked view with each button in order and maps the first match to an Android
     * key code; a view matching none sends nothing.
     */
    private View.OnClickListener dpadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.equals(findViewById(R.id.btn_dpad_up))) {

                sendKeyCode(KeyEvent.KEYCODE_DPAD_UP);
            } else if (v.equals(findViewById(R.id.btn_dpad_down))) {

                sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
            } else if (v.equals(findViewById(R.id.btn_dpad_left))) {

                sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
            } else if (v.equals(findViewById(R.id.btn_dpad_right))) {

                sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
            } else if (v.equals(findViewById(R.id.btn_ok))) {

                sendKeyCode(KeyEvent.KEYCODE_ENTER);
            }
        }
    };

    /**
     * Maps Android key codes to IrKey fields and sends at most one key, because every test checks
     * a different code; e.g. KEYCODE_DPAD_LEFT sends leftKey and an unlisted code such as
     * KEYCODE_HOME sends nothing.
     */
    protected final void sendKeyCode(int keyCode) {
        IrKey key = null;

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            key = irKeyMap.leftKey;
            AppConfig.getIrController().sendKey(key);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            key = irKeyMap.rightKey;
            AppConfig.getIrController().sendKey(key);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            key = irKeyMap.upKey;
            AppConfig.getIrController().sendKey(key);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            key = irKeyMap.downKey;
            AppConfig.getIrController().sendKey(key);
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            key = irKeyMap.okKey;
            AppConfig.getIrController().sendKey(key);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            key = irKeyMap.backKey;
            AppConfig.getIrController().sendKey(key);
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            key = irKeyMap.menuKey;
            AppConfig.getIrController().sendKey(key);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            key = irKeyMap.volAddKey;
            AppConfig.getIrController().sendKey(key);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            key = irKeyMap.volSubKey;
            AppConfig.getIrController().sendKey(key);
        }
    }

    /**
     * Keys handed in by the parent class go straight to the IR controller without any mapping.
     */
    @Override
    protected final void sendIrCode(IrKey paramIrKey) {
        AppConfig.getIrController().sendKey(paramIrKey);
    }

    /**
     * When volume keys are enabled, both volume keys are consumed here without calling super, so
     * the activity's default volume handling is skipped; nothing is sent on key-down.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && NetworkUtils2.isVolumeKeyEnabled(this)) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Only the first event of a press (repeat count 0) records the ringer mode;
            // auto-repeat events while the key is held leave it unchanged.
            if(event.getRepeatCount() == 0) {
                ringerMode = audioManager.getRingerMode();
            }

        } else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && NetworkUtils2.isVolumeKeyEnabled(this)) {
            AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            if(event.getRepeatCount() == 0) {
                ringerMode = audioManager.getRingerMode();
            }
        } else {
            // Every other key, and volume keys while disabled, keep the parent's behaviour and its
            // return value.
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * The IR volume key goes out on release, once per press: holding volume up through many
     * repeats still ends in a single volAddKey here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && NetworkUtils2.isVolumeKeyEnabled(this)) {
            AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            // Normal, silent and any other ringer mode all send volSubKey, so the branches differ
            // only in the mode they test.
            if(ringerMode == AudioManager.RINGER_MODE_NORMAL) {  //普通
                if(irKeyMap != null) {
                    IrKey key = irKeyMap.volSubKey;
                    AppConfig.getIrController().sendKey(key);
                }
            } else if(ringerMode == AudioManager.RINGER_MODE_SILENT) {
                if(irKeyMap != null) {
                    IrKey key = irKeyMap.volSubKey;
                    AppConfig.getIrController().sendKey(key);
                }
            } else {  // 振动
                if(irKeyMap != null) {
                    IrKey key = irKeyMap.volSubKey;
                    AppConfig.getIrController().sendKey(key);
                }
            }
        } else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && NetworkUtils2.isVolumeKeyEnabled(this)) {
            AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
            if(ringerMode == AudioManager.RINGER_MODE_NORMAL) { //普通
                if(irKeyMap != null) {
                    IrKey key = irKeyMap.volAddKey;
                    AppConfig.getIrController().sendKey(key);
                }
            } else if(ringerMode == AudioManager.RINGER_MODE_SILENT) {
                if(irKeyMap != null) {
                    IrKey key = irKeyMap.volAddKey;
                    AppConfig.getIrController().sendKey(key);
                }
            } else {  // 振动
                if(irKeyMap != null) {
                    IrKey key = irKeyMap.volAddKey;
                    AppConfig.getIrController().sendKey(key);
                }
            }
        } else {
            // Non-volume keys, or volume keys while disabled, fall through to the parent, whose
            // result is returned.
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    /**
     * Undoes the registration made in onResume, so device callbacks arrive only while this screen
     * is in front; an open device popup is closed as well.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DeviceModelManager.SingletonHolder.getInstance().removeListener(this);
        if (devicePopup != null) {
            devicePopup.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceModelManager.SingletonHolder.getInstance()
                .addListener((DeviceModelManager.DeviceListener) this);
    }

    @Override
    public final void onDevicesChanged() {
    }

    /**
     * A room change re-runs setupActions, which re-reads the device list and sets the title
     * actions again.
     */
    @Override
    public final void onRoomsChanged() {
        this.setupActions();
    }

    /**
     * Hands the parent a callback whose success and failure both do nothing.
     */
    @Override
    protected final DatabaseCallback createDatabaseCallback() {
        return emptyDeviceListener;
    }

    private DatabaseCallback emptyDeviceListener = new DatabaseCallback() {

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure() {
        }
    };

    /**
     * Volume buttons on screen send directly, without the ringer-mode step used for hardware keys.
     */
    void sendVolumeDownKey() {
        IrKey key = irKeyMap.volSubKey;
        AppConfig.getIrController().sendKey(key);
    }

    void sendVolumeUpKey() {
        IrKey key = irKeyMap.volAddKey;
        AppConfig.getIrController().sendKey(key);
    }

    void sendMenuKey() {
        IrKey key = irKeyMap.menuKey;
        AppConfig.getIrController().sendKey(key);
    }

    /**
     * Returning true marks the long click as consumed, so the view does not also handle it as a
     * click.
     */
    boolean sendHomeLongPress() {
        IrKey key = irKeyMap.homePrimary;
        AppConfig.getIrController().sendKey(key);
        return true;
    }

    boolean sendPowerLongPress() {
        IrKey key = irKeyMap.powerPrimary;
        AppConfig.getIrController().sendKey(key);
        return true;
    }

    /**
     * A tap sends powerSecondary, while sendPowerLongPress sends powerPrimary.
     */
    void sendPowerKey() {
        IrKey key = irKeyMap.powerSecondary;
        AppConfig.getIrController().sendKey(key);
    }

    void sendHomeKey() {
        IrKey key = irKeyMap.homeKey;
        AppConfig.getIrController().sendKey(key);
    }

    void sendBackKey() {
        IrKey key = irKeyMap.backKey;
        AppConfig.getIrController().sendKey(key);
    }


    /**
     * The device id comes from the "id" extra of the launching intent and is -1 when that extra is
     * absent. The result comes back under REQUEST_CODE_SETTINGS.
     */
    void openSettings() {
        Intent intent = new Intent(this, SettingsActivityV50.class);
        intent.putExtra("entry", 1);
        intent.putExtra("device_model_id", getIntent().getIntExtra("id", -1));
        startActivityForResult(intent, REQUEST_CODE_SETTINGS);
    }

    /**
     * Same count-based choice as openDeviceChooser, but gets its popup through getDevicePopup.
     */
    void openDeviceSelect() {
        List<RemoteDevice> milinkDevices = DeviceModelManager.SingletonHolder.getInstance().getMilinkDevicesCopy();
        if (milinkDevices.size() == 0) {
            if (AppConfig.isChineseLanguage()) {
                Analytics2.dispatch(new PageEvent("panel"));
                UiUtils.showWifiHelp(this);
            }
        } else if (milinkDevices.size() == 1) {
            DeviceModelManager.SingletonHolder.getInstance().openDeviceFromShortcut(this, milinkDevices.get(0), false);
        } else {
            getDevicePopup().showWithDim();
        }
        Analytics2.trackMilinkWithNumber("ir_right2", milinkDevices
                .size());
    }

    /**
     * Same flow as showDpadModeDialog: shows the stored mode as selected and saves and applies a
     * new choice.
     */
    void showDpadModeSelector() {
        int mode = NetworkUtils2.getTvDpadMode(this.getBaseContext());

        DpadModePopup modeSelectDialog = new DpadModePopup(
                this.getBaseContext(),
                new String[] { getString(R.string.tv_dpad_mode_keyboard),
                        getString(R.string.tv_dpad_mode_gesture) }, mode,
                new DpadModePopup.OnModeSelectListener() {
                    @Override
                    public void onModeSelected(int mode) {

                        NetworkUtils2.setTvDpadMode(getBaseContext(), mode);

                        refreshDpadMode();
                    }
                });
        modeSelectDialog.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    /**
     * Dismisses the list before opening the chosen device; devicePopup is set whenever a click can
     * arrive, because the adapter carrying this listener is only built together with the popup.
     */
    DeviceListAdapter.OnDeviceClickListener deviceSelectListener = new DeviceListAdapter.OnDeviceClickListener() {

        @Override
        public void onDeviceClick(RemoteDevice device) {
            devicePopup.dismiss();
            DeviceModelManager.SingletonHolder.getInstance().openDeviceFromShortcut(MiLinkRCIRActivityV3.this, device, false);
        }
    };

}
