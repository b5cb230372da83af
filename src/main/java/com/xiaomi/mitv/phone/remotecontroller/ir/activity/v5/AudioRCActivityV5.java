package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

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
    private int savedRingerMode;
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
        TextButtonWidget textButtonWidget = (TextButtonWidget) findViewById(R.id.rc_audio_v3_open_textbuttonwidget);
        textButtonWidget.setIconResId(R.drawable.btn_ir_power_v5);
        textButtonWidget.setText(R.string.power);
        textButtonWidget.setTextAppearance(R.style.v5_ir_pad_button_text_textstyle);
        textButtonWidget.setIconOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AudioRCActivityV5.this.remoteDevice.sendKey("power");
            }
        });
        TextButtonWidget textButtonWidget2 = (TextButtonWidget) findViewById(R.id.rc_audio_v3_menu_textbuttonwidget);
        textButtonWidget2.setText(R.string.menu);
        textButtonWidget2.setTextAppearance(R.style.v5_ir_pad_button_text_textstyle);
        textButtonWidget2.setIconResId(R.drawable.btn_ir_menu_v5);
        textButtonWidget2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AudioRCActivityV5.this.remoteDevice.sendKey("menu");
            }
        });
        TextButtonWidget textButtonWidget3 = (TextButtonWidget) findViewById(R.id.rc_audio_v3_mute_textbuttonwidget);
        textButtonWidget3.setText(R.string.mute);
        textButtonWidget3.setTextAppearance(R.style.v5_ir_pad_button_text_textstyle);
        textButtonWidget3.setIconResId(R.drawable.btn_ir_mute_v5);
        textButtonWidget3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AudioRCActivityV5.this.remoteDevice.sendKey("mute");
            }
        });
        IRDPadV5 iRDPadV5 = (IRDPadV5) findViewById(R.id.ir_dpad_v5);
        // Images are given in up, right, down, left order, matching direction codes 0 to 3 in the
        // listener below.
        iRDPadV5.setOrientationImageViews(new int[]{R.drawable.btn_ir_dpad_up_v5, R.drawable.btn_ir_dpad_right_v5, R.drawable.btn_ir_dpad_down_v5, R.drawable.btn_ir_dpad_left_v5});
        iRDPadV5.setIRDpadListener(new IRDPadV5.OnDpadKeyListener() {
            @Override
            public final void onDpadKey(int i) {
                // Direction codes are 0 up, 1 right, 2 down, 3 left and 4 ok. Any other code sends
                // nothing.
                if (i == 3) {
                    AudioRCActivityV5.this.remoteDevice.sendKey("left");
                }
                if (i == 1) {
                    AudioRCActivityV5.this.remoteDevice.sendKey("right");
                }
                if (i == 0) {
                    AudioRCActivityV5.this.remoteDevice.sendKey("up");
                }
                if (i == 2) {
                    AudioRCActivityV5.this.remoteDevice.sendKey("down");
                }
                if (i == 4) {
                    AudioRCActivityV5.this.remoteDevice.sendKey("ok");
                }
            }
        });
        IRDownUpWidget iRDownUpWidget = (IRDownUpWidget) findViewById(R.id.audio_function_vol_irdownupwidget);
        iRDownUpWidget.setTitle(R.string.volume);
        iRDownUpWidget.setOnDownClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AudioRCActivityV5.this.remoteDevice.sendKey("vol-");
            }
        });
        iRDownUpWidget.setOnUpClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AudioRCActivityV5.this.remoteDevice.sendKey("vol+");
            }
        });
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // 25 and 24 are KEYCODE_VOLUME_DOWN and KEYCODE_VOLUME_UP. When volume keys are enabled,
        // returning true consumes them so the phone's own volume stays unchanged. Otherwise they
        // get normal handling.
        if (keyEvent.getKeyCode() == 25 && NetworkUtils2.isVolumeKeyEnabled(this)) {
            // "audio" is the Context.AUDIO_SERVICE name.
            AudioManager audioManager = (AudioManager) getSystemService("audio");
            // The ringer mode is recorded only on the first press, not on auto-repeat events while
            // the key is held.
            if (keyEvent.getRepeatCount() == 0) {
                this.savedRingerMode = audioManager.getRingerMode();
            }
        } else if (keyEvent.getKeyCode() == 24 && NetworkUtils2.isVolumeKeyEnabled(this)) {
            AudioManager audioManager2 = (AudioManager) getSystemService("audio");
            if (keyEvent.getRepeatCount() == 0) {
                this.savedRingerMode = audioManager2.getRingerMode();
            }
        } else {
            return super.onKeyDown(i, keyEvent);
        }
        return true;
    }

    // Volume keys are sent to the device as IR commands when enabled
    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        // The command is sent on release, so holding a volume key sends it once. Keys passed to
        // super return super's result.
        if (keyEvent.getKeyCode() == 25 && NetworkUtils2.isVolumeKeyEnabled(this)) {
            getSystemService("audio");
            this.remoteDevice.sendKey("vol-");
        } else if (keyEvent.getKeyCode() == 24 && NetworkUtils2.isVolumeKeyEnabled(this)) {
            getSystemService("audio");
            this.remoteDevice.sendKey("vol+");
        } else {
            return super.onKeyUp(i, keyEvent);
        }
        return true;
    }
}
