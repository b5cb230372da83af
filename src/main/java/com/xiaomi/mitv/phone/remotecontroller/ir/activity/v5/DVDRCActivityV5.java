/*
 * Turns a DVD-player remote screen into infrared key sends. Each on-screen control sends one fixed
 * key name through remoteDevice.sendKey. The power and eject widgets, transport buttons, d-pad and
 * volume pair all work this way. When NetworkUtils2.isVolumeKeyEnabled allows it, the phone's
 * hardware volume keys are taken over as well. Their down events are swallowed, and each release
 * sends one "vol-" or "vol+". The database callback does nothing on either outcome, so this layout
 * stays the same whatever key data loads.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseCallback;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRDPadV5;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRDownUpWidget;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

public class DVDRCActivityV5 extends LightBaseIRRCActivityV3 {

    private static final String TAG = "DVDRCActivity";
    private boolean volumeKeyEnabled = true;
    /**
     * Set from the AudioManager on the first down event of a hardware volume press, and left alone
     * on the repeats that follow while the key is held.
     */
    private int previousRingerMode;
    @Override
    protected final int getLayoutId() {
        return R.layout.activity_rc_dvd_ir_v5;
    }
    @Override
    protected final void initViews() {
        super.initViews();
        // The listener goes on the widget's icon through setIconOnClickListener, not on the whole
        // widget, so only a tap on the icon sends "power".
        TextButtonWidget power = (TextButtonWidget) findViewById(R.id.rc_dvd_v5_power_textbuttonwidget);
        power.setIconResId(R.drawable.btn_ir_power_v5);
        power.setText(R.string.power);
        power.setIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteDevice.sendKey("power");
            }
        });
        TextButtonWidget eject = (TextButtonWidget) findViewById(R.id.rc_dvd_v5_eject_textbuttonwidget);
        eject.setText(R.string.eject);
        eject.setIconResId(R.drawable.btn_ir_dvd_eject_v5);
        eject.setIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteDevice.sendKey("eject");
            }
        });
        LPImageView rew = (LPImageView) findViewById(R.id.rc_dvd_v5_rew_imageview);
        rew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Key names are passed exactly as written. Rewind here and fast-forward below use
                // upper-case names, unlike the other keys.
                remoteDevice.sendKey("REW");
            }
        });
        LPImageView pre = (LPImageView) findViewById(R.id.rc_dvd_v5_pre_imageview);
        pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteDevice.sendKey("prev");
            }
        });

        LPImageView stop = (LPImageView) findViewById(R.id.rc_dvd_v5_stop_imageview);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteDevice.sendKey("stop");
            }
        });

        LPImageView next = (LPImageView) findViewById(R.id.rc_dvd_v5_next_imageview);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteDevice.sendKey("next");
            }
        });

        LPImageView ff = (LPImageView) findViewById(R.id.rc_dvd_v5_ff_imageview);
        ff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteDevice.sendKey("FF");
            }
        });

        LPImageView play = (LPImageView) findViewById(R.id.rc_dvd_v5_play_imageview);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteDevice.sendKey("play");
            }
        });

        LPImageView pause = (LPImageView) findViewById(R.id.rc_dvd_v5_pause_imageview);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteDevice.sendKey("pause");
            }
        });

        IRDPadV5 dPadV3 = (IRDPadV5) findViewById(R.id.ir_dpad_v5);
        // The drawables run clockwise from up (up, right, down, left), and the d-pad receives them
        // in that order.
        int[] orientationImages = {
                R.drawable.btn_ir_dpad_up_v5,
                R.drawable.btn_ir_dpad_right_v5,
                R.drawable.btn_ir_dpad_down_v5,
                R.drawable.btn_ir_dpad_left_v5};
        dPadV3.setOrientationImageViews(orientationImages);
        dPadV3.setIRDpadListener(new IRDPadV5.OnDpadKeyListener() {
            // Each orientation sends at most one key; any other value sends nothing.
            @Override
            public void onDpadKey(int orientation) {
                if (orientation == LEFT)
                    remoteDevice.sendKey("left");
                if (orientation == RIGHT)
                    remoteDevice.sendKey("right");
                if (orientation == UP)
                    remoteDevice.sendKey("up");
                if (orientation == DOWN)
                    remoteDevice.sendKey("down");
                if (orientation == CONFIRM)
                    remoteDevice.sendKey("ok");
            }
        });
        IRDownUpWidget volume = (IRDownUpWidget) findViewById(R.id.dvd_vol_irdownupwidget);
        volume.layoutDownButton();
        volume.setTitle(R.string.volume);
        volume.setOnDownClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteDevice.sendKey("vol-");
            }
        });
        volume.setOnUpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteDevice.sendKey("vol+");
            }
        });
    }

    @Override
    protected final DatabaseCallback createDatabaseCallback() {
        // Hands back the no-op callback, so neither a successful nor a failed database load
        // changes this screen.
        return dbCallback;
    }

    private DatabaseCallback dbCallback = new DatabaseCallback() {

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A volume key goes through this branch only while the volume-key setting is on; otherwise
        // it falls to the base class below.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                && NetworkUtils2.isVolumeKeyEnabled(this)) {
            AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            // A repeat count of 0 marks the first down event of a press. Holding the key produces
            // counts 1, 2, 3 and so on, which skip the read.
            if (event.getRepeatCount() == 0) {
                previousRingerMode = mAudioManager.getRingerMode();
            }
            // Every down event is consumed, repeats included, so holding the key sends nothing
            // until it is released. onKeyUp then sends exactly one key per press.
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                && NetworkUtils2.isVolumeKeyEnabled(this)) {
            AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            if (event.getRepeatCount() == 0) {
                previousRingerMode = mAudioManager.getRingerMode();
            }
            return true;
        } else {
            // Reached by any other key, or by either volume key while the setting is off, so the
            // base class handles those.
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume keys are sent on release, one "vol-" per press however long the key was held.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                && NetworkUtils2.isVolumeKeyEnabled(this)) {
            this.getSystemService(Context.AUDIO_SERVICE);
            remoteDevice.sendKey("vol-");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
            && NetworkUtils2.isVolumeKeyEnabled(this)) {
            this.getSystemService(Context.AUDIO_SERVICE);
            remoteDevice.sendKey("vol+");
        } else {
            // Only this path returns the base class result. Both volume branches fall through to
            // the final true, which consumes the release.
            return super.onKeyUp(keyCode, event);
        }

        return true;
    }
}
