/*
 * Shows an air conditioner's state, read from a KKACManagerV2, as text, icons and visibility on a
 * RelativeLayout: mode, temperature, wind speed, up/down wind direction, swing, sleep and timer.
 * onFinishInflate looks up every child view once, so the inflated layout must contain all those
 * ids. manager must then be set, by bind or directly by same-package code, before refresh runs.
 * refresh rebuilds the whole display from the manager on each call. windDirectionIndex is a local
 * counter whose value mod 3 picks the down, middle or up label.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.hzy.tvmao.KKACManagerV2;
import com.hzy.tvmao.ir.ac.ACStateV2;

public class KKACDisplayPanel extends RelativeLayout {

    public KKACDisplayPanel(Context context) {
        super(context);
    }

    public KKACDisplayPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KKACDisplayPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static final String TAG = "KKACDisplayPanel";

    /**
     * Package-private, so same-package code can assign it directly. refresh, updateWindSpeed and
     * bind with -1 all dereference it.
     */
    KKACManagerV2 manager;
    private TextView modelText;
    private ImageView windSpeedImage, windDirectImage,swingImage;
    private TextView windSpeedText, windDirectText,swingText;
    private TextView degreeText;
    private ImageView modeImage;
    private View windDirectGroup,tempGroup,timerGroup,sleepGroup,windSpeedGroup,swingGroup,degreeView;
    /**
     * Only its value mod 3 is shown: 0 is down, 1 is middle, 2 is up, so an index of 4 shows
     * middle. A negative index gives a negative remainder that matches no case, and the direction
     * label and image are then left as they were.
     */
    int windDirectionIndex;
