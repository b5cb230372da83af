/*
 * IR remote screen for an air cleaner. initViews binds the power, fixed-function, extra and
 * weather views, builds the extra key popup and starts a weather request. When the callback from
 * createDatabaseCallback succeeds, the device's key names are split. Power is dropped. Each of
 * automatic, wind_speed and sleep either tags its button and routes it to onClick, or disables the
 * button when the device lacks that key. The rest are sorted onto the extra key pad, which enables
 * the extra button. onClick then sends the tagged key name, or opens the popup for an untagged
 * view.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseCallback;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPad;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPadPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AirCleanerIRActivity extends LightBaseIRRCActivityV3 implements View.OnClickListener {
    /**
     * Each fixed-function button ends up either tagged with its key name and wired to onClick, or
     * disabled, depending on whether the device lists that key.
     */
    TextView autoButton;
    TextView sleepButton;
    TextView windSpeedButton;
    TextView extraButton;
    /**
     * Holds the key names left after the removals below; those removals act directly on the list
     * that getKeyNames returned.
     */
    List<String> extraKeys;
    ExtraKeyPad extraKeyPad;
    protected ImageView bigImage;
    /**
     * Popup that owns the extra key pad; extraKeyPad is its content view cast to ExtraKeyPad.
     */
    private ExtraKeyPadPopup keyPadHelper;
    View weatherView;
    TextView weatherTempText;
    TextView pm25Text;
    TextView humidityText;
    private final String logTag = "WaterHeaterIRActivity";
    private List<String> keyList = new ArrayList<>();

    /**
     * Supplied to the base class through createDatabaseCallback; a failure leaves every button in
     * its layout state.
     */
    private DatabaseCallback dataListener = new DatabaseCallback() {
        @Override
        public final void onSuccess() {
            if (remoteDevice != null) {
                extraKeys = remoteDevice.getIrRemote().getKeyNames();
                Iterator<String> it = extraKeys.iterator();
                // Removes every "power" entry, because power has its own button.
                while (it.hasNext()) {
                    if (it.next().equals("power")) {
                        it.remove();
                    }
                }
                // remove(Object) drops only the first match, so a duplicated name such as a second
                // "automatic" would still reach the extra pad.
                if (extraKeys.contains("automatic")) {
                    autoButton.setTag("automatic");
                    autoButton.setOnClickListener(AirCleanerIRActivity.this);
                    extraKeys.remove("automatic");
                } else {
                    autoButton.setEnabled(false);
                }
                if (extraKeys.contains("wind_speed")) {
                    windSpeedButton.setTag("wind_speed");
                    windSpeedButton.setOnClickListener(AirCleanerIRActivity.this);
                    extraKeys.remove("wind_speed");
                } else {
                    windSpeedButton.setEnabled(false);
                }
                if (extraKeys.contains("sleep")) {
                    sleepButton.setTag("sleep");
                    sleepButton.setOnClickListener(AirCleanerIRActivity.this);
                    extraKeys.remove("sleep");
                } else {
                    sleepButton.setEnabled(false);
                }
                extraKeys.remove("power");
                // Example: with names [power, automatic, sleep, timer], power is removed,
                // automatic and sleep are tagged, wind_speed is disabled, and only [timer] goes to
                // the pad.
                if (extraKeys.size() > 0) {
                    // IRKeyOrderComparator alone decides the order of keys on the pad.
                    Collections.sort(extraKeys, new IRKeyOrderComparator());
                    extraKeyPad.setExtraKeys(extraKeys);
                    extraKeyPad.setOnKeyClickListener(new ExtraKeyPad.OnExtraKeyClickListener() {
                        @Override
                        public final void onKeyClick(String key) {
                            // Pad keys are sent by name exactly as getKeyNames supplied them.
                            remoteDevice.sendKey(key);
                        }
                    });
                    // Only this branch enables the extra button; with no keys left it keeps its
                    // layout state.
                    extraButton.setEnabled(true);
                }
            }
        }

        @Override
        public final void onFailure() {
        }
    };

    /**
     * Starts the launcher activity of the hard-coded package. When there is no launch intent
     * nothing happens, and no analytics event is sent.
     */
    private void launchWeather() {
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage("com.miui.weather2");
        if (launchIntentForPackage != null) {
            startActivity(launchIntentForPackage);
        }
    }

    /**
     * Nothing changes when success is false.
     */
    private void updateWeatherInfo(TextView textView, Boolean success, int temperature, int humidity, int pm25) {
        if (success.booleanValue()) {
            this.weatherTempText.setText(getString(R.string.temprature_frame, Integer.valueOf(temperature)));
            this.pm25Text.setText(String.valueOf(pm25));
            // A negative pm25 hides both the value and its title while keeping their layout space.
            textView.setVisibility(pm25 < 0 ? View.INVISIBLE : View.VISIBLE);
            this.pm25Text.setVisibility(pm25 < 0 ? View.INVISIBLE : View.VISIBLE);
            this.humidityText.setText(getString(R.string.humidity_frame, Integer.valueOf(humidity)));
            this.weatherView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Performs the same update as the instance method, with the activity passed in; it reads the
     * activity's package-private view fields directly.
     */
    static void updateWeatherInfo(AirCleanerIRActivity activity, TextView textView, Boolean success, int temperature, int humidity, int pm25) {
        if (success.booleanValue()) {
            activity.weatherTempText.setText(activity.getString(R.string.temprature_frame, Integer.valueOf(temperature)));
            activity.pm25Text.setText(String.valueOf(pm25));
            textView.setVisibility(pm25 < 0 ? View.INVISIBLE : View.VISIBLE);
            activity.pm25Text.setVisibility(pm25 < 0 ? View.INVISIBLE : View.VISIBLE);
            activity.humidityText.setText(activity.getString(R.string.humidity_frame, Integer.valueOf(humidity)));
            activity.weatherView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Performs the same key split as the database callback, registering this activity as the fixed
     * buttons' listener; nothing happens while remoteDevice is null.
     */
    private void setupExtraKeys() {
        if (remoteDevice != null) {
            this.extraKeys = remoteDevice.getIrRemote().getKeyNames();
            Iterator<String> it = this.extraKeys.iterator();
            while (it.hasNext()) {
                if (it.next().equals("power")) {
                    it.remove();
                }
            }
            if (this.extraKeys.contains("automatic")) {
                this.autoButton.setTag("automatic");
                this.autoButton.setOnClickListener(this);
                this.extraKeys.remove("automatic");
            } else {
                this.autoButton.setEnabled(false);
            }
            if (this.extraKeys.contains("wind_speed")) {
                this.windSpeedButton.setTag("wind_speed");
                this.windSpeedButton.setOnClickListener(this);
                this.extraKeys.remove("wind_speed");
            } else {
                this.windSpeedButton.setEnabled(false);
            }
            if (this.extraKeys.contains("sleep")) {
                this.sleepButton.setTag("sleep");
                this.sleepButton.setOnClickListener(this);
                this.extraKeys.remove("sleep");
            } else {
                this.sleepButton.setEnabled(false);
            }
            this.extraKeys.remove("power");
            if (this.extraKeys.size() > 0) {
                Collections.sort(this.extraKeys, new IRKeyOrderComparator());
                this.extraKeyPad.setExtraKeys(this.extraKeys);
                this.extraKeyPad.setOnKeyClickListener(new ExtraKeyPad.OnExtraKeyClickListener() {
                    @Override
                    public final void onKeyClick(String key) {
                        AirCleanerIRActivity.this.remoteDevice.sendKey(key);
                    }
                });
                this.extraButton.setEnabled(true);
            }
        }
    }

    /**
     * Launches the same package for the given activity, and does nothing when no launch intent
     * exists.
     */
    static void openWeatherApp(AirCleanerIRActivity activity) {
        Intent launchIntentForPackage = activity.getPackageManager().getLaunchIntentForPackage("com.miui.weather2");
        if (launchIntentForPackage != null) {
            activity.startActivity(launchIntentForPackage);
        }
    }

    private void openWeatherApp() {
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage("com.miui.weather2");
        if (launchIntentForPackage != null) {
            startActivity(launchIntentForPackage);
        }
    }

    @Override
    protected final DatabaseCallback createDatabaseCallback() {
        // The same callback instance is returned on every call.
        return this.dataListener;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_air_cleaner_v53;
    }

    @Override
    protected final void initViews() {
        super.initViews();
        // The weather views are bound before requestWeather is called, so they exist whenever its
        // listener reports.
        this.weatherView = findViewById(R.id.weather_view);
        this.weatherTempText = (TextView) findViewById(R.id.weather_temp);
        this.pm25Text = (TextView) findViewById(R.id.pm_2_5);
        this.humidityText = (TextView) findViewById(R.id.humidity);
        findViewById(R.id.power).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Any exception from sendKey is caught and printed, including a null remoteDevice
                // before the data has loaded.
                try {
                    AirCleanerIRActivity.this.remoteDevice.sendKey("power");
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
        this.bigImage = (ImageView) findViewById(R.id.big_image);
        // The product image is fixed and does not depend on the loaded device.
        this.bigImage.setImageResource(R.drawable.pic_aircleaner);
        this.autoButton = (TextView) findViewById(R.id.acl_command_auto);
        this.windSpeedButton = (TextView) findViewById(R.id.acl_command_wind_speed);
        this.sleepButton = (TextView) findViewById(R.id.acl_command_sleep);
        // Its enabled state is changed only by the key split, which enables it once extra keys
        // exist.
        this.extraButton = (TextView) findViewById(R.id.acl_command_extra);
        this.keyPadHelper = new ExtraKeyPadPopup(this);
        // The popup's content view must be an ExtraKeyPad, or this cast throws ClassCastException.
        this.extraKeyPad = (ExtraKeyPad) this.keyPadHelper.contentView;
        TextView textView = (TextView) findViewById(R.id.pm_25_title);
        // The listener receives both this activity and the PM2.5 title view.
        LocationHelper.getInstance().requestWeather(new AirCleanerStatusListener(this, textView));
        // Clicks on the weather panel are handled by AirCleanerClickListener bound to this
        // activity.
        this.weatherView.setOnClickListener(new AirCleanerClickListener(this));
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Tagged buttons send their key; the untagged extra button opens the key pad
        if (tag == null) {
            this.keyPadHelper.show(this);
        } else {
            // A tag must be a String to pass this cast; tags are set only on the key-split path,
            // which runs only when remoteDevice was non-null.
            this.remoteDevice.sendKey((String) tag);
        }
    }
}
