/*
 * Screen that remote-controls the one device passed in the launching intent under the "device"
 * extra. onCreate stops discovery, starts a new connection thread for that device and builds the
 * gesture pad and buttons. Every button, gesture and forwarded hardware volume key ends in
 * sendKeyCode, which writes the key code through the connection's protocol only while that thread
 * is alive. Touching the gesture pad fades the four buttons out, and releasing it fades them back.
 * onDestroy closes the device connection, so the connection lasts only as long as the activity.
 */
package com.xiaomi.mitv.phone.remotecontroller.bluetooth;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.GesturePad;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget;
import com.xiaomi.mitv.phone.remotecontroller.event.PageEvent;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

public class MiBtrcActivity extends BaseActivity {
    private static final String TAG = "MiBtrcActivity";

    /**
     * Both fields stay null when the intent lacks the "device" extra and the activity finishes at
     * once; onDestroy checks for that.
     */
    private BtrcDeviceManager deviceManager;
    private BtrcDeviceManager.BtrcDevice device;

    private GesturePad gesturePad;
    private ImageView backButton;
    private TextButtonWidget powerButton;
    private TextButtonWidget homeButton;
    private TextButtonWidget menuButton;

    @Override
    protected boolean isTransparentActionBar() {
        return true;
    }

    @Override
    protected boolean useDarkStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without a device there is nothing to control, so the activity finishes before any layout
        // or listener is set up.
        if (intent == null || !intent.hasExtra("device")) {
            Log.e(TAG, "no device!!!");
            finish();
        } else {
            device = intent.getParcelableExtra("device");
            deviceManager = BtrcDeviceManager.getInstance(this);

            // Stop any running discovery and open a fresh connection to the device
            if (deviceManager.adapter.isDiscovering()) {
                deviceManager.adapter.cancelDiscovery();
            }
            deviceManager.pendingDevices.clear();
            // The thread is built before the old connection is closed. It is then stored on the
            // device so that sendKeyCode and onDestroy reach it through device.connection.
            BtrcDeviceManager.ConnectThread connectThread = deviceManager.new ConnectThread(device);
            device.closeConnection();
            device.connection = connectThread;
            device.connection.start();

            setContentView(R.layout.activity_rc_gesture_mibox_rc_v3);
            disableActionDivider();
            setBackIcon(R.drawable.btn_back_grey_v5);
            setTitleColor(R.color.black_60_percent);
            setTitle(device.name);
            // The help action, which opens the remote panel, is added only when the app language
            // is Chinese.
            if (AppConfig.isChineseLanguage()) {
                setAction2(R.string.help, R.drawable.btn_title_help, HelpClickListener.create(this));
            }

            TextView tv = (TextView) findViewById(R.id.rc_support_vendor_textview);
            if (tv != null) {
                tv.setTextAppearance(this, R.style.rc_support_vendor_textstyle);
                tv.setTextColor(getResources().getColor(R.color.controller_pad_text_light_color));
            }

            findViewById(R.id.btn_volume_down).setOnClickListener(VolumeDownClickListener.create(this));
            findViewById(R.id.btn_volume_up).setOnClickListener(VolumeUpClickListener.create(this));

            powerButton = findViewById(R.id.rc_mibox_v3_power_textbuttonwidget);
            powerButton.setIconResId(R.drawable.btn_ir_power_v3);
            powerButton.setText(R.string.power);

            backButton = findViewById(R.id.rc_gesture_back_button);

            homeButton = findViewById(R.id.rc_mibox_v3_home_textbuttonwidget);
            homeButton.setIconResId(R.drawable.btn_ir_home_v3);
            homeButton.setText(R.string.home_zhuye);

            menuButton = findViewById(R.id.rc_mibox_v3_menu_textbuttonwidget);
            menuButton.setIconResId(R.drawable.btn_ir_menu_v3);
            menuButton.setText(R.string.menu);

            backButton.setOnClickListener(BackClickListener.create(this));
            // Home, power and menu listeners go on the widget icons only, while back uses a plain
            // click on its ImageView.
            homeButton.setIconOnClickListener(HomeClickListener.create(this));
            powerButton.setIconOnClickListener(PowerClickListener.create(this));
            menuButton.setIconOnClickListener(MenuClickListener.create(this));

            gesturePad = (GesturePad) findViewById(R.id.rc_gesture_gesturepad);
            gesturePad.setSlideLongPressInterval(50);
            gesturePad.setBackgroundResource(co.ralderia.sensy.R.color.transparent);
            // Buttons fade out while a finger is on the pad and fade back in on release, through
            // setButtonsAlpha.
            gesturePad.setGesturePadListener(new GesturePad.GesturePadListener() {
                @Override
                public final void onPadTouched() {
                    setButtonsAlpha(false);
                }

                @Override
                public final void onPadReleased() {
                    setButtonsAlpha(true);
                }
            });
            // A gesture and each of its repeats send the same key code, so holding a slide keeps
            // sending that key; start and end of a gesture do nothing.
            gesturePad.setOnGestureEventListener(new GesturePad.OnGestureEventListener() {
                @Override
                public final void onGestureKey(int key) {
                    sendKeyCode(key);
                }

                @Override
                public final void onGestureKeyRepeat(int key) {
                    sendKeyCode(key);
                }

                @Override
                public final void onGestureStart() {
                }

                @Override
                public final void onGestureEnd() {
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // device is still null here if onCreate finished early because the extra was missing.
        if (device != null) {
            device.closeConnection();
        }

        overridePendingTransition(R.anim.activity_none_enter, R.anim.activity_none_exit);
    }

    /**
     * Animates alpha on the power, back, home and menu buttons together, starting from each one's
     * current value. true gives 1 and false gives 0; for example, a pad touch runs all four to 0
     * at once.
     */
    private void setButtonsAlpha(boolean visible) {
        final float alpha = visible ? 1f : 0f;

        ObjectAnimator p = ObjectAnimator.ofFloat(powerButton, "alpha", alpha);
        ObjectAnimator b = ObjectAnimator.ofFloat(backButton, "alpha", alpha);
        ObjectAnimator h = ObjectAnimator.ofFloat(homeButton, "alpha", alpha);
        ObjectAnimator m = ObjectAnimator.ofFloat(menuButton, "alpha", alpha);

        AnimatorSet as = new AnimatorSet();
        as.playTogether(p, b, h, m);
        as.start();
    }

    /**
     * Each of these helpers maps one button to its Android key code and routes it through
     * sendKeyCode.
     */
    void sendVolumeDownKey() {
        sendKeyCode(KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    void sendVolumeUpKey() {
        sendKeyCode(KeyEvent.KEYCODE_VOLUME_UP);
    }

    void sendBackKey() {
        sendKeyCode(KeyEvent.KEYCODE_BACK);
    }

    void sendHomeKey() {
        sendKeyCode(KeyEvent.KEYCODE_HOME);
    }

    void sendPowerKey() {
        sendKeyCode(KeyEvent.KEYCODE_POWER);
    }

    void sendMenuKey() {
        sendKeyCode(KeyEvent.KEYCODE_MENU);
    }

    /**
     * Keys pressed while the connection is null or its thread has ended are dropped, not queued.
     * For example, a tap after the connection thread finishes sends nothing.
     */
    protected final void sendKeyCode(int keyCode) {
        boolean connected = device.connection != null && device.connection.isAlive();
        if (connected) {
            device.connection.protocol.sendKey(keyCode);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the volume-key setting is on, hardware volume keys go to the device, and returning
        // true consumes them so the default handling never sees them. All other keys go to the
        // base class.
        if (NetworkUtils2.isVolumeKeyControlEnabled(this)
                && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            sendKeyCode(keyCode);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Records a "panel" page event before starting the login flow through UiUtils.
     */
    void openRemotePanel() {
        Analytics2.dispatch(new PageEvent("panel"));
        UiUtils.startLogin(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The setting is checked on every start, so a change to it applies the next time the
        // screen becomes visible. The show-when-locked flag is added or cleared to match.
        if (NetworkUtils2.isShowWhenLockedEnabled(this)) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }
}
