/*
 * Drives a fan remote screen with one power button and five key slots. The slots are filled from
 * the device's key list once the database load succeeds. initViews must run before that callback,
 * because onSuccess writes into numberButtons and extraKeyPad, which initViews creates. onSuccess
 * drops "power", sorts the rest with IRKeyOrderComparator and fills the slots. Keys that do not
 * fit go to an ExtraKeyPadPopup. onClick then sends a slot's tagged key, or opens the popup for a
 * slot with no tag.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseCallback;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPad;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPadPopup;
import com.xiaomi.mitv.phone.remotecontroller.utils.KeyLabelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class FanRCActivityV5 extends LightBaseIRRCActivityV3 {

    private final String TAG = "FanRCActivity";

    /**
     * Slots 0 to 3 always hold one key each. Slot 4 holds the fifth key or an "extra keys" button.
     */
    private final int visibleKeyCount = 5; // 4 number keys + 1 extra key
    /**
     * Starts true and flips on every power press, whether or not the send reached the fan.
     */
    private boolean powerOn = true;
    private View powerButton;
    private View[] numberButtons;
    private ExtraKeyPadPopup extraKeyDialog;
    private ExtraKeyPad extraKeyPad;
    private List<String> allKeyNames;
    private List<String> extraKeys = new ArrayList<>();
    @Override
    protected final int getLayoutId() {
        return R.layout.activity_rc_fan_v5;
    }

    @Override
    protected final void initViews() {
        super.initViews();

        powerButton = findViewById(R.id.power);
        powerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: the first press sends "power" and sets powerOn to false. The second
                // press wants "off", but falls back to "power" when the device does not support
                // "off".
                String powerKey = powerOn ? "power" : "off";
                String remoteKey = (!powerOn && !remoteDevice.supportsKey("off")) ? "power" : powerKey;
                remoteDevice.sendKey(remoteKey);
                powerOn = !powerOn;
            }
        });

        // Five entries to match visibleKeyCount, since onSuccess indexes up to visibleKeyCount -
        // 1.
        numberButtons = new View[5];
        numberButtons[0] = findViewById(R.id.btn_1);
        numberButtons[1] = findViewById(R.id.btn_2);
        numberButtons[2] = findViewById(R.id.btn_3);
        numberButtons[3] = findViewById(R.id.btn_4);
        numberButtons[4] = findViewById(R.id.btn_5);

        extraKeyDialog = new ExtraKeyPadPopup(this);
        // The popup's contentView is cast to ExtraKeyPad, and onSuccess later loads the overflow
        // keys into it.
        extraKeyPad = (ExtraKeyPad) extraKeyDialog.contentView;
    }

    private DatabaseCallback dbCallback = new DatabaseCallback() {

        @Override
        public void onSuccess() {
            MatchRecord matchRecord = (MatchRecord) remoteDevice.device;
            allKeyNames = matchRecord.getIrCache().getKeyNames();

            // Removal goes through the iterator so that deleting from the list during the walk is
            // allowed. Every "power" entry is dropped, because the dedicated power button already
            // sends it.
            Iterator<String> it = allKeyNames.iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (key.equals("power")) {
                    it.remove();
                }
            }

            Log.e(TAG, "mDBOperationCallback: mAllKeyNames size=" + allKeyNames.size());

            Collections.sort(allKeyNames, new IRKeyOrderComparator());

            // The list is cleared first so that running onSuccess again does not add the overflow
            // keys twice.
            extraKeys.clear();
            for (int i = 0; i < allKeyNames.size(); i++) {
                String keyName = allKeyNames.get(i);
                String keyLabel = KeyLabelUtils.translate(keyName);

                // Example with 7 keys: indexes 0 to 3 fill slots 0 to 3. Index 4 turns slot 4 into
                // the "extra keys" button and joins the popup, and indexes 5 and 6 join it too,
                // for 3 popup keys. With exactly 5 keys, slot 4 shows the fifth key and the popup
                // stays empty. With 3 keys, slots 3 and 4 are left as they were.
                if (i < (visibleKeyCount - 1)) {
                    TextView numberButton = (TextView) numberButtons[i];
                    numberButton.setText(keyLabel);
                    numberButton.setTag(keyName);
                    numberButton.setEnabled(true);
                } else if (i == (visibleKeyCount - 1)) {
                    TextView numberButton = (TextView) numberButtons[i];
                    if (allKeyNames.size() == visibleKeyCount) {
                        numberButton.setText(keyLabel);
                        numberButton.setTag(keyName);
                    } else {
                        numberButton.setText(getString(R.string.extra_keys));
                        // A null tag is what makes onClick open the popup instead of sending a
                        // key.
                        numberButton.setTag(null);
                        extraKeys.add(keyName);
                    }
                    numberButton.setEnabled(true);
                } else {
                    extraKeys.add(keyName);
                }
            }

            extraKeyPad.setExtraKeys(extraKeys);
            extraKeyPad.setOnKeyClickListener(new ExtraKeyPad.OnExtraKeyClickListener() {

                @Override
                public void onKeyClick(String key) {
                    remoteDevice.sendKey(key);
                }
            });
        }

        @Override
        public void onFailure() {
        }
    };

    @Override
    protected final DatabaseCallback createDatabaseCallback() {
        return dbCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first and only leaves the screen when no popup is showing.
        if (extraKeyDialog.isShowing()) {
            extraKeyDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    // Buttons without a tag open the extra key popup
    public void onClick(View v) {
        // A slot's tag holds the raw key name set in onSuccess, and that is what gets sent, not
        // the translated label.
        Object keyName = v.getTag();
        if (keyName == null) {
            extraKeyDialog.show(this);
        } else {
            remoteDevice.sendKey((String) keyName);
        }
    }
}
