/*
 * Shows a light remote's keys on five text buttons and a popup pad. When the database callback
 * reports success, the key names are sorted and spread over the buttons, leaving out power, which
 * has its own button. Keys that do not fit go into the popup. Each button's tag holds the key name
 * it sends, and a null tag marks the button that opens the popup instead. initViews must run
 * before any key layout, because the layout indexes buttonViews and fills extraKeyPad.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseCallback;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPad;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPadPopup;
import com.xiaomi.mitv.phone.remotecontroller.utils.KeyLabelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BaseSimpleIRActivity extends LightBaseIRRCActivityV3 {
    private final String tag = BaseSimpleIRActivity.class.getSimpleName();
    View[] buttonViews;
    /**
     * Equals the number of buttons, so exactly this many keys fit without the "more" button.
     */
    private final int maxKeys = 5;
    private ExtraKeyPadPopup keyPadBinder;
    ExtraKeyPad extraKeyPad;
    /**
     * Holds the keys past the buttons. It is cleared and refilled on each layout and then handed
     * to extraKeyPad.
     */
    List<String> extraKeys = new ArrayList<>();
    List<String> keys;
    public ImageView bigImage;
    private DatabaseCallback dataListener = new DatabaseCallback() {

        @Override
        public void onSuccess() {
            // With no device, the buttons and pad keep their previous state.
            if (remoteDevice != null) {
                keys = remoteDevice.getIrRemote().getKeyNames();
                // power has its own button, remove it from the key list
                for (Iterator<String> it = keys.iterator(); it.hasNext();) {
                    if (it.next().equals("power")) {
                        it.remove();
                    }
                }
                // The comparator's order decides which keys get a button of their own and which go
                // to the popup.
                Collections.sort(keys, new IRKeyOrderComparator());
                // Clearing first keeps a repeated success from appending the same keys twice.
                extraKeys.clear();
                for (int i = 0; i < keys.size(); i++) {
                    String key = keys.get(i);
                    String keyName = KeyLabelUtils.translate(key);
                    // The first four keys always get their own button.
                    if (i < 4) {
                        TextView tv = (TextView) buttonViews[i];
                        tv.setText(keyName);
                        tv.setTag(key);
                        tv.setEnabled(true);
                    } else if (i == 4) {
                        TextView tv = (TextView) buttonViews[i];
                        if (keys.size() == maxKeys) {
                            tv.setText(keyName);
                            tv.setTag(key);
                        } else {
                            tv.setText(getString(R.string.extra_keys));
                            tv.setTag(null);
                            extraKeys.add(key);
                        }
                        tv.setEnabled(true);
                    } else {
                        extraKeys.add(key);
                    }
                }
                extraKeyPad.setExtraKeys(extraKeys);
                // A new listener is set on each layout, and it sends whatever key the pad reports.
                extraKeyPad.setOnKeyClickListener(new BaseSimpleExtraKeyListener(BaseSimpleIRActivity.this));
            }
        }

        @Override
        public void onFailure() {
        }
    };

    /**
     * Same layout as the success callback, run on demand from the device's current key names.
     */
    private void refreshKeys() {
        if (remoteDevice != null) {
            keys = remoteDevice.getIrRemote().getKeyNames();
            // power has its own button, remove it from the key list
            for (Iterator<String> it = keys.iterator(); it.hasNext();) {
                if (it.next().equals("power")) {
                    it.remove();
                }
            }
            Collections.sort(keys, new IRKeyOrderComparator());
            extraKeys.clear();
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String keyName = KeyLabelUtils.translate(key);
                if (i < 4) {
                    TextView tv = (TextView) buttonViews[i];
                    tv.setText(keyName);
                    tv.setTag(key);
                    tv.setEnabled(true);
                } else if (i == 4) {
                    TextView tv = (TextView) buttonViews[i];
                    if (keys.size() == maxKeys) {
                        tv.setText(keyName);
                        tv.setTag(key);
                    } else {
                        tv.setText(getString(R.string.extra_keys));
                        tv.setTag(null);
                        extraKeys.add(key);
                    }
                    tv.setEnabled(true);
                } else {
                    extraKeys.add(key);
                }
            }
            extraKeyPad.setExtraKeys(extraKeys);
            extraKeyPad.setOnKeyClickListener(new BaseSimpleExtraKeyListener(BaseSimpleIRActivity.this));
        }
    }

    @Override
    protected final DatabaseCallback createDatabaseCallback() {
        return dataListener;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_rc_light;
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.power).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure while sending power is only printed, so the tap has no other effect.
                try {
                    remoteDevice.sendKey("power");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bigImage = (ImageView) findViewById(R.id.big_image);
        // Exactly maxKeys buttons, indexed by key position in the layout loop.
        buttonViews = new View[5];
        buttonViews[0] = findViewById(R.id.btn_1);
        buttonViews[1] = findViewById(R.id.btn_2);
        buttonViews[2] = findViewById(R.id.btn_3);
        buttonViews[3] = findViewById(R.id.btn_4);
        buttonViews[4] = findViewById(R.id.btn_5);
        keyPadBinder = new ExtraKeyPadPopup(this);
        // The pad is the popup's content view, so keys set on it appear in the popup.
        extraKeyPad = (ExtraKeyPad) keyPadBinder.contentView;
    }

    public void onClick(View v) {
        // A null tag is the "more" button, so the popup opens. Any other tag is the key name to
        // send.
        if (v.getTag() == null) {
            keyPadBinder.show(BaseSimpleIRActivity.this);
        } else {
            String key = (String) v.getTag();
            remoteDevice.sendKey(key);
        }
    }
}
