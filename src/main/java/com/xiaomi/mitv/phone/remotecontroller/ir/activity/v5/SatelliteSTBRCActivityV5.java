/*
 * Builds a satellite set-top-box remote screen: a two-page swipe pager (function buttons, then a
 * number pad), plus a direction pad, where each control sends a named key through the inherited
 * remoteDevice. The base class's database load reports back through the callback that
 * createDatabaseCallback returns. Only on success does bindNumberPad give the number pad its IR
 * keys from the matched record. When NetworkUtils2.isVolumeEnabled allows, the hardware volume
 * keys are consumed on press and sent as vol-/vol+ on release.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseCallback;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.NumberPadV5;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.ControlKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRDPadV5;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRDownUpWidget;

import java.util.ArrayList;
import java.util.List;

public class SatelliteSTBRCActivityV5 extends LightBaseIRRCActivityV3 {
    private static final String TAG = "SatelliteSTBRCActivity";
    /**
     * Assigned in initViews and given IR data in bindNumberPad; bindNumberPad dereferences it, so
     * initViews must have run before the database success callback.
     */
    private NumberPadV5 numberPad;
    /**
     * Holds the ringer mode read on the first, non-repeat press of an enabled volume key.
     */
    private int savedRingerMode;
    /**
     * Handed to the base class through createDatabaseCallback; on failure nothing happens, so the
     * number pad stays without IR keys.
     */
    private DatabaseCallback dataListener = new DatabaseCallback() {
        @Override
        public final void onSuccess() {
            bindNumberPad();
        }

        @Override
        public final void onFailure() {
        }
    };

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_rc_satellite_ir_v5;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected final DatabaseCallback createDatabaseCallback() {
        return dataListener;
    }

    @Override
    protected final void initViews() {
        super.initViews();
        ViewPager viewPager = (ViewPager) findViewById(R.id.stb_viewpager);
        Log.e(TAG, "viewPager: " + viewPager);
        // Page indicator dots; point1 starts selected because a ViewPager starts on item 0.
        final View point1 = findViewById(R.id.stb_viewpage_point1);
        final View point2 = findViewById(R.id.stb_viewpage_point2);
        point1.setSelected(true);
        // Pages are inflated with no parent so that instantiateItem can add them itself; their
        // list order sets the page index (0 function page, 1 number page).
        final View functionPage = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.viewpage_sata_function, null);
        View numberPage = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.viewpage_tv_number, null);
        final List pages = new ArrayList();
        pages.add(functionPage);
        pages.add(numberPage);
        // Neither end of the pager shows an edge effect.
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // getCount is 2, and instantiateItem returns the page view itself as the key, so
        // isViewFromObject can compare by identity.
        viewPager.setAdapter(new PagerAdapter() {
            public final int getCount() {
                return pages.size();
            }

            public final boolean isViewFromObject(View view, Object obj) {
                return view == obj;
            }

            public final Object instantiateItem(ViewGroup viewGroup, int i) {
                viewGroup.addView((View)pages.get(i));
                return pages.get(i);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public final void onPageScrollStateChanged(int state) {
            }

            // Exactly one dot ends up selected: position 0 selects point1, any other position
            // leaves secondSelected true, so position 1 selects point2 and clears point1.
            public final void onPageSelected(int position) {
                boolean secondSelected = true;
                point1.setSelected(position == 0);
                if (position == 0) {
                    secondSelected = false;
                }
                point2.setSelected(secondSelected);
            }
        });
        // The number pad lives in the second page's view tree, so it is looked up in numberPage
        // rather than through the activity.
        this.numberPad = (NumberPadV5) numberPage.findViewById(R.id.rc_tv_numberpad_v3);
        this.numberPad.setButtonsBackground(null);
        this.numberPad.setButtonsTextAppearance(R.style.v49_ir_pad_number_textstyle);
        this.numberPad.setFunctionTextAppearance(R.style.v49_ir_pad_button_textstyle);
        this.numberPad.setLeftFuncBackgroundResource(R.drawable.btn_ir_back_v5);
        this.numberPad.setRightFuncBackgroundResource(R.drawable.btn_ir_exit_v5);
        this.numberPad.setLeftFuncContentDescription(R.string.back);
        this.numberPad.setRightFuncCoontentDescription(R.string.exit);
        // Element i is the background for digit i, from 0 through 9.
        this.numberPad.setNumberButtonBackgroundResId(new int[]{R.drawable.btn_ir_num_0_v5, R.drawable.btn_ir_num_1_v5, R.drawable.btn_ir_num_2_v5, R.drawable.btn_ir_num_3_v5, R.drawable.btn_ir_num_4_v5, R.drawable.btn_ir_num_5_v5, R.drawable.btn_ir_num_6_v5, R.drawable.btn_ir_num_7_v5, R.drawable.btn_ir_num_8_v5, R.drawable.btn_ir_num_9_v5});
        this.numberPad.clearButtonTexts();
        // Each function-page button sends one fixed key name, and only a tap on its icon triggers
        // it.
        TextButtonWidget powerButton = (TextButtonWidget) functionPage.findViewById(R.id.rc_satellite_v3_power_textbuttonwidget);
        powerButton.setIconResId(R.drawable.btn_ir_power_v5);
        powerButton.setText(R.string.power);
        powerButton.setIconOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remoteDevice.sendKey("power");
            }
        });
        TextButtonWidget menuButton = (TextButtonWidget) functionPage.findViewById(R.id.rc_satellite_v3_menu_textbuttonwidget);
        menuButton.setIconResId(R.drawable.btn_ir_menu_v5);
        menuButton.setText(R.string.menu);
        menuButton.setIconOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remoteDevice.sendKey("menu");
            }
        });
        TextButtonWidget muteButton = (TextButtonWidget) functionPage.findViewById(R.id.rc_satellite_v3_mute_textbuttonwidget);
        muteButton.setIconResId(R.drawable.btn_ir_mute_v5);
        muteButton.setText(R.string.mute);
        muteButton.setIconOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remoteDevice.sendKey("mute");
            }
        });
        TextButtonWidget broadcastButton = (TextButtonWidget) functionPage.findViewById(R.id.rc_satellite_v3_home_textbuttonwidget);
        broadcastButton.setIconResId(R.drawable.btn_ir_sata_broadcast_v5);
        broadcastButton.setText(R.string.broadcast);
        broadcastButton.setIconOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remoteDevice.sendKey("broadcast");
            }
        });
        // Looked up through the activity rather than a pager page, so the d-pad is part of the
        // activity layout itself.
        IRDPadV5 stbDpad = (IRDPadV5) findViewById(R.id.ir_dpad_v5);
        // Drawables are passed in the order up, right, down, left.
        stbDpad.setOrientationImageViews(new int[] {R.drawable.btn_ir_dpad_up_v5,
                R.drawable.btn_ir_dpad_right_v5, R.drawable.btn_ir_dpad_down_v5,
                R.drawable.btn_ir_dpad_left_v5});
        stbDpad.setIRDpadListener(new IRDPadV5.OnDpadKeyListener() {
            @Override
            public void onDpadKey(int direction) {
                // The branches are exclusive, and any other code sends nothing.
                if (direction == LEFT)
                    remoteDevice.sendKey("left");
                if (direction == RIGHT)
                    remoteDevice.sendKey("right");
                if (direction == UP)
                    remoteDevice.sendKey("up");
                if (direction == DOWN)
                    remoteDevice.sendKey("down");
                if (direction == CONFIRM)
                    remoteDevice.sendKey("ok");
            }
        });
        IRDownUpWidget volumeWidget = (IRDownUpWidget) functionPage.findViewById(R.id.viewpage_tv_function_vol_irdownupwidget);
        IRDownUpWidget channelWidget = (IRDownUpWidget) functionPage.findViewById(R.id.viewpage_tv_function_ch_irdownupwidget);
        volumeWidget.layoutDownButton();
        channelWidget.layoutDownButton();
        volumeWidget.setTitle(R.string.volume);
        volumeWidget.setOnDownClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remoteDevice.sendKey("vol-");
            }
        });
        volumeWidget.setOnUpClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remoteDevice.sendKey("vol+");
            }
        });
        channelWidget.setTitle(R.string.channel);
        channelWidget.setDownBtnContentDescription(R.string.name_ch_dec);
        channelWidget.setUpBtnContentDescription(R.string.match_tv_name_ch_inc);
        channelWidget.setOnDownClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remoteDevice.sendKey("ch-");
            }
        });
        channelWidget.setOnUpClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remoteDevice.sendKey("ch+");
            }
        });
    }

    /**
     * Casts remoteDevice.device to MatchRecord and looks up the ten digit keys by ControlKey.NUMS
     * index, so array slot i feeds digit button i. The function buttons get empty labels, with
     * back on the left and exit on the right, matching the back and exit backgrounds set in
     * initViews.
     */
    private void bindNumberPad() {
        MatchRecord matchRecord = (MatchRecord) this.remoteDevice.device;
        IrKey[] numberKeys = new IrKey[10];
        for (int i = 0; i < 10; i++) {
            numberKeys[i] = matchRecord.findIrKey(ControlKey.NUMS[i]);
        }
        this.numberPad.setNumberIRDatas(numberKeys);
        IrKey exitKey = matchRecord.findIrKey("exit");
        IrKey backKey = matchRecord.findIrKey("back");
        this.numberPad.setFunctionButtons(new String[]{"", ""}, new IrKey[]{backKey, exitKey});
    }

    /**
     * Enabled volume keys are consumed here without sending anything, and returning true keeps the
     * system from handling them. The send happens in onKeyUp, so holding volume-up (repeat counts
     * 0, 1, 2…) still sends a single vol+ on release. Only the first event, with repeat count 0,
     * records the ringer mode.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        AudioManager audioManager;
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && NetworkUtils2.isVolumeEnabled(this)) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (keyEvent.getRepeatCount() == 0) {
                this.savedRingerMode = audioManager.getRingerMode();
            }
            return true;
        } else if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP || !NetworkUtils2.isVolumeEnabled(this)) {
            return super.onKeyDown(keyCode, keyEvent);
        } else {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (keyEvent.getRepeatCount() == 0) {
                this.savedRingerMode = audioManager.getRingerMode();
            }
            return true;
        }
    }

    /**
     * Returns true for the enabled volume keys; any other key returns the base class's result.
     */
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Sends the command on release: enabled volume-down sends vol-, enabled volume-up sends
        // vol+, once per press.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && NetworkUtils2.isVolumeEnabled(this)) {
            getSystemService(Context.AUDIO_SERVICE);
            this.remoteDevice.sendKey("vol-");
        } else if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP || !NetworkUtils2.isVolumeEnabled(this)) {
            return super.onKeyUp(keyCode, keyEvent);
        } else {
            getSystemService(Context.AUDIO_SERVICE);
            this.remoteDevice.sendKey("vol+");
        }
        return true;
    }
}
