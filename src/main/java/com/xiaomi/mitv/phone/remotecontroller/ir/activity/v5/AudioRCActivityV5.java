/*
 * Audio-device IR remote screen that sends fixed key names through remoteDevice. initViews sets up
 * the power, menu and mute buttons, a d-pad and a volume widget, and each listener calls sendKey
 * with a single name. While NetworkUtils2.isVolumeKeyEnabled reports true, the hardware volume
 * keys are taken over. onKeyDown consumes the press and records the ringer mode on its first
 * event, and onKeyUp sends vol- or vol+ on release. The database callback is empty, so loading the
 * record changes nothing on this screen.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseCallback;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRDPadV5;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRDownUpWidget;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

public class AudioRCActivityV5 extends LightBaseIRRCActivityV3 {
    /**
     * Set from AudioManager.getRingerMode at the first key-down of each intercepted volume press;
     * repeat events while the key is held do not overwrite it.
     */
    private int savedRingerMode;
    /**
     * Both branches are empty, so neither success nor failure of the load touches any view.
     */
    private DatabaseCallback dataListener = new DatabaseCallback() {
        @Override
        public final void onSuccess() {
        }

        @Override
        public final void onFailure() {
        }
    };

    @Override
    protected final DatabaseCallback createDatabaseCallback() {
        return this.dataListener;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_audio_ir_v5;
    }

    @Override
    protected final void initViews() {
        super.initViews();
        TextButtonWidget powerButton = (TextButtonWidget) findViewById(R.id.rc_audio_v3_open_textbuttonwidget);
        powerButton.setIconResId(R.drawable.btn_ir_power_v5);
        powerButton.setText(R.string.power);
        powerButton.setTextAppearance(R.style.v5_ir_pad_button_text_textstyle);
        // Power is registered through setIconOnClickListener, whereas menu and mute use
        // setOnClickListener.
        powerButton.setIconOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AudioRCActivityV5.this.remoteDevice.sendKey("power");
            }
        });
        TextButtonWidget menuButton = (TextButtonWidget) findViewById(R.id.rc_audio_v3_menu_textbuttonwidget);
        menuButton.setText(R.string.menu);
        menuButton.setTextAppearance(R.style.v5_ir_pad_button_text_textstyle);
        menuButton.setIconResId(R.drawable.btn_ir_menu_v5);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AudioRCActivityV5.this.remoteDevice.sendKey("menu");
            }
        });
        TextButtonWidget muteButton = (TextButtonWidget) findViewById(R.id.rc_audio_v3_mute_textbuttonwidget);
        muteButton.setText(R.string.mute);
        muteButton.setTextAppearance(R.style.v5_ir_pad_button_text_textstyle);
        muteButton.setIconResId(R.drawable.btn_ir_mute_v5);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AudioRCActivityV5.this.remoteDevice.sendKey("mute");
            }
        });
        IRDPadV5 dPad = (IRDPadV5) findViewById(R.id.ir_dpad_v5);
        // The four d-pad drawables are passed to the widget together as one array.
        dPad.setOrientationImageViews(new int[]{R.drawable.btn_ir_dpad_up_v5, R.drawable.btn_ir_dpad_right_v5, R.drawable.btn_ir_dpad_down_v5, R.drawable.btn_ir_dpad_left_v5});
        // Maps each d-pad code to one key name; the checks are separate ifs, not an else-if chain.
        dPad.setIRDpadListener(new IRDPadV5.OnDpadKeyListener() {
            @Override
            public final void onDpadKey(int direction) {
                // Any other code sends nothing.
                if (direction == LEFT) {
                    AudioRCActivityV5.this.remoteDevice.sendKey("left");
                }
                if (direction == RIGHT) {
                    AudioRCActivityV5.this.remoteDevice.sendKey("right");
                }
                if (direction == UP) {
                    AudioRCActivityV5.this.remoteDevice.sendKey("up");
                }
                if (direction == DOWN) {
                    AudioRCActivityV5.this.remoteDevice.sendKey("down");
                }
                if (direction == CONFIRM) {
                    AudioRCActivityV5.this.remoteDevice.sendKey("ok");
                }
            }
        });
        // The on-screen volume buttons send the same vol- and vol+ names as the hardware keys do
        // in onKeyUp.
        IRDownUpWidget volumeWidget = (IRDownUpWidget) findViewById(R.id.audio_function_vol_irdownupwidget);
        volumeWidget.setTitle(R.string.volume);
        volumeWidget.setOnDownClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AudioRCActivityV5.this.remoteDevice.sendKey("vol-");
            }
        });
        volumeWidget.setOnUpClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AudioRCActivityV5.this.remoteDevice.sendKey("vol+");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // When volume keys are enabled, returning true consumes them so the phone's own volume
        // stays unchanged. Otherwise they get normal handling.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && NetworkUtils2.isVolumeKeyEnabled(this)) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // getRepeatCount() is 0 only for the first down event of a press; auto-repeat events
            // while the key is held count up from 1 and are consumed without touching the saved
            // mode.
            if (keyEvent.getRepeatCount() == 0) {
                this.savedRingerMode = audioManager.getRingerMode();
            }
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && NetworkUtils2.isVolumeKeyEnabled(this)) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (keyEvent.getRepeatCount() == 0) {
                this.savedRingerMode = audioManager.getRingerMode();
            }
        } else {
            // All other keys, and volume keys while the setting is off, get the base handling and
            // its result.
            return super.onKeyDown(keyCode, keyEvent);
        }
        return true;
    }

    // Volume keys are sent to the device as IR commands when enabled
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // The command is sent on release, so holding a volume key sends it once. Keys passed to
        // super return super's result.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && NetworkUtils2.isVolumeKeyEnabled(this)) {
            // The AudioManager lookup result is discarded; the only effect of this branch is the
            // IR command.
            getSystemService(Context.AUDIO_SERVICE);
            this.remoteDevice.sendKey("vol-");
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && NetworkUtils2.isVolumeKeyEnabled(this)) {
            getSystemService(Context.AUDIO_SERVICE);
            this.remoteDevice.sendKey("vol+");
        } else {
            return super.onKeyUp(keyCode, keyEvent);
        }
        // Returning true stops the release from reaching the base handling, matching the consumed
        // key-down.
        return true;
    }
}
