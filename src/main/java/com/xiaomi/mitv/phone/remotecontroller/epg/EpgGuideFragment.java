/*
 * Hosts the program guide and wires its actions to the currently selected set-top box. The
 * constructor installs a single StbActionHandler on RemoteManager. Its key, channel-number and
 * remote callbacks read DeviceModelManager's current device and fall back to checkStbAndShow when
 * none is chosen, which opens either lineup selection or the host activity's device panel. The
 * fragment also listens for device changes and pushes box state to ChannelManager. Voice input
 * runs the other way: the view lifecycle attaches voiceListener to VoiceController, and its
 * callbacks signal mic-off to RemoteManager and post toasts and query results through a handler.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import co.ralderia.sensy.infrared.RemoteManager;
import co.ralderia.sensy.infrared.wifi.WifiRemoteHost;
import co.ralderia.sensy.view.EPGGuideFragment;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.ai.SpeechResult;
import com.xiaomi.mitv.phone.assistant.request.TVRequest;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.LineupSelectActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.ControlKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.StbBindDialogs;
import com.xiaomi.mitv.phone.remotecontroller.voice.VoiceController;
import com.xiaomi.mitv.social.ResultCallback;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class EpgGuideFragment extends EPGGuideFragment implements DeviceModelManager.DeviceListener {
    private static String TAG = "EPGGuideFragment";

    /**
     * The handler goes through RemoteManager's static setter and the fragment registers with the
     * device model singleton here, so both take effect as soon as the fragment is constructed,
     * before any view exists. The handler's methods call back into this fragment's getContext,
     * getActivity and private helpers.
     */
    public EpgGuideFragment() {
        RemoteManager.setStbActionHandler(new RemoteManager.StbActionHandler() {
            @Override
            public void sendKey(String keyCode) {
                // Empty or null key codes are logged and dropped before any device lookup.
                if (TextUtils.isEmpty(keyCode)) {
                    Log.e("StbActionKey", "Send key is empty");
                    return;
                }

                RemoteDevice currentDevice = DeviceModelManager.SingletonHolder.getInstance()
                        .currentDevice;
                // With no current device the user is routed to device setup; a device of kind 101
                // falls through with no action, and every other kind must pass the validity check
                // first.
                if (currentDevice == null) {
                    checkStbAndShow();
                } else if (currentDevice.getKind() != 101) {
                    RemoteDevice device = DeviceModelManager.SingletonHolder.getInstance()
                            .currentDevice;
                    boolean valid = DeviceModelManager.SingletonHolder.getInstance()
                            .isCurrentDeviceValid();
                    if (!valid) {
                        StbBindDialogs.showBindStbDialog(getContext());
                    } else {
                        // Guide key codes are translated through ControlKey.SENSY_KEYS; a code
                        // with no mapping, or one that maps to an empty string, is not sent.
                        String rmcKey = ControlKey.SENSY_KEYS.get(keyCode);
                        if (!TextUtils.isEmpty(rmcKey)) {
                            device.sendKey(rmcKey);
                        }
                    }
                }
            }

            @Override
            public void sendLCN(String lcn) {
                if (TextUtils.isEmpty(lcn)) {
                    Log.e("", "Send channel number is empty");
                    return;
                }

                RemoteDevice currentDevice = DeviceModelManager.SingletonHolder.getInstance()
                        .currentDevice;
                // Same routing as sendKey: no device leads to setup, kind 101 does nothing, and an
                // invalid device gets the bind dialog instead of the number.
                if (currentDevice == null) {
                    checkStbAndShow();
                } else if (currentDevice.getKind() != 101) {
                    boolean valid = DeviceModelManager.SingletonHolder.getInstance()
                            .isCurrentDeviceValid();
                    if (!valid) {
                        StbBindDialogs.showBindStbDialog(getContext());
                    } else {
                        // The second argument tags the send with the channel, e.g. lcn "105" gives
                        // sendNumber("105", "channel_105").
                        DeviceModelManager.SingletonHolder.getInstance().sendNumber(
                                lcn, "channel_" + lcn);
                    }
                }
            }

            @Override
            public void onStbSwitchClicked() {
                checkStbAndShow();
            }

            @Override
            public void onVoiceButtonClicked() {
                // Acts only while attached to an activity; the mic-on notification here pairs with
                // the notifyMicOff calls in voiceListener's onError, onQueryResult and
                // onSpeechResult.
                if (getActivity() != null) {
                    String voiceInitString = getActivity().getString(R.string.voice_control_say_something);
                    Toast.makeText(getActivity().getBaseContext(), voiceInitString, Toast.LENGTH_SHORT).show();
                    VoiceController.getInstance().startListening();
                    RemoteManager.notifyMicOn();
                }
            }

            @Override
            public void onRemoteButtonClicked() {
                RemoteDevice currentDevice = DeviceModelManager.SingletonHolder.getInstance()
                        .currentDevice;
                // Without a current device this falls back to setup; otherwise the current
                // device's control screen is launched from the host activity.
                if (currentDevice == null) {
                    checkStbAndShow();
                } else {
                    DeviceModelManager.launchCurrentDevice(getActivity(), currentDevice, false);
                }
            }

            @Override
            public void onStbNotFound() {
                checkStbAndShow();
            }

            @Override
            public void onTVAppNotFound() {
                // Asks the TV to start its services. Only on success is the current device made
                // the single Wi-Fi host that RemoteManager uses; errors are ignored.
                TVRequest.getProvider()
                        .sendIntent("co.ralderia.tv.mitv.action.START_SERVICES", "")
                        .subscribe(new ResultCallback() {
                            @Override
                            public void onError(int errorCode, String error) {
                            }

                            @Override
                            public void onSuccess(String s, byte[] bytes) {
                                RemoteDevice currentDevice = DeviceModelManager.SingletonHolder.getInstance()
                                        .currentDevice;
                                // One catch covers the whole block: a null current device, a
                                // non-DeviceInfo payload or an IP that InetAddress.getByName
                                // cannot resolve is printed, and the host list and selection are
                                // left unchanged.
                                try {
                                    DeviceInfo deviceInfo = ((DeviceInfo) currentDevice.device);
                                    ArrayList<WifiRemoteHost.DeviceConfig> hosts = new ArrayList<>();

                                    // The list holds exactly one entry, built from the device's IP
                                    // and display name, and replaces whatever hosts RemoteManager
                                    // had.
                                    hosts.add(new WifiRemoteHost.DeviceConfig(InetAddress
                                            .getByName(deviceInfo.deviceIp), currentDevice.name));

                                    RemoteManager.setWifiRemoteHosts(hosts);
                                    // Marks the same device as selected, keyed by its MAC address.
                                    AirkanManager.getInstance()
                                            .setDeviceSelected(deviceInfo.deviceMac, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });

        DeviceModelManager.SingletonHolder.getInstance().addDeviceListener(this);
    }

    /**
     * Returns false when detached; otherwise it finishes the host activity and returns true.
     */
    private boolean finishActivity() {
        if (this.getActivity() == null) {
            return false;
        }
        this.getActivity().finish();
        return true;
    }

    private static void clearState() {
        // do nothing
    }

    /**
     * The guide must be hosted by HoriWidgetMainActivityV2. Any other host, or none, makes the
     * cast or call throw, which is only printed, so no panel appears.
     */
    private void showLineupPopup() {
        try {
            HoriWidgetMainActivityV2 activity = (HoriWidgetMainActivityV2) getActivity();
            activity.showDevicePanel(EpgDismissListener.newDismissListener(this), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared fallback for each handler path that lacks a usable box. With neither TV devices nor
     * online milink devices the user goes straight to lineup selection; otherwise the device panel
     * is shown so one can be chosen.
     */
    private void checkStbAndShow() {
        List<RemoteDevice> tvDeviceList = DeviceModelManager.SingletonHolder.getInstance().getTvDeviceList();
        List<RemoteDevice> milinkDeviceList = DeviceModelManager.SingletonHolder.getInstance().getOnlineMilinkDevices();
        if (tvDeviceList.size() == 0 && milinkDeviceList.size() == 0) {
            // Describes the set-top-box category for LineupSelectActivity, which receives it in
            // the "type_info" extra. The label is the localized STB string, and location is
            // requested only in the mainland China region.
            RemoteInfo2 type = new RemoteInfo2();
            type.brandId = 2;
            type.rawId = 1;
            type.brand = getResources().getString(
                    R.string.ir_device_stb);
            type.needLocation = AppConfig.isMainlandChinaRegion();
            type.flags = 0;
            type.flags = 0;

            Intent intent = new Intent(getActivity(), LineupSelectActivity.class);
            intent.putExtra("type_info", type);
            startActivity(intent);
        } else {
            showLineupPopup();
        }
    }

    /**
     * Builds the same set-top-box type description as checkStbAndShow, but opens lineup selection
     * without checking the device lists.
     */
    private void openLineupSelect() {
        RemoteInfo2 type = new RemoteInfo2();
        type.brandId = 2;
        type.rawId = 1;
        type.brand = getResources().getString(
                R.string.ir_device_stb);
        type.needLocation = AppConfig.isMainlandChinaRegion();
        type.flags = 0;
        type.flags = 0;

        Intent intent = new Intent(getActivity(), LineupSelectActivity.class);
        intent.putExtra("type_info", type);
        startActivity(intent);
    }

    private static void noop() {

    }

    @Override
    public void onDevicesChanged() {
        // Called by DeviceModelManager once the constructor has registered this fragment. Only a
        // current device of kind 101 that has its DeviceInfo attached is passed to ChannelManager,
        // along with its connected flag.
        RemoteDevice mi = DeviceModelManager.SingletonHolder.getInstance().currentDevice;
        if (mi != null) {
            if (mi.getKind() == 101) {
                DeviceInfo device = ((DeviceInfo) mi.device);
                if (device != null) {
                    ChannelManager.applyStbRemote(mi, device.connected);
                }
            }
        }
    }

    @Override
    public void onRoomsChanged() {

    }

    private VoiceController.Listener voiceListener = new VoiceController.Listener() {
        // Handler() binds to the looper of the thread that constructs the fragment, so the toasts
        // and result forwarding posted through it run there rather than on whichever thread
        // VoiceController reports from.
        Handler handler = new Handler();

        @Override
        public void onListeningStart() {

        }

        @Override
        public void onError(final String message) {
            // Mic-off is signalled at once, before the toast is posted.
            RemoteManager.notifyMicOff();
            handler.post(new Runnable() {
                public void run() {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity().getBaseContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onQueryResult(final String message) {
            RemoteManager.notifyMicOff();
            handler.post(new Runnable() {
                public void run() {
                    JSONObject json;
                    try {
                        // optString yields an empty string for a missing key, so only a non-empty
                        // "response" field is shown. Malformed JSON is printed and no toast
                        // appears.
                        json = new JSONObject(message);
                        String response = json.optString("response");
                        json.optString("message");
                        json.optString("inferred_action_display");
                        if (response != null && response.length() > 0) {
                            Toast.makeText(getActivity().getBaseContext(), response,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Placed after the catch so the raw message reaches RemoteManager even when it
                    // is not valid JSON.
                    RemoteManager.setVoiceQueryResult(message);
                }
            });

        }

        @Override
        public void onSpeechResult(final SpeechResult speechResult) {
            RemoteManager.notifyMicOff();
            // A null result or null query ends here after mic-off; an empty query still posts a
            // runnable, but it shows nothing.
            if (speechResult == null) {
                return;
            }
            final Handler handler = this.handler;
            if (speechResult.getQuery() == null || handler == null) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (speechResult.getQuery().length() > 0 && getActivity() != null) {
                        Toast.makeText(getActivity().getBaseContext(), speechResult.getQuery(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

        @Override
        public void onPartialResult(SpeechResult speechResult) {
        }

    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The listener is set per view and cleared in onDestroyView, so voice callbacks reach this
        // fragment only while its view exists.
        VoiceController.getInstance().listener = voiceListener;
        // As the channel screen does: the box picked in the guide hands on its provider or address.
        ((ChannelManager) AppConfig.getEpgManager()).reload();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        VoiceController.getInstance().listener = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: the stats reset comes first, then the page view and IR event are
        // recorded.
        Analytics2.resetStats();

        Analytics2.trackPageView("tvlive_india");
        Analytics2.trackIrEvent("", "India");
    }
}
