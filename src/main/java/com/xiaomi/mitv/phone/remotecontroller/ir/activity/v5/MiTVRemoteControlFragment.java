/*
 * Builds a TV remote screen whose buttons, gesture pad and hardware volume keys each send an
 * infrared key through the IR controller from AppConfig. onCreateView inflates the layout and
 * wires click and long-click listeners to small send methods. It also sets up the gesture pad so
 * slides and slide long presses go through sendKeyCode, while a tap sends okPrimary. onKeyEvent
 * forwards hardware volume keys, throttled, only when the volume key setting is on. Every send
 * reads its code from the single IrKeyCodes table the constructor creates.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.ui.dialog.DeviceListPopup;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.GesturePad;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget4MiPower;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.IrKeyCodes;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

public final class MiTVRemoteControlFragment extends RemoteControlFragment
{
    private static final String TAG = "MiTVFragment";
    private GesturePad gesturePad;
    private LPImageView backButton;
    private TextButtonWidget4MiPower homeButton;
    private TextButtonWidget4MiPower powerButton;
    private TextButtonWidget menuButton;
    private String label;
    private LPImageView volumeUpButton;
    private LPImageView volumeDownButton;
    private DeviceListPopup deviceListPopup;
    /**
     * Key table shared by every send method and by the gesture listener; it is created once per
     * fragment in the constructor.
     */
    IrKeyCodes keyCodes;
    
    public MiTVRemoteControlFragment() {
        this.keyCodes = new IrKeyCodes();
    }
    
    /**
     * Static because it uses no fragment state; the anonymous gesture listener calls it with
     * whichever IrKey it picks.
     */
    protected static void sendKey(final IrKey irKey) {
        AppConfig.getIrController().send(irKey);
    }
    
    void sendVolumeDown() {
        AppConfig.getIrController().send(this.keyCodes.volSubKey);
    }
    
    void sendVolumeUp() {
        AppConfig.getIrController().send(this.keyCodes.volAddKey);
    }
    
    void sendMenu() {
        AppConfig.getIrController().send(this.keyCodes.menuKey);
    }
    
    /**
     * Returning true tells the view the long click was handled. A long press sends homePrimary, a
     * different code from the homeKey a plain icon click sends.
     */
    boolean sendHomeLongPress() {
        AppConfig.getIrController().send(this.keyCodes.homePrimary);
        return true;
    }
    
    /**
     * Long press sends powerPrimary, while a plain icon click sends powerSecondary; returning true
     * marks the long click as handled.
     */
    boolean sendPowerLongPress() {
        AppConfig.getIrController().send(this.keyCodes.powerPrimary);
        return true;
    }
    
    void sendPower() {
        AppConfig.getIrController().send(this.keyCodes.powerSecondary);
    }
    
    void sendHome() {
        AppConfig.getIrController().send(this.keyCodes.homeKey);
    }
    
    void sendBack() {
        AppConfig.getIrController().send(this.keyCodes.backKey);
    }
    
    @Override
    public final boolean onKeyEvent(final int keyCode, final KeyEvent keyEvent) {
        new StringBuilder("onKeyDown ").append(keyCode).append(", repeat=").append(keyEvent.getRepeatCount());
        // Repeats that are skipped still return true, so the key stays consumed for the whole
        // hold. Other keys, or volume keys with the setting off, return false.
        if (NetworkUtils2.isVolumeKeyControlEnabled(this.getContext()) && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            // While a volume key is held, only every fourth repeat is forwarded.
            if (keyEvent.getRepeatCount() % 4 == 0) {
                // Worked example: repeat counts 0, 4 and 8 send a key, while 1 to 3 and 5 to 7
                // send nothing but still return true.
                this.sendKeyCode(keyCode);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Maps Android key codes to IR keys. Any other code sends nothing. The checks are independent,
     * but the values are distinct, so at most one key goes out per call.
     */
    protected final void sendKeyCode(final int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            AppConfig.getIrController().send(this.keyCodes.leftKey);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            AppConfig.getIrController().send(this.keyCodes.rightKey);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            AppConfig.getIrController().send(this.keyCodes.upKey);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            AppConfig.getIrController().send(this.keyCodes.downKey);
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            AppConfig.getIrController().send(this.keyCodes.okKey);
        }
        // Back and menu send the same backKey and menuKey as the on-screen back button and menu
        // icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppConfig.getIrController().send(this.keyCodes.backKey);
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            AppConfig.getIrController().send(this.keyCodes.menuKey);
        }
        // Volume codes arrive here from onKeyEvent; the on-screen volume buttons call sendVolumeUp
        // and sendVolumeDown, which send these same keys.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AppConfig.getIrController().send(this.keyCodes.volAddKey);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AppConfig.getIrController().send(this.keyCodes.volSubKey);
        }
    }
    
    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Inflated with attach set to false, because a fragment returns its view for the framework
        // to attach.
        final ViewGroup root = (ViewGroup)layoutInflater.inflate(R.layout.activity_mitv_fragment, viewGroup, false);
        // Each lookup is cast to the widget class the layout must declare for that id; a different
        // class throws ClassCastException, and a missing id fails on the next call.
        this.powerButton = (TextButtonWidget4MiPower)root.findViewById(R.id.rc_mibox_v3_power_textbuttonwidget);
        this.powerButton.setIconResId(R.drawable.btn_ir_power_v52);
        this.powerButton.setText(R.string.power);
        this.backButton = (LPImageView)root.findViewById(R.id.rc_gesture_back_button);
        this.homeButton = (TextButtonWidget4MiPower)root.findViewById(R.id.rc_mibox_v3_home_textbuttonwidget);
        this.homeButton.setIconResId(R.drawable.btn_ir_home_v52);
        this.homeButton.setText(R.string.home_zhuye);
        this.menuButton = (TextButtonWidget)root.findViewById(R.id.rc_mibox_v3_menu_textbuttonwidget);
        this.menuButton.setIconResId(R.drawable.btn_ir_menu_v52);
        this.menuButton.setText(R.string.menu);
        this.volumeUpButton = (LPImageView)root.findViewById(R.id.btn_volume_up);
        this.volumeDownButton = (LPImageView)root.findViewById(R.id.btn_volume_down);
        // Home, power and menu react to taps on their icon only; home and power also take long
        // clicks on the whole widget.
        this.backButton.setOnClickListener(v -> sendBack());
        this.homeButton.setIconOnClickListener(v -> sendHome());
        this.powerButton.setIconOnClickListener(v -> sendPower());
        this.powerButton.setOnLongClickListener(v -> sendPowerLongPress());
        this.homeButton.setOnLongClickListener(v -> sendHomeLongPress());
        this.menuButton.setIconOnClickListener(v -> sendMenu());
        this.volumeUpButton.setOnClickListener(v -> sendVolumeUp());
        this.volumeDownButton.setOnClickListener(v -> sendVolumeDown());
        this.gesturePad = (GesturePad)root.findViewById(R.id.rc_gesture_gesturepad);
        // Long-press support must be on for onSlideLongPress to fire; 50 is the interval value
        // GesturePad uses for those callbacks.
        this.gesturePad.setSlideLongPressInterval(50);
        this.gesturePad.setBackgroundResource(co.ralderia.sensy.R.color.transparent);
        this.gesturePad.setSupportLongPress(true);
        // Gesture start is ignored. Slides and slide long presses both pass the direction key code
        // to sendKeyCode, so a held slide keeps sending the same arrow key.
        this.gesturePad.setOnGestureEventListener(new GesturePad.OnGestureEventListener() {
            @Override
            public final void onGestureStart() {
            }

            @Override
            public final void onSlide(final int keyCode) {
                MiTVRemoteControlFragment.this.sendKeyCode(keyCode);
            }

            @Override
            public final void onClick() {
                // A tap sends the ok key, not the enter key that KEYCODE_ENTER maps to.
                MiTVRemoteControlFragment.sendKey(MiTVRemoteControlFragment.this.keyCodes.okPrimary);
            }

            @Override
            public final void onSlideLongPress(final int keyCode) {
                MiTVRemoteControlFragment.this.sendKeyCode(keyCode);
            }
        });
        return root;
    }
}
