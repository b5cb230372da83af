/*
 * Air-conditioner IR remote screen built on LightBaseIRRCActivityV3. initViews binds the mode,
 * temperature and weather views and makes this activity the click handler for the power, mode and
 * temperature buttons. The callback returned from createDatabaseCallback fills those views from
 * the device's DisplaySettings record when its onSuccess fires. Each button click sends one key
 * name through remoteDevice and then redraws the affected views from the same record: priority 0
 * selects the cool look, and enabled true hides the degree view. Weather data arrives through
 * LocationHelper and reveals the weather panel only on success, and each onStop hands the device
 * to DeviceModelManager.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseCallback;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DisplaySettings;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPTextView;
import com.xiaomi.mitv.phone.remotecontroller.event.AppLaunchEvent;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;

public class ACRCActivityV52 extends LightBaseIRRCActivityV3 implements View.OnClickListener {
    private static final String TAG = "ACRCActivityV2";
    /**
     * Shown only while the record's enabled flag is false; it is set INVISIBLE rather than GONE,
     * so the layout keeps its space.
     */
    private View degreeView;
    private ImageView modeImage;
    private TextView modeText;
    private LPTextView modelButton;
    private TextView pm25Text;
    private View weatherView;
    /**
     * These stay null until initViews assigns them, and the code below uses them without null
     * checks.
     */
    private TextView tempText = null;
    private TextView humidityText = null;
    private TextView weatherTempText = null;
    /**
     * Handed to the base class through createDatabaseCallback. On success it copies the record
     * into the mode, degree and temperature views; on failure the views keep their current state.
     */
    private DatabaseCallback dataListener = new DatabaseCallback() {
        @Override
        public final void onSuccess() {
            if (remoteDevice != null) {
                // The record must be a DisplaySettings, or this cast throws ClassCastException.
                DisplaySettings displaySettings = (DisplaySettings) remoteDevice.getRecord();
                // Example: priority 0 gives the cold drawable and the cool_mode label, while
                // priority 1 or any other non-zero value gives the hot pair.
                modeImage.setImageResource(displaySettings.priority == 0 ? R.drawable.btn_mode_cold_black_v5 : R.drawable.btn_mode_hot_black_v5);
                modeText.setText(displaySettings.priority == 0 ? R.string.cool_mode : R.string.hot_mode);
                degreeView.setVisibility(displaySettings.enabled ? View.INVISIBLE : View.VISIBLE);
                // Concatenating with an empty string produces a String, so the CharSequence
                // overload of setText is used rather than the resource-id one.
                tempText.setText("" + displaySettings.getLevel());
            }
        }

        @Override
        public final void onFailure() {
        }
    };

    /**
     * Applies the same record-to-view mapping as the database callback, and does nothing while
     * remoteDevice is null.
     */
    private void refreshState() {
        if (remoteDevice != null) {
            DisplaySettings displaySettings = (DisplaySettings) remoteDevice.getRecord();
            this.modeImage.setImageResource(displaySettings.priority == 0 ? R.drawable.btn_mode_cold_black_v5 : R.drawable.btn_mode_hot_black_v5);
            this.modeText.setText(displaySettings.priority == 0 ? R.string.cool_mode : R.string.hot_mode);
            this.degreeView.setVisibility(displaySettings.enabled ? View.INVISIBLE : View.VISIBLE);
            this.tempText.setText("" + displaySettings.getLevel());
        }
    }

    private void openWeatherApp() {
        // The event is created up front and dispatched in every case, so a failed launch is still
        // reported, with launched never set to true.
        AppLaunchEvent launchEvent = new AppLaunchEvent("MiWeather");
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which skips startActivity.
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage("com.miui.weather2");
        if (launchIntentForPackage != null) {
            startActivity(launchIntentForPackage);
            launchEvent.launched = true;
        }
        Analytics2.dispatch(launchEvent);
    }

    @Override
    protected final DatabaseCallback createDatabaseCallback() {
        // Returns the same field each time, so the base class always receives the one shared
        // callback instance.
        return this.dataListener;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_ac_ir_v52;
    }

    @Override
    @SuppressLint({"ResourceAsColor"})
    protected final void initViews() {
        super.initViews();
        // Loaded from the app's assets and applied only to the temperature text;
        // Typeface.createFromAsset throws if the asset cannot be found.
        Typeface createFromAsset = Typeface.createFromAsset(getAssets(), "fonts/miui_ex_nomal_0.ttf");
        this.degreeView = findViewById(R.id.ac_degree_view);
        View findViewById = findViewById(R.id.rc_ac_mode_screen_v3);
        // The mode screen view is optional: without it no listener is set, whereas the views
        // looked up below are used without a null check.
        if (findViewById != null) {
            findViewById.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ACRCActivityV52.this.openWeatherApp();
                }
            });
        }
        this.weatherView = findViewById(R.id.weather_view);
        // Clicks on the panel go through onClick, which acts only while remoteDevice is non-null.
        this.weatherView.setOnClickListener(this);
        this.weatherTempText = (TextView) findViewById(R.id.weather_temp);
        this.pm25Text = (TextView) findViewById(R.id.pm_2_5);
        this.humidityText = (TextView) findViewById(R.id.humidity);
        this.tempText = (TextView) findViewById(R.id.rc_ac_temp_textview);
        this.tempText.setTypeface(createFromAsset);
        this.modeImage = (ImageView) findViewById(R.id.rc_ac_mode_imageview_v3);
        this.modeText = (TextView) findViewById(R.id.rc_ac_mode_textview_v3);
        ((LPTextView) findViewById(R.id.ac_command_power)).setOnClickListener(this);
        this.modelButton = (LPTextView) findViewById(R.id.ac_command_model);
        this.modelButton.setOnClickListener(this);
        ((LPImageView) findViewById(R.id.rc_ac_temp_up_v3)).setOnClickListener(this);
        ((LPImageView) findViewById(R.id.rc_ac_temp_down_v3)).setOnClickListener(this);
        // Made final so the weather listener below can change its visibility when the result
        // arrives.
        final TextView textView = (TextView) findViewById(R.id.pm_25_title);
        LocationHelper.getInstance().requestWeather(new LocationHelper.StatusListener() {
            @Override
            public final void onStatusChanged(Boolean success, int temperature, int humidity, int pm25) {
                // When success is false, the panel keeps its layout visibility.
                if (success.booleanValue()) {
                    ACRCActivityV52.this.weatherTempText.setText(ACRCActivityV52.this.getString(R.string.temprature_frame, Integer.valueOf(temperature)));
                    ACRCActivityV52.this.pm25Text.setText(String.valueOf(pm25));
                    // Example: pm25 = -1 still writes "-1" into pm25Text but hides both it and its
                    // title, while pm25 = 0 shows both.
                    textView.setVisibility(pm25 < 0 ? View.INVISIBLE : View.VISIBLE);
                    ACRCActivityV52.this.pm25Text.setVisibility(pm25 < 0 ? View.INVISIBLE : View.VISIBLE);
                    ACRCActivityV52.this.humidityText.setText(ACRCActivityV52.this.getString(R.string.humidity_frame, Integer.valueOf(humidity)));
                    // This is the only place the panel's visibility is changed, so once shown it
                    // stays shown.
                    ACRCActivityV52.this.weatherView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // While remoteDevice is null every click is ignored, including the weather panel, so the
        // weather app cannot be opened before the device loads.
        if (remoteDevice != null) {
            // The record reference is taken before the key is sent, and the view updates below
            // read its fields after sendKey returns.
            DisplaySettings displaySettings = (DisplaySettings) remoteDevice.getRecord();
            switch (view.getId()) {
                case R.id.ac_command_power:
                    remoteDevice.sendKey("power");
                    // Power refreshes only the degree view; the mode and temperature labels are
                    // left unchanged.
                    this.degreeView.setVisibility(displaySettings.enabled ? View.INVISIBLE : View.VISIBLE);
                    return;
                case R.id.ac_command_model:
                    // Mode refreshes the degree view and the mode icon and label, but not the
                    // temperature.
                    remoteDevice.sendKey("MODE");
                    this.degreeView.setVisibility(displaySettings.enabled ? View.INVISIBLE : View.VISIBLE);
                    this.modeImage.setImageResource(displaySettings.priority == 0 ? R.drawable.btn_mode_cold_black_v5 : R.drawable.btn_mode_hot_black_v5);
                    this.modeText.setText(displaySettings.priority == 0 ? R.string.cool_mode : R.string.hot_mode);
                    return;
                case R.id.weather_view:
                    openWeatherApp();
                    return;
                case R.id.rc_ac_temp_down_v3:
                    // Temperature down and up share the same refresh of the degree view and the
                    // level text.
                    remoteDevice.sendKey("tempDecSpecial");
                    this.degreeView.setVisibility(displaySettings.enabled ? View.INVISIBLE : View.VISIBLE);
                    this.tempText.setText("" + displaySettings.getLevel());
                    return;
                case R.id.rc_ac_temp_up_v3:
                    remoteDevice.sendKey("tempIncSpecial");
                    this.degreeView.setVisibility(displaySettings.enabled ? View.INVISIBLE : View.VISIBLE);
                    this.tempText.setText("" + displaySettings.getLevel());
                    return;
                // Views registered on this listener with any other id do nothing.
                default:
                    return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onStop() {
        // super.onStop runs first. Then the current remoteDevice, which can still be null if it
        // never loaded, is passed to the shared manager with false on every stop.
        super.onStop();
        DeviceModelManager.SingletonHolder.getInstance().updateDevice(remoteDevice, false);
    }
}
