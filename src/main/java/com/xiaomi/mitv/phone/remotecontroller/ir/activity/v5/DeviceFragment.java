package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.BaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPad;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPadPopup;
import com.xiaomi.mitv.phone.remotecontroller.utils.KeyLabelUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The set-top box page of the combined TV and box screen: the box's keys, each sending its IR key through the
 * page's remote; a long press on "more" opens the box's other keys on the extra key pad.
 */
public final class DeviceFragment extends RemoteControlFragment {
    private static final int[] BUTTON_IDS = {R.id.stb_power, R.id.stb_mute, R.id.stb_vol_up, R.id.stb_vol_down,
            R.id.stb_ch_up, R.id.stb_ch_down, R.id.stb_up, R.id.stb_down, R.id.stb_left, R.id.stb_right, R.id.stb_ok,
            R.id.stb_menu, R.id.stb_back, R.id.stb_home};
    private static final String[] KEYS = {"power", "mute", "vol+", "vol-", "ch+", "ch-", "up", "down", "left", "right",
            "ok", "menu", "back", "home"};
    private ExtraKeyPadPopup extraKeysPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_stb_device, container, false);
        fragmentName = "stb";
        remoteModel = ((CombinedTvStbActivity) getActivity()).stbDevice;
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            TextView button = (TextView) root.findViewById(BUTTON_IDS[i]);
            String label = KeyLabelUtils.translate(KEYS[i]);
            button.setText(label != null ? label : KEYS[i]);
            final int id = BUTTON_IDS[i];
            button.setOnClickListener(v -> pressButton(id));
        }
        root.findViewById(R.id.stb_more).setOnLongClickListener(DeviceFragmentLongClickRelay.create(this));
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (remoteModel != null) {
            for (int i = 0; i < BUTTON_IDS.length; i++) {
                updateButton(new BaseIRRCActivityV3.ButtonBinding(BUTTON_IDS[i], KEYS[i]));
            }
        }
    }

    /** The phone's volume keys, when the setting allows, send the box's vol+ and vol- (as the TV page does). */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        String key = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? "vol+" : keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? "vol-" : null;
        if (key == null || getContext() == null || !NetworkUtils2.isVolumeEnabled(getContext())) {
            return false;
        }
        if (event.getRepeatCount() % 4 == 0) {
            notifyKeyPressed(key);
        }
        return true;
    }

    final void sendKey(String key) {
        notifyKeyPressed(key);
    }

    /** Opens the box's keys that have no button of their own. */
    static boolean onDeviceLongClick(DeviceFragment owner) {
        if (owner.remoteModel == null || owner.remoteModel.getIrRemote() == null) {
            return false;
        }
        List<String> extraKeys = new ArrayList<>();
        for (String key : owner.remoteModel.getIrRemote().getKeyNames()) {
            boolean onPage = false;
            for (String pageKey : KEYS) {
                onPage |= pageKey.equals(key);
            }
            if (!onPage) {
                extraKeys.add(key);
            }
        }
        if (owner.extraKeysPopup == null) {
            owner.extraKeysPopup = new ExtraKeyPadPopup(owner.getActivity());
        }
        ExtraKeyPad pad = (ExtraKeyPad) owner.extraKeysPopup.contentView;
        pad.setExtraKeys(extraKeys);
        pad.setOnKeyClickListener(new DeviceFragmentKeyRelay(owner));
        owner.extraKeysPopup.show(owner.getActivity());
        return true;
    }
}
