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

/**
 * Satellite set-top box remote. The function page and the number page share one ViewPager, while
 * the D-pad sits outside it. The number keys get their IR codes only after the database load
 * reports success.
 */
public class SatelliteSTBRCActivityV5 extends LightBaseIRRCActivityV3 {
    private static final String TAG = "SatelliteSTBRCActivity";
    private NumberPadV5 numberPad;
    private int savedRingerMode;
    /**
     * Number pad codes come from the loaded match record, so binding waits for onSuccess. On
     * failure the pad is left without IR codes.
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
        final View point1 = findViewById(R.id.stb_viewpage_point1);
        final View point2 = findViewById(R.id.stb_viewpage_point2);
        point1.setSelected(true);
        final View inflate = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.viewpage_sata_function, null);
        View inflate2 = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.viewpage_tv_number, null);
        // The order added here sets the pager index: 0 is the function page and 1 the number page.
        // The dot indicator below relies on this.
        final List arrayList = new ArrayList();
        arrayList.add(inflate);
        arrayList.add(inflate2);
        // 2 is View.OVER_SCROLL_NEVER, so neither end of the pager shows an edge effect.
        viewPager.setOverScrollMode(2);
        viewPager.setAdapter(new PagerAdapter() {
            public final int getCount() {
                return arrayList.size();
            }

            public final boolean isViewFromObject(View view, Object obj) {
                // Identity works because instantiateItem returns the page view itself as its key.
                return view == obj;
            }

            public final Object instantiateItem(ViewGroup viewGroup, int i) {
                viewGroup.addView((View)arrayList.get(i));
                return arrayList.get(i);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public final void onPageScrolled(int i, float f, int i2) {
            }

            public final void onPageScrollStateChanged(int i) {
            }

            // Exactly one dot is selected: the first for page 0, the second for any other page.
            public final void onPageSelected(int i) {
                boolean z = true;
                point1.setSelected(i == 0);
                View secondPoint = point2;
                if (i == 0) {
                    z = false;
                }
                secondPoint.setSelected(z);
            }
        });
        this.numberPad = (NumberPadV5) inflate2.findViewById(R.id.rc_tv_numberpad_v3);
        this.numberPad.setButtonsBackground(null);
        this.numberPad.setButtonsTextAppearance(R.style.v49_ir_pad_number_textstyle);
        this.numberPad.setFunctionTextAppearance(R.style.v49_ir_pad_button_textstyle);
        this.numberPad.setLeftFuncBackgroundResource(R.drawable.btn_ir_back_v5);
        this.numberPad.setRightFuncBackgroundResource(R.drawable.btn_ir_exit_v5);
        this.numberPad.setLeftFuncContentDescription(R.string.back);
        this.numberPad.setRightFuncCoontentDescription(R.string.exit);
        // Each background's index equals its digit, 0 to 9. This order must match the IR keys set
        // in bindNumberPad.
        this.numberPad.setNumberButtonBackgroundResId(new int[]{R.drawable.btn_ir_num_0_v5, R.drawable.btn_ir_num_1_v5, R.drawable.btn_ir_num_2_v5, R.drawable.btn_ir_num_3_v5, R.drawable.btn_ir_num_4_v5, R.drawable.btn_ir_num_5_v5, R.drawable.btn_ir_num_6_v5, R.drawable.btn_ir_num_7_v5, R.drawable.btn_ir_num_8_v5, R.drawable.btn_ir_num_9_v5});
        // The digit images come from the backgrounds above, so the text labels are cleared.
        this.numberPad.clearButtonTexts();
        TextButtonWidget textButtonWidget = (TextButtonWidget) inflate.findViewById(R.id.rc_satellite_v3_power_textbuttonwidget);
        textButtonWidget.setIconResId(R.drawable.btn_ir_power_v5);
        textButtonWidget.setText(R.string.power);
        textButtonWidget.setIconOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remoteDevice.sendKey("power");
            }
        });
        TextButtonWidget textButtonWidget2 = (TextButtonWidget) inflate.findViewById(R.id.rc_satellite_v3_menu_textbuttonwidget);
        textButtonWidget2.setIconResId(R.drawable.btn_ir_menu_v5);
        textButtonWidget2.setText(R.string.menu);
        textButtonWidget2.setIconOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remoteDevice.sendKey("menu");
            }
        });
        TextButtonWidget textButtonWidget3 = (TextButtonWidget) inflate.findViewById(R.id.rc_satellite_v3_mute_textbuttonwidget);
        textButtonWidget3.setIconResId(R.drawable.btn_ir_mute_v5);
        textButtonWidget3.setText(R.string.mute);
        textButtonWidget3.setIconOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remoteDevice.sendKey("mute");
            }
        });
        TextButtonWidget textButtonWidget4 = (TextButtonWidget) inflate.findViewById(R.id.rc_satellite_v3_home_textbuttonwidget);
        textButtonWidget4.setIconResId(R.drawable.btn_ir_sata_broadcast_v5);
        textButtonWidget4.setText(R.string.broadcast);
        textButtonWidget4.setIconOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remoteDevice.sendKey("broadcast");
            }
        });
        IRDPadV5 stbDpad = (IRDPadV5) findViewById(R.id.ir_dpad_v5);
        stbDpad.setOrientationImageViews(new int[] {R.drawable.btn_ir_dpad_up_v5,
                R.drawable.btn_ir_dpad_right_v5, R.drawable.btn_ir_dpad_down_v5,
                R.drawable.btn_ir_dpad_left_v5});
        // 0 = up, 1 = right, 2 = down, 3 = left, 4 = center
        stbDpad.setIRDpadListener(new IRDPadV5.OnDpadKeyListener() {
            @Override
            public void onDpadKey(int key) {
                // The branches are exclusive, and a code outside 0 to 4 sends nothing.
                if (key == 3)
                    remoteDevice.sendKey("left");
                if (key == 1)
                    remoteDevice.sendKey("right");
                if (key == 0)
                    remoteDevice.sendKey("up");
                if (key == 2)
                    remoteDevice.sendKey("down");
                if (key == 4)
                    remoteDevice.sendKey("ok");
            }
        });
        IRDownUpWidget irDownUpWidget = (IRDownUpWidget) inflate.findViewById(R.id.viewpage_tv_function_vol_irdownupwidget);
        IRDownUpWidget irDownUpWidget2 = (IRDownUpWidget) inflate.findViewById(R.id.viewpage_tv_function_ch_irdownupwidget);
        irDownUpWidget.layoutDownButton();
        irDownUpWidget2.layoutDownButton();
        irDownUpWidget.setTitle(R.string.volume);
        irDownUpWidget.setOnDownClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remoteDevice.sendKey("vol-");
            }
        });
        irDownUpWidget.setOnUpClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remoteDevice.sendKey("vol+");
            }
        });
        irDownUpWidget2.setTitle(R.string.channel);
        irDownUpWidget2.setDownBtnContentDescription(R.string.name_ch_dec);
        irDownUpWidget2.setUpBtnContentDescription(R.string.match_tv_name_ch_inc);
        irDownUpWidget2.setOnDownClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remoteDevice.sendKey("ch-");
            }
        });
        irDownUpWidget2.setOnUpClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remoteDevice.sendKey("ch+");
            }
        });
    }

    /**
     * The profile record must be a MatchRecord, or the cast fails. Slot i gets the code for
     * ControlKey.NUMS[i], matching the digit backgrounds set in initViews.
     */
    private void bindNumberPad() {
        MatchRecord matchRecord = (MatchRecord) this.remoteDevice.device;
        IrKey[] irKeyArr = new IrKey[10];
        for (int i = 0; i < 10; i++) {
            irKeyArr[i] = matchRecord.findIrKey(ControlKey.NUMS[i]);
        }
        this.numberPad.setNumberIRDatas(irKeyArr);
        IrKey findIrKey = matchRecord.findIrKey("exit");
        IrKey findIrKey2 = matchRecord.findIrKey("back");
        // The order is back then exit, matching the left (back) and right (exit) function buttons
        // set up in initViews. The labels are empty strings.
        String[] strArr = new String[]{"", ""};
        this.numberPad.setFunctionButtons(strArr, new IrKey[]{findIrKey2, findIrKey});
    }

