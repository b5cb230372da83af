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

/**
 * Remote layout with power, home, menu, back and volume buttons plus a gesture pad. Every action
 * sends one infrared key from keyCodes through the shared IR controller.
 */
public final class RemoteControlFragment2 extends RemoteControlFragment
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
    IrKeyCodes keyCodes;
    
    public RemoteControlFragment2() {
        // Each fragment holds its own key table, and all of its send methods read from it.
        this.keyCodes = new IrKeyCodes();
    }
    
    protected static void sendKey(final IrKey irKey) {
        AppConfig.getIrController().send(irKey);
    }
    
    void sendVolumeDown() {
        final IrKey irKey = this.keyCodes.volSubKey;
        AppConfig.getIrController().send(irKey);
    }
    
    void sendVolumeUp() {
        final IrKey irKey = this.keyCodes.volAddKey;
        AppConfig.getIrController().send(irKey);
    }
    
    void sendMenu() {
        final IrKey irKey = this.keyCodes.menuKey;
        AppConfig.getIrController().send(irKey);
    }
    
    /**
     * Returns true so the long click is reported as consumed.
     */
    boolean sendHomeLongPress() {
        final IrKey irKey = this.keyCodes.homePrimary;
        AppConfig.getIrController().send(irKey);
        return true;
    }
    
    boolean sendPowerLongPress() {
        final IrKey irKey = this.keyCodes.powerPrimary;
        AppConfig.getIrController().send(irKey);
        return true;
    }
    
    void sendPower() {
        final IrKey irKey = this.keyCodes.powerSecondary;
        AppConfig.getIrController().send(irKey);
    }
    
    void sendHome() {
        final IrKey irKey = this.keyCodes.homeKey;
        AppConfig.getIrController().send(irKey);
    }
    
    void sendBack() {
        final IrKey irKey = this.keyCodes.backKey;
        AppConfig.getIrController().send(irKey);
    }
    
    @Override
    public final boolean onKeyEvent(final int n, final KeyEvent keyEvent) {
        new StringBuilder("onKeyDown ").append(n).append(", repeat=").append(keyEvent.getRepeatCount());
        // Codes 24 and 25 are the KeyEvent volume up and volume down keys. Repeats that are
        // skipped still return true, so the key stays consumed for the whole hold. Other keys, or
        // volume keys with the setting off, return false.
        if (NetworkUtils2.isVolumeKeyControlEnabled(this.getContext()) && (n == 25 || n == 24)) {
            // While a volume key is held, only every fourth repeat is forwarded.
            if (keyEvent.getRepeatCount() % 4 == 0) {
                // Repeat count 0, the initial press, always sends; after that counts 4, 8, 12 and
                // so on send.
                this.sendKeyCode(n);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Maps Android key codes to IR keys: 19 to 22 are D-pad up, down, left and right, 66 is enter,
     * 4 back, 82 menu, 24 and 25 volume up and down. Any other code sends nothing. The checks are
     * independent, but the values are distinct, so at most one key goes out per call.
     */
    protected final void sendKeyCode(final int n) {
        if (n == 21) {
            final IrKey irKey = this.keyCodes.leftKey;
            AppConfig.getIrController().send(irKey);
        }
        if (n == 22) {
            final IrKey irKey2 = this.keyCodes.rightKey;
            AppConfig.getIrController().send(irKey2);
        }
        if (n == 19) {
            final IrKey irKey3 = this.keyCodes.upKey;
            AppConfig.getIrController().send(irKey3);
        }
        if (n == 20) {
            final IrKey irKey4 = this.keyCodes.downKey;
            AppConfig.getIrController().send(irKey4);
        }
        if (n == 66) {
            final IrKey irKey5 = this.keyCodes.okKey;
            AppConfig.getIrController().send(irKey5);
        }
        if (n == 4) {
            final IrKey irKey6 = this.keyCodes.backKey;
            AppConfig.getIrController().send(irKey6);
        }
        if (n == 82) {
            final IrKey irKey7 = this.keyCodes.menuKey;
            AppConfig.getIrController().send(irKey7);
        }
        if (n == 24) {
            final IrKey irKey8 = this.keyCodes.volAddKey;
            AppConfig.getIrController().send(irKey8);
        }
        if (n == 25) {
            final IrKey irKey9 = this.keyCodes.volSubKey;
            AppConfig.getIrController().send(irKey9);
        }
    }
    
    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final ViewGroup viewGroup2 = (ViewGroup)layoutInflater.inflate(R.layout.activity_mitv_fragment, viewGroup, false);
        this.powerButton = (TextButtonWidget4MiPower)viewGroup2.findViewById(R.id.rc_mibox_v3_power_textbuttonwidget);
        this.powerButton.setIconResId(R.drawable.btn_ir_power_v52);
        this.powerButton.setText(R.string.power);
        this.backButton = (LPImageView)viewGroup2.findViewById(R.id.rc_gesture_back_button);
        this.homeButton = (TextButtonWidget4MiPower)viewGroup2.findViewById(R.id.rc_mibox_v3_home_textbuttonwidget);
        this.homeButton.setIconResId(R.drawable.btn_ir_home_v52);
        this.homeButton.setText(R.string.home_zhuye);
        this.menuButton = (TextButtonWidget)viewGroup2.findViewById(R.id.rc_mibox_v3_menu_textbuttonwidget);
        this.menuButton.setIconResId(R.drawable.btn_ir_menu_v52);
        this.menuButton.setText(R.string.menu);
        this.volumeUpButton = (LPImageView)viewGroup2.findViewById(R.id.btn_volume_up);
        this.volumeDownButton = (LPImageView)viewGroup2.findViewById(R.id.btn_volume_down);
        this.backButton.setOnClickListener(v -> sendBack());
        this.homeButton.setIconOnClickListener(v -> sendHome());
        this.powerButton.setIconOnClickListener(v -> sendPower());
        this.powerButton.setOnLongClickListener(v -> sendPowerLongPress());
        this.homeButton.setOnLongClickListener(v -> sendHomeLongPress());
        this.menuButton.setIconOnClickListener(v -> sendMenu());
        this.volumeUpButton.setOnClickListener(v -> sendVolumeUp());
        this.volumeDownButton.setOnClickListener(v -> sendVolumeDown());
        this.gesturePad = (GesturePad)viewGroup2.findViewById(R.id.rc_gesture_gesturepad);
        this.gesturePad.setSlideLongPressInterval(50);
        this.gesturePad.setBackgroundResource(co.ralderia.sensy.R.color.transparent);
        // Held slides call onSlideLongPress, which sends the same direction key as a plain slide,
        // so holding repeats that key.
        this.gesturePad.setSupportLongPress(true);
        this.gesturePad.setOnGestureEventListener(new GesturePad.OnGestureEventListener() {
            @Override
            public final void onGestureStart() {
            }

            // Slide directions arrive as key codes and go through sendKeyCode, so only the codes
            // it lists produce a key.
            @Override
            public final void onSlide(final int n) {
                RemoteControlFragment2.this.sendKeyCode(n);
            }

            @Override
            public final void onClick() {
                // A tap sends the ok key, not the enter key that code 66 maps to.
                RemoteControlFragment2.sendKey(RemoteControlFragment2.this.keyCodes.okPrimary);
            }

            @Override
            public final void onSlideLongPress(final int n) {
                RemoteControlFragment2.this.sendKeyCode(n);
            }
        });
        return viewGroup2;
    }
}
