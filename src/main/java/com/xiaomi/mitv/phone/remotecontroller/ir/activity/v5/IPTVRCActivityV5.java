/*
 * Runs an infrared remote-control screen for an IPTV box. The power, menu, mute, volume, channel
 * and D-pad controls each call remoteDevice.sendKey with a fixed key name. initViews builds a
 * two-page ViewPager, wires every control and keeps the number pad in a field. When the callback
 * handed out by createDatabaseCallback gets onSuccess, setupNumberPad fills that pad with IR codes
 * from the matched record. The hardware volume keys are consumed on key down and turned into vol-
 * or vol+ on key up while volume control is enabled.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.media.AudioManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.event.AnalyticsHub;
import com.xiaomi.mitv.phone.remotecontroller.event.PageEvent;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseCallback;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.NumberPadV5;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.ControlKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRDPadV5;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRVerticalDownUpWidget;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class IPTVRCActivityV5 extends LightBaseIRRCActivityV3 {
    private static final String TAG = "IPTVRCActivity";

    // region UI

    private NumberPadV5 numberPad;

    /**
     * Returned by createDatabaseCallback. Success fills the number pad, while failure does
     * nothing, so setupNumberPad is not called in that case.
     */
    private DatabaseCallback listener = new DatabaseCallback() {
        @Override
        public void onSuccess() {
            setupNumberPad();
        }

        @Override
        public void onFailure() {
        }
    };

    /**
     * Reads the matched record from remoteDevice.device, which must be a MatchRecord or the cast
     * throws ClassCastException. It then looks up IR codes by key name. numberPad is assigned in
     * initViews, so this must run after initViews or it dereferences null.
     */
    private void setupNumberPad() {
        MatchRecord record = (MatchRecord) remoteDevice.device;
        final IrKey[] num_key = new IrKey[10];
        // Slot i of num_key holds the code found under ControlKey.NUMS[i] for i from 0 to 9. NUMS
        // needs at least ten entries or this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 10; ++i) {
            num_key[i] = record.findIrKey(ControlKey.NUMS[i]);
        }
        numberPad.setNumberIRDatas(num_key);
        final IrKey exitkey = record.findIrKey("exit");
        final IrKey backkey = record.findIrKey("back");
        // Both function buttons get empty labels. Back is passed first and exit second, the same
        // order as the back and exit backgrounds given to the left and right function buttons in
        // initViews.
        numberPad.setFunctionButtons(new String[]{"", ""}, new IrKey[]{backkey, exitkey});
    }

    /**
     * Returns the same listener instance on every call, so all database results land in one place.
     */
    @Override
    protected final DatabaseCallback createDatabaseCallback() {
        return listener;
    }

    // endregion

    // region DPad && others

    void sendDpadKey(int dir) {
        // The checks are independent, and any other dir sends nothing.
        if (dir == IRDPadV5.OnDpadKeyListener.LEFT) {
            remoteDevice.sendKey("left");
        }
        if (dir == IRDPadV5.OnDpadKeyListener.RIGHT) {
            remoteDevice.sendKey("right");
        }
        if (dir == IRDPadV5.OnDpadKeyListener.UP) {
            remoteDevice.sendKey("up");
        }
        if (dir == IRDPadV5.OnDpadKeyListener.DOWN) {
            remoteDevice.sendKey("down");
        }
        if (dir == IRDPadV5.OnDpadKeyListener.CONFIRM) {
            remoteDevice.sendKey("ok");
        }
    }

    /**
     * Each sender below passes one fixed key name per call, so one tap is one sendKey call.
     */
    void channelUp() {
        remoteDevice.sendKey("ch+");
    }

    void channelDown() {
        remoteDevice.sendKey("ch-");
    }

    void volumeUp() {
        remoteDevice.sendKey("vol+");
    }

    void volumeDown() {
        remoteDevice.sendKey("vol-");
    }

    void sendMute() {
        remoteDevice.sendKey("mute");
    }

    void sendMenu() {
        remoteDevice.sendKey("menu");
    }

    void sendPower() {
        remoteDevice.sendKey("power");
    }

    /**
     * Help action, wired only when the app language is Chinese. It dispatches a "panel" page event
     * before opening the login screen.
     */
    void openPanel() {
        AnalyticsHub.dispatch(new PageEvent("panel"));
        UiUtils.startLogin(this);
    }
    // endregion

    // region LifecycleBlock

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_rc_iptv_ir_v5;
    }

    @Override
    protected final void initViews() {
        // super.initViews runs first. The code below finds views in the layout from getLayoutId
        // and in the two pages it inflates itself.
        super.initViews();
        if (AppConfig.isChineseLanguage()) {
            setAction2(R.string.help, R.drawable.btn_title_help,
                    v -> openPanel());
        }
        final ViewPager viewPager = (ViewPager) findViewById(R.id.stb_viewpager);
        Log.e(TAG, "viewPager: " + viewPager);
        final View point1 = findViewById(R.id.stb_viewpage_point1);
        final View point2 = findViewById(R.id.stb_viewpage_point2);
        // The first dot starts selected because the pager opens on page 0 before any
        // onPageSelected call.
        point1.setSelected(true);
        // Both pages are inflated without a parent. They enter the pager only when instantiateItem
        // adds them to its container.
        final View viewpageFunction = LayoutInflater.from(
                getApplicationContext()).inflate(R.layout.viewpage_tv_function, null);
        final View viewpageNumber = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.viewpage_tv_number, null);
        // The order of adding fixes the page indices: the function page is 0 and the number page
        // is 1.
        final List<View> views = new ArrayList<>();
        views.add(viewpageFunction);
        views.add(viewpageNumber);
        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns each page view as its own key, so identity comparison
                // matches a page to its object.
                return view == object;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Position 0 selects the first dot. Every other position, here only 1, selects the
                // second.
                point1.setSelected(position == 0);
                point2.setSelected(position != 0);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Function-page widgets are looked up in viewpageFunction, not in the activity. That page
        // is not yet in the activity's view tree while this method runs.
        final TextButtonWidget powerButton = (TextButtonWidget) viewpageFunction.findViewById(R.id.rc_tv_v3_power_textbuttonwidget);
        powerButton.setIconResId(R.drawable.btn_ir_power_v5);
        powerButton.setText(R.string.power);
        powerButton.setTextMarginTop(0);
        powerButton.setIconOnClickListener(v -> sendPower());
        // The widget with the source id gets the menu icon, the menu label and the menu key.
        final TextButtonWidget sourceButton = (TextButtonWidget) viewpageFunction.findViewById(R.id.rc_tv_v3_source_textbuttonwidget);
        sourceButton.setIconResId(R.drawable.btn_ir_menu_v5);
        sourceButton.setText(R.string.menu);
        sourceButton.setTextMarginTop(0);
        sourceButton.setIconOnClickListener(v -> sendMenu());
        final TextButtonWidget muteButton = (TextButtonWidget) viewpageFunction.findViewById(R.id.rc_tv_v3_mute_textbuttonwidget);
        muteButton.setIconResId(R.drawable.btn_ir_mute_v5);
        muteButton.setText(R.string.mute);
        muteButton.setTextMarginTop(0);
        muteButton.setIconOnClickListener(v -> sendMute());
        // Kept in a field because setupNumberPad fills its IR codes later, from the database
        // callback.
        numberPad = (NumberPadV5) viewpageNumber.findViewById(R.id.rc_tv_numberpad_v3);
        numberPad.setButtonsBackground(null);
        numberPad.setButtonsTextAppearance(R.style.v49_ir_pad_number_textstyle);
        numberPad.setFunctionTextAppearance(R.style.v49_ir_pad_button_textstyle);
        numberPad.setLeftFuncBackgroundResource(R.drawable.btn_ir_back_v5);
        numberPad.setRightFuncBackgroundResource(R.drawable.btn_ir_exit_v5);
        // Background i is the image for digit i, from 0 to 9.
        numberPad.setNumberButtonBackgroundResId(new int[]{R.drawable.btn_ir_num_0_v5, R.drawable.btn_ir_num_1_v5, R.drawable.btn_ir_num_2_v5, R.drawable.btn_ir_num_3_v5, R.drawable.btn_ir_num_4_v5, R.drawable.btn_ir_num_5_v5, R.drawable.btn_ir_num_6_v5, R.drawable.btn_ir_num_7_v5, R.drawable.btn_ir_num_8_v5, R.drawable.btn_ir_num_9_v5});
        numberPad.clearButtonTexts();
        // The D-pad sits in the activity layout itself, so the activity's findViewById finds it.
        final IRDPadV5 irDPadV5 = (IRDPadV5) findViewById(R.id.ir_dpad_v5);
        // Images are given in up, right, down, left order.
        irDPadV5.setOrientationImageViews(new int[]{R.drawable.btn_ir_dpad_up_v5, R.drawable.btn_ir_dpad_right_v5, R.drawable.btn_ir_dpad_down_v5, R.drawable.btn_ir_dpad_left_v5});
        irDPadV5.setIRDpadListener(dir -> sendDpadKey(dir));
        final IRVerticalDownUpWidget volumeButton = (IRVerticalDownUpWidget) viewpageFunction.findViewById(R.id.viewpage_tv_function_vol_irdownupwidget);
        final IRVerticalDownUpWidget channelButton = (IRVerticalDownUpWidget) viewpageFunction.findViewById(R.id.viewpage_tv_function_ch_irdownupwidget);
        volumeButton.setUpImageResId(R.drawable.btn_vol_inc_v5);
        volumeButton.setDownImageResId(R.drawable.btn_vol_dec_v5);
        volumeButton.setTitle(R.string.volume);
        volumeButton.setOnDownClickListener(v -> volumeDown());
        volumeButton.setOnUpClickListener(v -> volumeUp());
        channelButton.setTitle(R.string.channel);
        channelButton.setOnDownClickListener(v -> channelDown());
        channelButton.setOnUpClickListener(v -> channelUp());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the volume key, so the phone's own volume does not change. A
        // volume key reaches super only when NetworkUtils2.isVolumeEnabled is false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && NetworkUtils2.isVolumeEnabled(this)) {
            AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Only the first down event of a press records the ringer mode. Auto-repeat events
            // while the key is held have a nonzero repeat count and skip it.
            if (event.getRepeatCount() == 0) {
                savedRingerMode = mAudioManager.getRingerMode();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && NetworkUtils2.isVolumeEnabled(this)) {
            AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (event.getRepeatCount() == 0) {
                savedRingerMode = mAudioManager.getRingerMode();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private int savedRingerMode;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The IR command is sent on key up, so each press sends exactly one vol- or vol+ no matter
        // how long the key is held. Keys passed on to super return super's result.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && NetworkUtils2.isVolumeEnabled(this)) {
            getSystemService(AUDIO_SERVICE);
            // If remoteDevice is null the key is still consumed, but nothing is sent.
            if (remoteDevice != null ) {
                remoteDevice.sendKey("vol-");
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && NetworkUtils2.isVolumeEnabled(this)) {
            getSystemService(AUDIO_SERVICE);
            if (remoteDevice != null) {
                remoteDevice.sendKey("vol+");
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    // endregion

}
