package com.xiaomi.mitv.phone.remotecontroller.milink;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseTrackingFragment;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.GamePadMilinkActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiboxBaseRCActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The main activity's TV tab: the connected TV's name, the TVs found on the LAN (the pad popup),
 * and the way into the Wi-Fi remote and the game pad.
 */
public class MilinkControlPanel extends BaseTrackingFragment implements AirkanManager.DeviceCallback {
    private static final long RECONNECT_DELAY = 30000L;

    public Helper helper;
    private TextView statusView;
    private PopupWindow padPopup;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Holds the panel's pending status and reconnect work; pause() drops it when the tab is left. */
    public final class Helper {
        public void pause() {
            handler.removeCallbacksAndMessages(null);
            AirkanManager.getInstance().removeDeviceCallback(MilinkControlPanel.this);
        }

        void resume() {
            AirkanManager.getInstance().addDeviceCallback(MilinkControlPanel.this);
            ParcelDeviceData device = AirkanManager.getInstance().getConnectedDevice();
            onDeviceChanged(device != null ? device.deviceId : null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.milink_control_panel, container, false);
        statusView = (TextView) view.findViewById(R.id.milink_status);
        view.findViewById(R.id.milink_pad).setOnClickListener(PadClickForwarder.create(this));
        view.findViewById(R.id.milink_gamepad).setOnClickListener(GamePadClickForwarder.create(this));
        helper = new Helper();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        onSelected(true);
    }

    @Override
    public void onPause() {
        if (helper != null) {
            helper.pause();
        }
        super.onPause();
    }

    /** The tab is shown again: the status follows the connected TV from now on. */
    public void onSelected(boolean first) {
        if (helper != null) {
            helper.resume();
        }
    }

    @Override
    public void onDeviceChanged(String connectedDeviceId) {
        handler.post(ConnectionStatusRunnable.create(this, connectedDeviceId));
        handler.removeCallbacks(reconnectRunnable);
        if (connectedDeviceId == null) {
            handler.postDelayed(reconnectRunnable, RECONNECT_DELAY);
        }
    }

    private final Runnable reconnectRunnable = ReconnectRunnable.create(this);

    static void showConnectionStatus(MilinkControlPanel panel, String tvName) {
        if (panel.statusView != null) {
            panel.statusView.setText(tvName);
        }
    }

    /** Without a connected TV, connects again to the first TV found. */
    static void reconnect(MilinkControlPanel panel) {
        AirkanManager manager = AirkanManager.getInstance();
        if (!manager.isConnected() && manager.airkanClient != null) {
            List<ParcelDeviceData> devices = manager.airkanClient.getScannedDevices();
            if (devices != null && !devices.isEmpty() && devices.get(0) != null) {
                manager.setDeviceSelected(devices.get(0).token, true);
            }
        }
    }

    /** Shows the TVs found; tapping one opens its Wi-Fi remote. */
    static void onPadClick(final MilinkControlPanel panel) {
        if (panel.padPopup != null || panel.getActivity() == null) {
            return;
        }
        AirkanManager manager = AirkanManager.getInstance();
        final List<ParcelDeviceData> devices = manager.airkanClient != null
                ? manager.airkanClient.getScannedDevices() : new ArrayList<ParcelDeviceData>();
        List<String> names = new ArrayList<String>();
        for (ParcelDeviceData device : devices) {
            names.add(device.deviceId);
        }
        View content = View.inflate(panel.getActivity(), R.layout.milink_dev_list_popup, null);
        ListView list = (ListView) content.findViewById(R.id.dev_list);
        list.setAdapter(new ArrayAdapter<String>(panel.getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                panel.openActivity(MiWifiRCActivity.class, devices.get(position - ((ListView) parent).getHeaderViewsCount()).token);
                panel.stop();
            }
        });
        content.findViewById(R.id.btn_close).setOnClickListener(PadStopClickListener.create(panel));
        panel.padPopup = new PopupWindow(content, -1, -2, true);
        panel.padPopup.setOnDismissListener(PadDismissListener.create(panel));
        panel.padPopup.showAtLocation(panel.getView(), Gravity.BOTTOM, 0, 0);
    }

    /** Opens the game pad on the connected TV. */
    static void onGamePadClick(MilinkControlPanel panel) {
        panel.openActivity(GamePadMilinkActivityV2.class, AirkanManager.getInstance().getConnectedDeviceId());
    }

    static void onPadDismiss(MilinkControlPanel panel) {
        panel.padPopup = null;
    }

    void stop() {
        if (padPopup != null) {
            padPopup.dismiss();
        }
    }

    private void openActivity(Class<?> cls, String mac) {
        if (getActivity() == null || mac == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra(MiboxBaseRCActivity.EXTRA_MAC, mac);
        startActivity(intent);
    }
}