private ImageView largeModeImage;
private TextView largeModeText;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tempGroup = findViewById(R.id.ac_command_temp_group);

        degreeView=findViewById(R.id.ac_degree_view);
        degreeText = (TextView) findViewById(R.id.ac_state_degree);
        // The font is loaded from the app's assets and applied only to the temperature digits.
        Typeface mTypeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/miui_ex_nomal_0.ttf");
        degreeText.setTypeface(mTypeface);

        modelText = (TextView) findViewById(R.id.ac_state_model);
        modeImage=(ImageView)findViewById(R.id.rc_ac_mode_show_imageview);

        timerGroup = findViewById(R.id.ac_timer_group);
        sleepGroup = findViewById(R.id.ac_sleep_group);

        windSpeedGroup = findViewById(R.id.ac_wind_speed_group);
        windSpeedImage = (ImageView) findViewById(R.id.ac_state_wind_speed_imageview);
        windSpeedText = (TextView) findViewById(R.id.ac_state_wind_speed);

        windDirectText = (TextView) findViewById(R.id.ac_state_put_wind);
        windDirectImage = (ImageView) findViewById(R.id.ac_state_put_wind_imageview);
        windDirectGroup = findViewById(R.id.ac_wind_direct_group);

        swingGroup = findViewById(R.id.ac_wind_swing_group);
        swingText = (TextView) findViewById(R.id.ac_state_sweep_wind);
        swingImage = (ImageView) findViewById(R.id.ac_state_sweep_wind_imageview);

        largeModeImage=(ImageView)findViewById(R.id.ac_mode_image_large);
        largeModeText=(TextView)findViewById(R.id.ac_mode_text_large);


    }

    /**
     * Builds the label as the wind_direct string, a space, then the given string.
     */
    private String getWindDirectLabel(int resId) {
        return getResources().getString(R.string.wind_direct) + " " + getResources().getString(resId);
    }

    /**
     * A directionIndex of -1 means read the current direction from the manager. Any other value is
     * used as the index directly. refresh runs at once, so manager must be non-null.
     */
    private void bind(KKACManagerV2 manager,int directionIndex) {
        this.manager = manager;
        if(directionIndex==-1){
        windDirectionIndex = this.manager.getCurUDDirect();}
        else{windDirectionIndex=directionIndex;}
        refresh();
    }

    private String getWindSpeedLabel(int resId) {
        return getResources().getString(R.string.wind_speed) + " " + getResources().getString(resId);
    }

    /**
     * Only changes the counter. Nothing on screen changes until updateWindDirection or refresh
     * runs, and repeated calls cycle down, middle, up, down.
     */
    private void advanceWindDirection() {
        ++windDirectionIndex;
    }

    /**
     * Shows the direction text, hides the swing text and picks the label and icon from
     * windDirectionIndex mod 3.
     */
    private void updateWindDirection() {
        windDirectText.setVisibility(VISIBLE);
        swingText.setVisibility(INVISIBLE);
        switch (windDirectionIndex % 3) {
            case 0:
                windDirectText.setText(getWindDirectLabel(R.string.wind_direct_down));//下
                windDirectImage.setImageResource(R.drawable.ic_conditionor_winddirect_down_v5);
                break;
            case 1:
                windDirectText.setText(getWindDirectLabel(R.string.wind_direct_middle));//中
                windDirectImage.setImageResource(R.drawable.ic_conditionor_winddirect_middle_v5);
                break;
            case 2:
                windDirectText.setText(getWindDirectLabel(R.string.wind_direct_up));//上
                windDirectImage.setImageResource(R.drawable.ic_conditionor_winddirect_up_v5);
                break;
        }
    }

    /**
     * Speeds 0 to 3 map to auto, low, medium and high. Any other value leaves the text and icon
     * unchanged. When the speed cannot be controlled, auto is shown whatever the current speed is.
     */
    private void updateWindSpeed() {
        int lastWindSpeed = manager.getCurWindSpeed();

        if (manager.isWindSpeedCanControl()) {
            switch (lastWindSpeed) {
                case 0:
                    windSpeedImage.setImageResource(R.drawable.ic_conditionor_windcapacity_aoto);
                    windSpeedText.setText(getWindSpeedLabel(R.string.wind_speed_auto));
                    break;
                case 1:
                    windSpeedText.setText(getWindSpeedLabel(R.string.wind_speed_low));
                    windSpeedImage.setImageResource(R.drawable.ic_conditionor_windcapacity_low);
                    break;
                case 2:
                    windSpeedText.setText(getWindSpeedLabel( R.string.wind_speed_medium));
                    windSpeedImage.setImageResource(R.drawable.ic_conditionor_windcapacity_middle);
                    break;
                case 3:
                    windSpeedText.setText(getWindSpeedLabel(R.string.wind_speed_high));
                    windSpeedImage.setImageResource(R.drawable.ic_conditionor_windcapacity);
                    break;
            }
        } else {
            windSpeedImage.setImageResource(R.drawable.ic_conditionor_windcapacity_aoto);
            windSpeedText.setText(getWindSpeedLabel( R.string.wind_speed_auto));
        }
    }




    /**
     * The order matters. Visibility set in the middle can be overridden by the power block near
     * the end, and the timer block after it has the last word on timerGroup.
     */
    public final void refresh() {
        setVisibility(VISIBLE);
        // Any power state other than 1 makes all six groups visible here. State 1 leaves them as
        // they are until the block near the end hides them.
        boolean isclose = manager.getPowerState() != 1;
        //唤醒
        if (isclose) {
            tempGroup.setVisibility(VISIBLE);
            timerGroup.setVisibility(VISIBLE);
            sleepGroup.setVisibility(VISIBLE);
            windSpeedGroup.setVisibility(VISIBLE);
            windDirectGroup.setVisibility(VISIBLE);
            swingGroup.setVisibility(VISIBLE);
        }
        // Mode codes are 0 cold, 1 hot, 2 auto, 3 fan and 4 dry. Any other code makes modelText
        // visible but leaves its text, the icons and the large views as they were.
        int modeState = manager.getCurModelType();
        boolean canControlTemp = manager.isTempCanControl();

        modelText.setVisibility(VISIBLE);
        switch (modeState) {
            case 0:
                modelText.setText(R.string.ac_mode_cold);
                largeModeImage.setVisibility(INVISIBLE);
                largeModeText.setVisibility(INVISIBLE);
                modeImage.setVisibility(VISIBLE);
                modeImage.setImageResource(R.drawable.btn_mode_cold_black_v5);
                break;
            case 1:
                modelText.setText(R.string.ac_mode_hot);
                largeModeImage.setVisibility(INVISIBLE);
                largeModeText.setVisibility(INVISIBLE);
                modeImage.setVisibility(VISIBLE);
                modeImage.setImageResource(R.drawable.btn_mode_hot_black_v5);
                break;
            // Auto and dry show the large image and text in place of the small label and icon. If
            // temperature is controllable, they switch back to the small pair, which is why the
            // small icon is still set while hidden.
            case 2:{
                modelText.setText(R.string.ac_mode_auto);
                largeModeImage.setVisibility(VISIBLE);
                largeModeImage.setImageResource(R.drawable.bg_mode_auto_v5);
                largeModeText.setVisibility(VISIBLE);
                largeModeText.setText(R.string.ac_mode_auto);
                modelText.setVisibility(INVISIBLE);
                modeImage.setVisibility(INVISIBLE);
                modeImage.setImageResource(R.drawable.btn_mode_auto_black_v5);
                if(canControlTemp){
                    largeModeImage.setVisibility(INVISIBLE);
                    largeModeText.setVisibility(INVISIBLE);
                    modelText.setVisibility(VISIBLE);
                    modeImage.setVisibility(VISIBLE);
                }
                break;
            }
            case 3:
                modelText.setText(R.string.ac_mode_fan);
                largeModeImage.setVisibility(INVISIBLE);
                largeModeText.setVisibility(INVISIBLE);
                modeImage.setVisibility(VISIBLE);
                modeImage.setImageResource(R.drawable.btn_winddirect_black_v5);
                break;
            case 4:{
                modelText.setText(R.string.ac_mode_dry);
                largeModeImage.setVisibility(VISIBLE);
                largeModeImage.setImageResource(R.drawable.bg_mode_humidity_v5);
                largeModeText.setVisibility(VISIBLE);
                largeModeText.setText(R.string.ac_mode_dry);
                modelText.setVisibility(INVISIBLE);
                modeImage.setVisibility(INVISIBLE);
                modeImage.setImageResource(R.drawable.btn_mode_humidity_black_v5);
                if(canControlTemp){
                    largeModeImage.setVisibility(INVISIBLE);
                    largeModeText.setVisibility(INVISIBLE);
                    modelText.setVisibility(VISIBLE);
                    modeImage.setVisibility(VISIBLE);
                }
                break;
            }
        }

        boolean autoWind = false;
        // Wind counts as automatic when the type is swing-only, or when it is full and the current
        // direction is 0. Any other combination takes the manual branch.
        ACStateV2.UDWindDirectType directType = manager.getCurUDDirectType();
        if (directType == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING ||
                (directType == ACStateV2.UDWindDirectType.UDDIRECT_FULL && manager.getCurUDDirect() == 0)) {
            autoWind = true;
        }
        new StringBuilder().append("directType = ").append(directType).append(", autoWind = ").append(autoWind);

        // In automatic mode the direction group is hidden and the swing text reads automatic.
        if (autoWind) {
            windDirectGroup.setVisibility(INVISIBLE);
            swingText.setText(R.string.wind_direct_automatic);
            windDirectText.setText(getWindDirectLabel(R.string.wind_speed_auto));
            swingImage.setImageResource(R.drawable.btn_windspread_v5);
            windDirectImage.setImageResource(R.drawable.ic_conditionor_windcapacity_aoto);
        } else {
            windDirectGroup.setVisibility(VISIBLE);
            swingText.setText(R.string.wind_direct_manual);
            windDirectText.setVisibility(VISIBLE);
            swingImage.setImageResource(R.drawable.btn_windspread_default_v5);
            windDirectText.setVisibility(VISIBLE);
            swingText.setVisibility(INVISIBLE);
            // Same mapping as updateWindDirection: index 5 gives 5 % 3 = 2, so up is shown.
            switch (windDirectionIndex % 3) {
                case 0:
                    windDirectText.setText(getWindDirectLabel(R.string.wind_direct_down));//下
                    windDirectImage.setImageResource(R.drawable.ic_conditionor_winddirect_down_v5);
                    break;
                case 1:
                    windDirectText.setText(getWindDirectLabel(R.string.wind_direct_middle));//中
                    windDirectImage.setImageResource(R.drawable.ic_conditionor_winddirect_middle_v5);
                    break;
                case 2:
                    windDirectText.setText(getWindDirectLabel(R.string.wind_direct_up));//上
                    windDirectImage.setImageResource(R.drawable.ic_conditionor_winddirect_up_v5);
                    break;
            }
            swingText.setVisibility(VISIBLE);
        }

        // Same rules as updateWindSpeed, so 2 shows medium, and auto is shown when speed is not
        // controllable.
        int lastWindSpeed = manager.getCurWindSpeed();
        if (manager.isWindSpeedCanControl()) {
            switch (lastWindSpeed) {
                case 0:
                    windSpeedImage.setImageResource(R.drawable.ic_conditionor_windcapacity_aoto);
                    windSpeedText.setText(getWindSpeedLabel(R.string.wind_speed_auto));
                    break;
                case 1:
                    windSpeedText.setText(getWindSpeedLabel(R.string.wind_speed_low));
                    windSpeedImage.setImageResource(R.drawable.ic_conditionor_windcapacity_low);
                    break;
                case 2:
                    windSpeedText.setText(getWindSpeedLabel( R.string.wind_speed_medium));
                    windSpeedImage.setImageResource(R.drawable.ic_conditionor_windcapacity_middle);
                    break;
                case 3:
                    windSpeedText.setText(getWindSpeedLabel(R.string.wind_speed_high));
                    windSpeedImage.setImageResource(R.drawable.ic_conditionor_windcapacity);
                    break;
            }
        } else {
            windSpeedImage.setImageResource(R.drawable.ic_conditionor_windcapacity_aoto);
            windSpeedText.setText(getWindSpeedLabel( R.string.wind_speed_auto));
        }

        // The temperature appears only when it can be controlled. Otherwise the whole degree view
        // is hidden, and the old number stays in degreeText.
        if (canControlTemp) {
            degreeView.setVisibility(VISIBLE);
            degreeText.setText(String.valueOf(manager.getCurTemp()));
        } else {
            degreeView.setVisibility(INVISIBLE);
        }

        // The sleep group shows only when the manager reports that expand key as usable and its
        // state as non-zero.
        if (manager.isExpandCanUse(22) && manager.getExpandKeyState(22) != 0) {
            sleepGroup.setVisibility(VISIBLE);
        } else {
            sleepGroup.setVisibility(INVISIBLE);
        }
        //睡眠

        //关闭
        if (!isclose) {
            tempGroup.setVisibility(INVISIBLE);
            timerGroup.setVisibility(INVISIBLE);
            sleepGroup.setVisibility(INVISIBLE);
            windSpeedGroup.setVisibility(INVISIBLE);
            windDirectGroup.setVisibility(INVISIBLE);
            swingGroup.setVisibility(INVISIBLE);
        }

        // Runs after the power block, so the timer group is shown whenever timing is usable and
        // isHsBeenSet is true, even if the other groups were just hidden.
        manager.timeingCheck();
        if (manager.isTimeingCanUse()) {
            if (manager.isHsBeenSet()) {
                timerGroup.setVisibility(VISIBLE);
            } else {
                timerGroup.setVisibility(INVISIBLE);
            }
        } else {
            timerGroup.setVisibility(INVISIBLE);
        }

    }

    /**
     * Gives the same remainder refresh uses, from 0 to 2 for any non-negative index.
     */
    public int getwindDirection(){
         return windDirectionIndex%3;
    }




}
