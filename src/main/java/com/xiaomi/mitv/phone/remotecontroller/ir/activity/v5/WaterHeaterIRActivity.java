/*
 * Drives a water heater IR remote screen. initViews looks up the buttons, gives power its own
 * sender and builds the popup that holds the extra key pad. When the IR data finishes loading, the
 * database callback reads the remote's key names. It tags the mode and temperature buttons with
 * their key names and routes them to this activity's onClick, or disables any button whose key is
 * missing. It then sorts the remaining keys onto the extra key pad. onClick sends a tagged view's
 * key, or shows the popup when a view has no tag.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseCallback;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPad;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPadPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WaterHeaterIRActivity extends LightBaseIRRCActivityV3 implements View.OnClickListener {

    TextView modeButton;

    LPImageView heatUpButton;

    LPImageView heatDownButton;

    TextView extraButton;

    /**
     * Popup that hosts the extra key pad; onClick shows it for any clicked view without a tag.
     */
    private ExtraKeyPadPopup helper;

    /**
     * The popup's content view, cast; it receives the leftover keys once loading succeeds.
     */
    ExtraKeyPad keyPad;

    /**
     * Key names left after power and the three fixed keys are taken out; reassigned on each
     * successful load.
     */
    List<String> keys;

    protected ImageView bigImage;

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_water_heater_v53;
    }

    @Override
    protected final DatabaseCallback createDatabaseCallback() {
        // Supplies the listener defined below, whose onSuccess does the key binding once IR data
        // is available.
        return listener;
    }

    private final String TAG = "WaterHeaterIRActivity";

    private List<String> pendingKeys = new ArrayList<String>();

    private DatabaseCallback listener = new DatabaseCallback() {
        // Runs when the IR data is loaded. With no remote device nothing is bound, so the fixed
        // buttons get no click listener.
        @Override
        public final void onSuccess() {
            WaterHeaterIRActivity activity = WaterHeaterIRActivity.this;
            if (WaterHeaterIRActivity.this.remoteDevice != null) {
                // The removals below change the list object that getKeyNames returned.
                keys = WaterHeaterIRActivity.this.remoteDevice.getIrRemote().getKeyNames();
                // Removing through the iterator avoids a ConcurrentModificationException and drops
                // every occurrence of "power", since power has its own listener.
                for (Iterator<String> it = keys.iterator(); it.hasNext();) {
                    String btn = it.next();
                    if (btn.equals("power")) {
                        it.remove();
                    }
                }
                // Each fixed key is tagged with its name so the shared onClick can send it, then
                // removed so it is not also shown on the pad; for example, [mode, temperature_up,
                // timer] binds mode and heat up, disables heat down and leaves [timer].
                if (keys.contains("mode")) {
                    modeButton.setTag("mode");
                    modeButton.setOnClickListener(activity);
                    keys.remove("mode");
                } else {
                    modeButton.setEnabled(false);
                }
                if (keys.contains("temperature_down")) {
                    heatDownButton.setTag("temperature_down");
                    heatDownButton.setOnClickListener(activity);
                    keys.remove("temperature_down");
                } else {
                    heatDownButton.setEnabled(false);
                }
                if (keys.contains("temperature_up")) {
                    heatUpButton.setTag("temperature_up");
                    heatUpButton.setOnClickListener(activity);
                    keys.remove("temperature_up");
                } else {
                    heatUpButton.setEnabled(false);
                }
                keys.remove("power");
                // The pad is filled and the extra button enabled only when keys remain; with none
                // left, the extra button keeps its earlier state.
                if (keys.size() > 0) {
                    // Sorted before being handed to the pad, so the pad shows keys in
                    // IRKeyOrderComparator order.
                    Collections.sort(keys, new IRKeyOrderComparator());
                    activity.keyPad.setExtraKeys(activity.keys);
                    keyPad.setOnKeyClickListener(new ExtraKeyPad.OnExtraKeyClickListener() {
                        @Override
                        public final void onKeyClick(String key) {
                            WaterHeaterIRActivity.this.remoteDevice.sendKey(key);
                        }
                    });
                    extraButton.setEnabled(true);
                }
            }
        }

        @Override
        public final void onFailure() {
        }
    };

    @Override
    protected final void initViews() {
        super.initViews();

        // Any exception from sending is only printed, so the tap does nothing. This includes a
        // null remote device before the data loads.
        findViewById(R.id.power).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    remoteDevice.sendKey("power");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The header image is always the heater drawable, whatever keys the remote has.
        bigImage = (ImageView) this.findViewById(R.id.big_image);

        bigImage.setImageResource(R.drawable.pic_heater);

        modeButton = (TextView) findViewById(R.id.wh_command_mode);

        heatUpButton = (LPImageView) findViewById(R.id.wh_command_heat_up);

        heatDownButton = (LPImageView) findViewById(R.id.wh_command_heat_down);

        extraButton = (TextView) findViewById(R.id.wh_command_extra);

        helper = new ExtraKeyPadPopup(this);
        // onSuccess fills keyPad, so these lookups must run before the load completes, or the
        // binding hits null views.
        keyPad = (ExtraKeyPad) helper.contentView;
    }

    @Override
    public void onClick(View view) {
        // Only views tagged during key binding carry a key name.
        Object tag = view.getTag();
        // Views without a key tag open the extra key pad
        if (tag == null) {
            helper.show(this);
        } else {
            // Every tag set in this class is a key-name String, so the cast holds for them.
            String key = (String) tag;
            // Tagged views only exist after a load in which remoteDevice was non-null.
            remoteDevice.sendKey(key);
        }
    }

    /**
     * Repeats the binding done in onSuccess, with this activity as the fixed buttons' listener.
     */
    private void setupKeys() {
        if (remoteDevice != null) {
            keys = remoteDevice.getIrRemote().getKeyNames();
            for (Iterator<String> it = keys.iterator(); it.hasNext();) {
                String btn = it.next();
                if (btn.equals("power")) {
                    it.remove();
                }
            }
            if (keys.contains("mode")) {
                modeButton.setTag("mode");
                modeButton.setOnClickListener(this);
                keys.remove("mode");
            } else {
                modeButton.setEnabled(false);
            }
            if (keys.contains("temperature_down")) {
                heatDownButton.setTag("temperature_down");
                heatDownButton.setOnClickListener(this);
                keys.remove("temperature_down");
            } else {
                heatDownButton.setEnabled(false);
            }
            if (keys.contains("temperature_up")) {
                heatUpButton.setTag("temperature_up");
                heatUpButton.setOnClickListener(this);
                keys.remove("temperature_up");
            } else {
                heatUpButton.setEnabled(false);
            }
            keys.remove("power");
            if (keys.size() > 0) {
                Collections.sort(keys, new IRKeyOrderComparator());
                keyPad.setExtraKeys(keys);
                keyPad.setOnKeyClickListener(new ExtraKeyPad.OnExtraKeyClickListener() {
                    @Override
                    public final void onKeyClick(String key) {
                        WaterHeaterIRActivity.this.remoteDevice.sendKey(key);
                    }
                });
                extraButton.setEnabled(true);
            }
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * entry; then nothing starts.
     */
    private void openWeatherApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.miui.weather2");
        if (intent != null) {
            startActivity(intent);
        }
    }
}
