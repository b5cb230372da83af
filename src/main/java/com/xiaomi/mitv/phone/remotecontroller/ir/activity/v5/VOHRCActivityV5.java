/*
 * Builds a remote screen made of a d-pad, a power toggle, volume buttons and up to five spare
 * buttons. In initViews, spare buttons are filled from the matched record's IR key names, after
 * removing keys that already have fixed controls. The names are ordered by KeyOrderComparator.
 * When there are more keys than spare buttons, the last spare button opens an ExtraKeyPadPopup
 * holding the rest. The database callbacks are empty, so the spare buttons are laid out once, from
 * whatever remoteDevice holds when initViews runs.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseCallback;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPad;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPadPopup;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRDPadV5;
import com.xiaomi.mitv.phone.remotecontroller.utils.KeyLabelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class VOHRCActivityV5 extends LightBaseIRRCActivityV3 {
    private static final String TAG = "VOHRCActivityV5";
    /**
     * Tracked locally, with no device feedback: set true in initViews and flipped on every power
     * tap.
     */
    boolean powerOn;
    /**
     * Both callbacks do nothing, so database results never rebuild the spare buttons.
     */
    private DatabaseCallback dataListener = new DatabaseCallback() {
        @Override
        public final void onSuccess() {
        }

        @Override
        public final void onFailure() {
        }
    };
    /**
     * Keys that did not fit on a spare button; filled in initViews and handed to the popup.
     */
    List<String> extraKeys;
    private List<String> keyNames;
    private List<TextView> keyButtons;

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_rc_voh_ir_v5;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected final DatabaseCallback createDatabaseCallback() {
        return this.dataListener;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected final void initViews() {
        super.initViews();
        this.extraKeys = new ArrayList();
        IRDPadV5 irdPad = (IRDPadV5) findViewById(R.id.ir_dpad_v5);
        irdPad.setOrientationImageViews(new int[] {R.drawable.btn_ir_dpad_up_v5,
                R.drawable.btn_ir_dpad_right_v5, R.drawable.btn_ir_dpad_down_v5,
                R.drawable.btn_ir_dpad_left_v5});
        irdPad.setIRDpadListener(new IRDPadV5.OnDpadKeyListener() {
            @Override
            public void onDpadKey(int direction) {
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
        // First tap: powerOn is true, so it sends off (or power if off is unsupported), shows
        // close, and flips powerOn to false. The next tap sends on or power and shows open again.
        this.powerOn = true;
        final TextView powerBtn = (TextView) findViewById(R.id.btn_power);
        powerBtn.setText(R.string.open);
        powerBtn.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (powerOn) {
                    if (remoteDevice.supportsKey("off")) {
                        remoteDevice.sendKey("off");
                    } else {
                        remoteDevice.sendKey("power");
                    }
                    powerBtn.setText(R.string.close);
                } else {
                    if (remoteDevice.supportsKey("on")) {
                        remoteDevice.sendKey("on");
                    } else {
                        remoteDevice.sendKey("power");
                    }
                    powerBtn.setText(R.string.open);
                }
                powerOn = !powerOn;
            }
        });
        ((TextView) findViewById(R.id.btn_volume_down)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remoteDevice.sendKey("vol-");

            }
        });
        ((TextView) findViewById(R.id.btn_volume_up)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                remoteDevice.sendKey("vol+");
            }
        });
        // Without a device, the whole spare-button section is skipped and those buttons keep their
        // layout state.
        if (this.remoteDevice != null && this.remoteDevice.device != null) {
            this.keyNames = ((MatchRecord) this.remoteDevice.device).getIrCache().getKeyNames();
            StringBuilder sb = new StringBuilder();
            sb.append("All key name = ");
            sb.append(this.keyNames.toString());
            // Drops keys that already have fixed controls so they do not take spare buttons; each
            // remove drops only the first match and does nothing if the name is absent.
            this.keyNames.remove("vol+");
            this.keyNames.remove("vol-");
            this.keyNames.remove("power");
            this.keyNames.remove("up");
            this.keyNames.remove("down");
            this.keyNames.remove("left");
            this.keyNames.remove("right");
            this.keyNames.remove("ok");
            // Fill order is btn_1, btn_2, then menu and back only when the device lacks those
            // keys, then btn_3, giving three to five buttons.
            this.keyButtons = new ArrayList();
            this.keyButtons.add(findViewById(R.id.btn_1));
            this.keyButtons.add(findViewById(R.id.btn_2));
            TextView menuBtn = (TextView) findViewById(R.id.btn_menu);
            // A device menu key is wired to the menu button and dropped from keyNames, so it is
            // not placed a second time.
            if (this.keyNames.contains("menu")) {
                menuBtn.setEnabled(true);
                menuBtn.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        remoteDevice.sendKey("menu");
                    }
                });
                this.keyNames.remove("menu");
            } else {
                this.keyButtons.add(menuBtn);
            }
            TextView backBtn = (TextView) findViewById(R.id.btn_back);
            if (this.keyNames.contains("back")) {
                backBtn.setEnabled(true);
                backBtn.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        remoteDevice.sendKey("back");
                    }
                });
                this.keyNames.remove("back");
            } else {
                this.keyButtons.add(backBtn);
            }
            this.keyButtons.add(findViewById(R.id.btn_3));
            // Listed keys come first, in keyOrder order; unlisted keys tie, and the stable sort
            // keeps their cache order. For example, [mute, ch_x, input] becomes [input, mute,
            // ch_x].
            Collections.sort(this.keyNames, new KeyOrderComparator());
            // Stops at whichever list is shorter. With 5 buttons and 7 keys, buttons 0–3 get keys
            // 0–3 and button 4 holds keys 4–6 as extras; with 5 keys, each button gets one key.
            for (int i = 0; i < this.keyButtons.size() && i < this.keyNames.size(); i++) {
                // when keys outnumber the free buttons, the last button opens a pad with the rest
                if (this.keyNames.size() > this.keyButtons.size() && i == this.keyButtons.size() - 1) {
                    TextView btn = this.keyButtons.get(i);
                    this.extraKeys.addAll(this.keyNames.subList(i, this.keyNames.size()));
                    btn.setText(R.string.extra_keys);
                    btn.setEnabled(true);
                    btn.setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View view) {
                            showExtraKeyPad();
                        }

                    });
                } else {
                    // Captured per iteration, so each button sends its own raw key name while
                    // showing the translated label.
                    final String keyName = this.keyNames.get(i);
                    TextView btn = this.keyButtons.get(i);
                    btn.setText(KeyLabelUtils.translate(keyName));
                    btn.setEnabled(true);
                    btn.setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View view) {
                            remoteDevice.sendKey(keyName);
                        }

                    });
                }
            }
        }
    }

    /**
     * Ranks key names by their position in keyOrder (0–4); any other name ranks 10000. The
     * differences stay within ±10000, so the subtraction cannot overflow.
     */
    private final class KeyOrderComparator implements Comparator<String> {

        String[] keyOrder;
        HashMap<String, Integer> keyIndex;

        KeyOrderComparator() {
            keyOrder = new String[]{"zoom_down", "zoom_up", "input", "mute", "video"};
            keyIndex = new HashMap<>();
            for (int i = 0; i < keyOrder.length; i++) {
                keyIndex.put(keyOrder[i], i);
            }
        }

        private int compareKeys(String key1, String key2) {
            int index1 = 10000;
            int index2 = 10000;
            if (keyIndex.containsKey(key1)) {
                index1 = keyIndex.get(key1);
            }
            if (keyIndex.containsKey(key2)) {
                index2 = keyIndex.get(key2);
            }
            return index1 - index2;
        }

        @Override
        public int compare(String o1, String o2) {
            int index1 = 10000;
            int index2 = 10000;
            if (keyIndex.containsKey(o1)) {
                index1 = keyIndex.get(o1);
            }
            if (keyIndex.containsKey(o2)) {
                index2 = keyIndex.get(o2);
            }
            return index1 - index2;
        }
    }

    /**
     * Creates a new popup on each tap, loads it with extraKeys, and sends key clicks to a
     * VOHRCKeyRelay built on this activity.
     */
    void showExtraKeyPad() {
        ExtraKeyPadPopup keyPadPopup = new ExtraKeyPadPopup(getBaseContext());
        ((ExtraKeyPad)keyPadPopup.contentView).setExtraKeys(this.extraKeys);
        ((ExtraKeyPad)keyPadPopup.contentView).setOnKeyClickListener(new VOHRCKeyRelay(this));
        keyPadPopup.show(this);
    }

}
