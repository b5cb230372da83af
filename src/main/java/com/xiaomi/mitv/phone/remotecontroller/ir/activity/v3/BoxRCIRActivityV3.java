/*
 * Builds the box remote screen and routes its input to the remote device. initViews looks up the
 * power, home, menu and back buttons and binds each to its own listener class. It then sets up
 * both the gesture pad and the five-button direction pad, and calls updateDpadMode so that just
 * one of them shows. The choice between the pads is a stored setting read through NetworkUtils2,
 * and the mode popup writes that setting and calls updateDpadMode again. Gesture pad key events
 * and d-pad clicks share sendKeyCode, while onKeyDown and onKeyUp intercept the hardware volume
 * keys.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.ui.dialog.DpadModePopup;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseCallback;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.GesturePad;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

/**
 * Remote page for a box. Buttons, d-pad presses, gestures and, when enabled, the phone's volume
 * keys all become named keys passed to the remote device. Only IR codes go through the app's IR
 * controller.
 */
public class BoxRCIRActivityV3 extends LightBaseIRRCActivityV3 {
    private static final String TAG = "BoxRCIRActivityV3";
    private GesturePad gesturePad;
    private View directionPad;
    private TextButtonWidget powerButton;
    private ImageView backButton;
    private TextButtonWidget homeButton;
    private TextButtonWidget menuButton;
    /**
     * Set from the ring mode on the first down event of an intercepted volume key press.
     */
    private int savedRingerMode;
    /**
     * Handed out by createDatabaseCallback; both methods are empty, so database success or failure
     * triggers nothing on this page.
     */
    private DatabaseCallback noopListener = new DatabaseCallback() {
        @Override
        public final void onSuccess() {
        }

        @Override
        public final void onFailure() {
        }
    };
    /**
     * Shared by the five d-pad buttons. The clicked view is matched by id and turned into an
     * Android key code for sendKeyCode. A view matching none of them sends nothing.
     */
    private View.OnClickListener dpadClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (view.equals(BoxRCIRActivityV3.this.findViewById(R.id.btn_dpad_up))) {
                BoxRCIRActivityV3.this.sendKeyCode(KeyEvent.KEYCODE_DPAD_UP);
            } else if (view.equals(BoxRCIRActivityV3.this.findViewById(R.id.btn_dpad_down))) {
                BoxRCIRActivityV3.this.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
            } else if (view.equals(BoxRCIRActivityV3.this.findViewById(R.id.btn_dpad_left))) {
                BoxRCIRActivityV3.this.sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
            } else if (view.equals(BoxRCIRActivityV3.this.findViewById(R.id.btn_dpad_right))) {
                BoxRCIRActivityV3.this.sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
            } else if (view.equals(BoxRCIRActivityV3.this.findViewById(R.id.btn_ok))) {
                BoxRCIRActivityV3.this.sendKeyCode(KeyEvent.KEYCODE_ENTER);
            }
        }
    };

    /**
     * Opens the mode popup at the top of the window, with the stored mode passed in as the current
     * choice. Options are indexed keyboard first, then gesture, and the chosen index is stored as
     * it is. For example, picking the gesture entry stores 1, and the updateDpadMode call that
     * follows hides the direction pad and shows the gesture pad.
     */
    void showDpadModeDialog() {
        int mode = NetworkUtils2.getTvDpadMode(getBaseContext());
        new DpadModePopup(getBaseContext(),
                new String[]{getString(R.string.tv_dpad_mode_keyboard), getString(R.string.tv_dpad_mode_gesture)}, mode,
                new DpadModePopup.OnModeSelectListener() {
                    @Override
                    public final void onModeSelected(int i) {
                        NetworkUtils2.setTvDpadMode(BoxRCIRActivityV3.this.getBaseContext(), i);
                        BoxRCIRActivityV3.this.updateDpadMode();
                    }
                }).showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    /**
     * Fades power, back, home and menu together to fully visible (1.0) or fully hidden (0.0). Each
     * animator gets only an end value, so it starts from the view's current alpha, and a gesture
     * that ends mid-fade reverses from there. Only alpha changes, so the layout is untouched.
     */
    private void setButtonsAlpha(boolean visible) {
        float alpha = visible ? 1.0f : 0.0f;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(this.powerButton, "alpha", new float[]{alpha}), ObjectAnimator.ofFloat(this.backButton, "alpha", new float[]{alpha}), ObjectAnimator.ofFloat(this.homeButton, "alpha", new float[]{alpha}), ObjectAnimator.ofFloat(this.menuButton, "alpha", new float[]{alpha})});
        animatorSet.start();
    }

    /**
     * Mode 0 shows the direction pad and any other value shows the gesture pad, so exactly one is
     * visible after each call. Both fields are assigned in initViews, which must run first.
     */
    final void updateDpadMode() {
        int mode = NetworkUtils2.getTvDpadMode(getBaseContext());
        if (mode == 0) {
            this.directionPad.setVisibility(View.VISIBLE);
            this.gesturePad.setVisibility(View.GONE);
        } else {
            this.directionPad.setVisibility(View.GONE);
            this.gesturePad.setVisibility(View.VISIBLE);
        }
        // Logged on every call, including the first one from initViews, not only when the user
        // changes the mode.
        Analytics2.trackDpadMode("wifi_rc", "dpad_mode", mode);
    }

    /**
     * Each of these helpers sends one fixed key name, the same names that sendKeyCode produces for
     * the matching key codes.
     */
    private void sendVolumeUp() {
        remoteDevice.sendKey("vol+");
    }

    private void sendVolumeDown() {
        remoteDevice.sendKey("vol-");
    }

    private void sendMenu() {
        remoteDevice.sendKey("menu");
    }

    private void sendPower() {
        remoteDevice.sendKey("power");
    }

    private void sendHome() {
        remoteDevice.sendKey("home");
    }

    private void sendBack() {
        remoteDevice.sendKey("back");
    }

    /**
     * Same popup and handling as showDpadModeDialog: the stored mode is preselected, and the
     * chosen index is saved before updateDpadMode runs.
     */
    private void showModeSelector() {
        int mode = NetworkUtils2.getTvDpadMode(getBaseContext());
        new DpadModePopup(getBaseContext(),
                new String[]{getString(R.string.tv_dpad_mode_keyboard), getString(R.string.tv_dpad_mode_gesture)}, mode,
                new DpadModePopup.OnModeSelectListener() {
                    @Override
                    public final void onModeSelected(int i) {
                        NetworkUtils2.setTvDpadMode(BoxRCIRActivityV3.this.getBaseContext(), i);
                        BoxRCIRActivityV3.this.updateDpadMode();
                    }
                }).showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    /**
     * Maps Android key codes to key names. Any other code is dropped silently, and each code
     * matches at most one branch.
     */
    protected final void sendKeyCode(int keyCode) {
        // Example: the OK button gives KEYCODE_ENTER, which matches only the fifth test and sends
        // "ok". A code such as KEYCODE_HOME matches none and sends nothing.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            remoteDevice.sendKey("left");
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            remoteDevice.sendKey("right");
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            remoteDevice.sendKey("up");
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            remoteDevice.sendKey("down");
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            remoteDevice.sendKey("ok");
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            remoteDevice.sendKey("back");
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            remoteDevice.sendKey("menu");
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            remoteDevice.sendKey("vol+");
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            remoteDevice.sendKey("vol-");
        }
    }

    /**
     * IR codes bypass the remote device and go to the shared controller from AppConfig.
     */
    @Override
    protected final void sendIrCode(IrKey irKey) {
        AppConfig.getIrController().send(irKey);
    }

    @Override
    protected final DatabaseCallback createDatabaseCallback() {
        // The same empty-callback instance is returned on every call.
        return this.noopListener;
    }

    @Override
    protected final int getLayoutId() {
        // Must contain every id that initViews looks up. findViewById returns null for a missing
        // id, and the setter calls that follow would then throw.
        return R.layout.activity_rc_gesture_mibox_rc_v3;
    }

    @Override
    public final void initViews() {
        // Runs the light title bar setup first, before this page adds its own title action.
        super.initViews();
        // The title action opens the d-pad mode popup through showDpadModeDialog.
        setAction2(R.string.ctrl_mode_setting, R.drawable.ic_titlebar_mode,
                com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.ShowModeDialogClickListener.create(this));
        this.powerButton = (TextButtonWidget) findViewById(R.id.rc_mibox_v3_power_textbuttonwidget);
        this.powerButton.setIconResId(R.drawable.btn_ir_power_v3);
        this.powerButton.setText(R.string.power);
        this.backButton = (ImageView) findViewById(R.id.rc_gesture_back_button);
        this.homeButton = (TextButtonWidget) findViewById(R.id.rc_mibox_v3_home_textbuttonwidget);
        this.homeButton.setIconResId(R.drawable.btn_ir_home_v3);
        this.homeButton.setText(R.string.home_zhuye);
        this.menuButton = (TextButtonWidget) findViewById(R.id.rc_mibox_v3_menu_textbuttonwidget);
        this.menuButton.setIconResId(R.drawable.btn_ir_menu_v3);
        this.menuButton.setText(R.string.menu);
        // Back is an ImageView and takes a plain click listener, while the three TextButtonWidgets
        // take their listener on the icon.
        this.backButton.setOnClickListener(com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.BackClickListener.create(this));
        this.homeButton.setIconOnClickListener(com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.HomeClickListener.create(this));
        this.powerButton.setIconOnClickListener(com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.PowerClickListener.create(this));
        this.menuButton.setIconOnClickListener(com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.MenuClickListener.create(this));
        findViewById(R.id.btn_volume_down).setOnClickListener(com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.VolumeDownClickListener.create(this));
        findViewById(R.id.btn_volume_up).setOnClickListener(com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.VolumeUpClickListener.create(this));
        this.gesturePad = (GesturePad) findViewById(R.id.rc_gesture_gesturepad);
        this.gesturePad.setSlideLongPressInterval(50);
        this.gesturePad.setBackgroundResource(co.ralderia.sensy.R.color.transparent);
        // Hides the four top buttons while a gesture is in progress and brings them back when it
        // ends.
        this.gesturePad.setGesturePadListener(new GesturePad.GestureStateListener() {
            @Override
            public final void onGestureStart() {
                BoxRCIRActivityV3.this.setButtonsAlpha(false);
            }

            @Override
            public final void onGestureEnd() {
                BoxRCIRActivityV3.this.setButtonsAlpha(true);
            }
        });
        // Pad presses and releases carry no key code and are ignored. Key-down and key-up events
        // both pass their code to sendKeyCode, so codes outside its mapped set are dropped.
        this.gesturePad.setOnGestureEventListener(new GesturePad.GestureEventListener() {
            @Override
            public final void onPadPressed() {
            }

            @Override
            public final void onPadKeyDown(int i) {
                BoxRCIRActivityV3.this.sendKeyCode(i);
            }

            @Override
            public final void onPadReleased() {
            }

            @Override
            public final void onPadKeyUp(int i) {
                BoxRCIRActivityV3.this.sendKeyCode(i);
            }
        });
        this.directionPad = findViewById(R.id.rc_direction_pad);
        // One listener is shared by all five buttons. It tells them apart by comparing the clicked
        // view with a fresh findViewById lookup.
        findViewById(R.id.btn_dpad_up).setOnClickListener(this.dpadClickListener);
        findViewById(R.id.btn_dpad_down).setOnClickListener(this.dpadClickListener);
        findViewById(R.id.btn_dpad_left).setOnClickListener(this.dpadClickListener);
        findViewById(R.id.btn_dpad_right).setOnClickListener(this.dpadClickListener);
        findViewById(R.id.btn_ok).setOnClickListener(this.dpadClickListener);
        // Must come after directionPad and gesturePad are assigned, since it changes their
        // visibility.
        updateDpadMode();
    }

    // When enabled, the phone's volume keys are consumed here and sent to the box on key up.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager;
        boolean retValue;
        // Returning true stops the system from changing the phone's volume. The setting is read
        // on every event, so turning it on or off takes effect at once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && NetworkUtils2.isVolumeKeysEnabled(this)) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The repeat count is 0 only on the first down event of a held key, so the ring mode
            // is read once per press and not on each auto-repeat.
            if (event.getRepeatCount() == 0) {
                savedRingerMode = audioManager.getRingerMode();
            }
            retValue = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && NetworkUtils2.isVolumeKeysEnabled(this)) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (event.getRepeatCount() == 0) {
                savedRingerMode = audioManager.getRingerMode();
            }
            retValue = true;
        } else {
            // Any other key, and the volume keys while the setting is off, get default handling.
            retValue = super.onKeyDown(keyCode, event);
        }
        return retValue;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retValue;
        // The key is sent only here, on release, so holding volume down sends a single "vol-"
        // however many repeats arrive. The down events were consumed without sending anything.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && NetworkUtils2.isVolumeKeysEnabled(this)) {
            getSystemService(Context.AUDIO_SERVICE);
            remoteDevice.sendKey("vol-");
            retValue = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && NetworkUtils2.isVolumeKeysEnabled(this)) {
            getSystemService(Context.AUDIO_SERVICE);
            remoteDevice.sendKey("vol+");
            retValue = true;
        } else {
            // Default handling for all other keys.
            retValue = super.onKeyUp(keyCode, event);
        }
        return retValue;
    }
}