    /**
     * With volume key control on, both hardware volume keys are consumed on key down, so the
     * phone's own volume is not changed. The IR code goes out from onKeyUp, and any other key goes
     * to the base class.
     */
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        AudioManager audioManager;
        if (keyEvent.getKeyCode() == 25 && NetworkUtils2.isVolumeEnabled(this)) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Auto-repeats from holding the key skip this, so the ringer mode is read once per
            // press.
            if (keyEvent.getRepeatCount() == 0) {
                this.savedRingerMode = audioManager.getRingerMode();
            }
            return true;
        } else if (keyEvent.getKeyCode() != 24 || !NetworkUtils2.isVolumeEnabled(this)) {
            return super.onKeyDown(i, keyEvent);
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
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == 25 && NetworkUtils2.isVolumeEnabled(this)) {
            getSystemService(Context.AUDIO_SERVICE);
            // One IR press per release, so holding the key down still sends a single code.
            this.remoteDevice.sendKey("vol-");
        } else if (keyEvent.getKeyCode() != 24 || !NetworkUtils2.isVolumeEnabled(this)) {
            return super.onKeyUp(i, keyEvent);
        } else {
            getSystemService(Context.AUDIO_SERVICE);
            this.remoteDevice.sendKey("vol+");
        }
        return true;
    }
}
