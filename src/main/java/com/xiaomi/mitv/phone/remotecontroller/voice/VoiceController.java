/*
 * Turns voice requests into actions on the phone's TVs and remote-controlled devices. One path
 * takes speech results from the voice assistant through the MvsClientManager callback. It keeps
 * only devices reachable on the current Wi-Fi and picks a target: the only device, a recently
 * chosen one, or one the user taps on a card. It then opens, connects to or forwards a query to
 * that target and answers with MvsResult prompts. The other path drives a SpeechEngine for in-app
 * recognition, routes the NLP intention to an IntentionHandler chosen by entity, and reports the
 * reply to the listener and the popup. Both paths share the singleton's cached prompts, pending
 * operation and recent selection, and getInstance must build the MVS client before initEngine
 * creates the engine.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.miui.voiceassist.mvs.client.MvsClientManager;
import com.miui.voiceassist.mvs.common.MvsAiState;
import com.miui.voiceassist.mvs.common.MvsRequest;
import com.miui.voiceassist.mvs.common.MvsResult;
import com.miui.voiceassist.mvs.common.MvsSpeechResult;
import com.miui.voiceassist.mvs.common.card.MvsCard;
import com.miui.voiceassist.mvs.common.card.MvsClickEvent;
import com.miui.voiceassist.mvs.common.card.MvsIcon;
import com.miui.voiceassist.mvs.common.card.MvsRankNameItem;
import com.xiaomi.ai.AsrListener;
import com.xiaomi.ai.AsrRequest;
import com.xiaomi.ai.NlpListener;
import com.xiaomi.ai.NlpRequest;
import com.xiaomi.ai.SpeechEngine;
import com.xiaomi.ai.SpeechError;
import com.xiaomi.ai.SpeechResult;
import com.xiaomi.ai.TtsListener;
import com.xiaomi.ai.TtsRequest;
import com.xiaomi.mishopsdk.utils.StringUtils;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.InitManager;
import com.xiaomi.mitv.phone.remotecontroller.PrivacyActivity;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils;
import com.xiaomi.mitv.udt.ConnectionCallback;
import com.xiaomi.mitv.udt.DataCallback;
import com.xiaomi.mitv.udt.UdtClient;
import com.xiaomi.mitv.udt.transmit.TransmitManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VoiceController {
    private static final String EMPTY_STRING = "";
    /**
     * Registered with clientManager in the constructor. Its onSpeechResult and onClickEvent are
     * the entry points of the assistant path, and each returns the MvsResult shown to the user.
     */
    MvsClientManager.MvsCallback callback;
    /**
     * Null until startVoiceSession creates it on the "bg_voice" thread. Every delayed replay is
     * posted here, so startVoiceSession has to run before any postDelayed call.
     */
    public Handler handler;
    /**
     * Replaced by each "query" action. SpeechQueryCallback, sendKeepAlive and sendQuery read these
     * fields rather than their own copies, so a newer query redirects packets from an older one
     * that is still connecting.
     */
    TransmitManager connection;
    UdtClient remoteAddress;

    public MvsClientManager clientManager;
    /**
     * Set to "open" when a query reaches a powered-off device. A later "confirm" action consumes
     * it and powers the device on; without it, confirm does nothing.
     */
    private String pendingConfirmAction;
    /**
     * Holds a speech result while the privacy screen is shown, so that handlePendingSpeechResult
     * can replay it once background voice control is enabled.
     */
    public JSONObject pendingSpeechResult;
    /**
     * 没有命中具体设备的操作
     */
    JSONObject pendingDeviceOperation;

    /**
     * The last "prompts" object taken from a response. getPromptText looks an id up here first and
     * falls back to its built-in default.
     */
    private JSONObject prompts;

    /**
     * Becomes true the first time onGetContext returns. Until then, a request naming several
     * devices is resent to the assistant instead of being resolved locally.
     */
    volatile AtomicBoolean contextSent = new AtomicBoolean(false);
    /**
     * 最近操作过的设备
     */
    int selectedDeviceId = -1;
    /**
     * Wall-clock time of the last selection. Paired with DEVICE_TIMEOUT_MS of 600000 ms, a device
     * chosen at time t is reused only for requests arriving before t + 600000.
     */
    long selectedTime = 0;
    private static final long DEVICE_TIMEOUT_MS = 10 * 60 * 1000; // 10 min

    /**
     * False until startVoiceSession has loaded the app components. onSpeechResult reads it to
     * decide whether processing must wait for devices to load.
     */
    public AtomicBoolean initialized;
    private HandlerThread handlerThread;

    private static VoiceController instance;

    /**
     * Instance field initializers, including controllers, handledTypes and the engine listeners
     * declared further down, run before this body, so registerController can fill them here. The
     * callback is set before init() so that no assistant event is lost.
     */
    private VoiceController() {
        registerController(new AcNlpProcessor());
        registerController(new TvIntentProcessor());
        defaultController = new VoiceControlStb();
        registerController(defaultController);
        registerController(new FanIntentionHandler());
        callback = new MvsClientManager.MvsCallback() {
            @Override
            public void onError(int mvsErrCode, String extraErr) {
                Log.e(EMPTY_STRING, "onError");
            }

            @Override
            public MvsResult onClickEvent(MvsClickEvent mvsClickEvent) {
                MvsResult mvsResult = null;
                try {
                    // The click id is the remote id string that selectDevice put into the card. A
                    // non-numeric id throws here and is answered with the unknown-error prompt.
                    int remoteId = Integer.valueOf(mvsClickEvent.getClickId());
                    RemoteDevice milinkDevice = null;
                    for (RemoteDevice device : DeviceModelManager.getInstance().getMilinkDevicesCopy()) {
                        if (device.remoteId == remoteId) {
                            milinkDevice = device;
                            break;
                        }
                    }
                    // A click needs both a known device and a waiting operation. A second tap
                    // after the operation was used finds pendingDeviceOperation null and gets the
                    // error prompt.
                    if (milinkDevice != null && pendingDeviceOperation != null) {
                        mvsResult = operateOnSingleDevice(milinkDevice, pendingDeviceOperation);
                        // 记录选中的设备
                        selectedDeviceId = remoteId;
                        selectedTime = System.currentTimeMillis();
                        pendingDeviceOperation = null;
                    } else {
                        // 需要提示用户
                        mvsResult = createPromptResult(1, "unknown_error_prompt");
                    }
                } catch (Exception e) {
                    Log.e("", "Error while handling click event: " + e);
                    mvsResult = createPromptResult(1, "unknown_error_prompt");
                }

                return mvsResult;
            }

            @Override
            public void onInited() {
                Log.e("", "onInited");
            }

            @Override
            public void onReleased() {
            }

            @Override
            public void onAiStateChange(MvsAiState currState) {

            }

            @Override
            public MvsResult onSpeechResult(MvsSpeechResult mvsSpeechResult) {
                MvsResult mvsResult = null;
                Log.e("", "onSpeechResult");
                if (mvsSpeechResult != null && mvsSpeechResult.toJson() != null) {
                    JSONObject speechResult = mvsSpeechResult.toJson();
                    if (NetworkUtils2.getBgVoiceControlState(XMRCApplication.getInstance()) == 1) {
                        // Read before startVoiceSession, which sets it. On the first request in a
                        // process this is false: the loading prompt is returned at once, and the
                        // real answer is computed 2000 ms later and sent through sendResult,
                        // giving the device reload time to finish.
                        boolean sessionStatus = initialized.get();
                        startVoiceSession();
                        reportVoiceEvent("speech_result");
                        int processDelay = sessionStatus ? 0 : 2000;
                        if (processDelay != 0) {
                            String loadingPrompt = getPromptText("scan_loading_prompt");
                            mvsResult = new MvsResult(5, loadingPrompt, loadingPrompt, 2);
                            handler.postDelayed(() -> sendSpeechResult(speechResult), processDelay);
                        } else {
                            mvsResult = handleSpeechResult(speechResult, false);
                        }
                        Log.e("", "onSpeechResult return response: " + (mvsResult != null ? mvsResult.toJson() : null));
                    } else {
                        // With background voice control not enabled, the result is kept and the
                        // privacy screen is launched. FLAG_ACTIVITY_NEW_TASK is required because
                        // the start comes from the application context, not an activity.
                        String loadingPrompt = getPromptText("scan_loading_prompt");
                        mvsResult = new MvsResult(5, loadingPrompt, loadingPrompt, 2);
                        pendingSpeechResult = speechResult;
                        Intent intent = new Intent(XMRCApplication.getInstance(), PrivacyActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("ExtraBGVoiceControl", true);
                        XMRCApplication.getInstance().startActivity(intent);
                    }
                } else {
                    Log.e("", "Invalid speech result");
                }
                return mvsResult;
            }

            // Delayed processing passes noWaiting as true. If the request was resent and the
            // result is null, nothing is sent.
            private void sendSpeechResult(JSONObject speechResult) {
                MvsResult mvsResult = handleSpeechResult(speechResult, true);
                if (mvsResult != null) {
                    clientManager.sendResult(mvsResult);
                }
            }

            @Override
            public JSONObject onGetContext() {
                // Describes each reachable device that has DeviceInfo, with its name and online
                // flag, under "mitv_devices". A failure part-way keeps the entries added so far.
                JSONObject context = new JSONObject();
                try {
                    List<RemoteDevice> devices = getMilinkDevices();
                    JSONArray mitvDevices = new JSONArray();
                    for (RemoteDevice device : devices) {
                        DeviceInfo deviceInfo = (DeviceInfo) device.device;
                        if (deviceInfo != null) {
                            String name = device.name;
                            JSONObject json = new JSONObject();
                            json.put("", device.remoteId);
                            json.put("name", name);
                            json.put("online", deviceInfo.connected);
                            mitvDevices.put(json);
                        }
                    }
                    context.put("mitv_devices", mitvDevices);
                } catch (Exception e) {
                    Log.e("", "Error while get context: " + e);
                }
                Log.e("", "onGetContext: " + context);
                contextSent.set(true);
                return context;
            }
        };
        Log.e("", "App onCreate");
        initialized = new AtomicBoolean(false);
        clientManager = MvsClientManager.getInstance(XMRCApplication.getInstance());
        clientManager.setMvsCallback(callback);
        Log.e("", "mMvsClientManager.init()");
        clientManager.init();
    }

    public final MvsResult handleSpeechResult(JSONObject speechResult, boolean noWaiting) {
        Log.e("", "handleSpeechResult");
        MvsResult mvsResult = null;
        // Asks AirkanManager to refresh its device list on every request, before the reachable
        // devices are read.
        AirkanManager.getInstance().queryDevices();
        String query = speechResult.optString("query");
        String domain = speechResult.optString("domain");
        JSONObject response = findJsonObject("response", speechResult);
        JSONObject intention = findJsonObject("intention", speechResult);
        // findJsonObject returns null when "response" or "intention" is absent or unparseable,
        // which ends in the unknown-error prompt.
        if (query == null || domain == null || intention == null || response == null) {
            mvsResult = createPromptResult(6, "unknown_error_prompt");
        } else {
            cachePrompts(response);
            List<RemoteDevice> milinkDevices = getMilinkDevices();
            // With no reachable device the answer is the not-found prompt. With exactly one, it is
            // acted on directly with no selection and no record of the choice.
            if (milinkDevices.size() == 0) {
                mvsResult = createPromptResult(1, "mitv_not_found_prompt");
            } else {
                if (milinkDevices.size() == 1) {
                    mvsResult = operateOnSingleDevice(milinkDevices.get(0), intention);
                } else {
                    // 多个设备， 优先判断是否需要刷新设备列表
                    if (noWaiting || !contextSent.get()) {
                        try {
                            JSONObject req = new JSONObject();
                            req.put("query", query);
                            MvsRequest request = new MvsRequest(req);
                            Log.e("", "send request to NLP, query: " + query);
                            clientManager.sendRequest(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 选择设备并提问
                        mvsResult = selectDevice(milinkDevices, intention);
                    }
                }
            }
        }
        return mvsResult;
    }

    private void cachePrompts(JSONObject response) {
        // 缓存提示语
        try {
            // Follows answer[0].content.prompts. Any missing step, or an exception, leaves the
            // earlier cache in place.
            JSONArray answer = response.optJSONArray("answer");
            if (answer != null && answer.length() > 0) {
                JSONObject answer0 = answer.getJSONObject(0);
                JSONObject content = answer0.optJSONObject("content");
                if (content != null) {
                    JSONObject prompts = content.optJSONObject("prompts");
                    if (prompts != null) {
                        this.prompts = prompts;
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 选择设备
     */
    private MvsResult selectDevice(List<RemoteDevice> milinkDevices, JSONObject intention) {
        // Narrows the reachable devices to those matching the intention. It may answer a single
        // target directly or build a card for the user to choose from, and records the choice in
        // selectedDeviceId.
        MvsResult mvsResult;
        JSONArray matchedDevices = intention.optJSONArray("matched_devices");
        String deviceType = intention.optString("dev_type");
        boolean isMitv = deviceType.equalsIgnoreCase("mitv");
        HashSet<Integer> remoteIds = new HashSet<>();
        // Only positive ids are collected. An empty set places no restriction on the devices
        // considered.
        if (matchedDevices != null && matchedDevices.length() > 0) {
            for (int i = 0; i < matchedDevices.length(); i++) {
                JSONObject matchedDevice = matchedDevices.optJSONObject(i);
                if (matchedDevice != null) {
                    int remoteId = matchedDevice.optInt("", -1);
                    if (remoteId > 0) {
                        remoteIds.add(remoteId);
                    }
                }
            }
        }
        List<RemoteDevice> targetDevices = new ArrayList<>();
        // A recent choice survives only if its platform agrees with dev_type. For "mitv" a
        // platform below 600 clears it; for anything else a platform above 600 clears it. For
        // example, platform 650 with "mitv" is kept.
        int deviceId = getValidSelectedId();
        if (deviceId > 0) {
            RemoteDevice device = DeviceModelManager.getInstance().findMilinkDeviceById(deviceId);
            if (device != null) {
                DeviceInfo deviceInfo = (DeviceInfo) device.device;
                if (deviceInfo != null) {
                    // Integer.valueOf throws NumberFormatException for a non-numeric platformId,
                    // and the exception leaves this method.
                    int platform = Integer.valueOf(deviceInfo.platformId);
                    if ((isMitv && platform < 600) || (!isMitv && platform > 600)) {
                        deviceId = -1;
                        selectedDeviceId = -1;
                    }
                }
            }
        }
        // The recent device is used when the intention lists no devices or lists this one.
        // Otherwise the full list is filtered.
        if (deviceId > 0 && (remoteIds.size() == 0 || remoteIds.contains(deviceId))) {
            RemoteDevice targetDevice = DeviceModelManager.getInstance().findMilinkDeviceById(deviceId);
            if (targetDevice != null) {
                targetDevices.add(targetDevice);
            }
        } else {
            // Unlike getMilinkDevices, this filter also accepts devices with no recorded SSID. A
            // platform of exactly 600 passes neither type test.
            String currentSsid = NetworkUtils.getWifiSsid();
            for (RemoteDevice device : milinkDevices) {
                if (!remoteIds.isEmpty() && !remoteIds.contains(device.remoteId)) {
                    continue;
                }
                DeviceInfo deviceInfo = (DeviceInfo) device.device;
                if (deviceInfo == null) {
                    continue;
                }
                String ssid = deviceInfo.wifiSsid;
                if (deviceInfo.connected || StringUtils.isEmpty(ssid) || ssid.equals(currentSsid)) {
                    int platform = Integer.valueOf(deviceInfo.platformId);
                    if ((isMitv && platform > 600) || (!isMitv && platform < 600)) {
                        targetDevices.add(device);
                    }
                }
            }
        }
        // Zero targets give the not-found prompt. One target is chosen, recorded and acted on. Two
        // or more build a selection card.
        if (targetDevices.size() == 0) {
            mvsResult = createPromptResult(1, "device_not_found_prompt");
        } else if (targetDevices.size() == 1) {
            RemoteDevice targetDevice = targetDevices.get(0);
            selectedDeviceId = targetDevice.remoteId;
            selectedTime = System.currentTimeMillis();
            mvsResult = operateOnSingleDevice(targetDevice, intention);
        } else {
            // 需要用户选择
            String promptStr = getPromptText("select_device_prompt");
            String deviceName = isMitv ? "" : "";
            String text = "";
            try {
                // The format expects the count first and then the name twice. If formatting fails,
                // the text stays empty but the card is still sent.
                text = String.format(promptStr, targetDevices.size(), deviceName, deviceName);
            } catch (Exception e) {
                Log.e("", "invalid format string: " + promptStr);
                e.printStackTrace();
            }
            mvsResult = new MvsResult(1, text, text);

            // The launcher icon is used as the card's image.
            BitmapDrawable drawable = (BitmapDrawable) XMRCApplication.getInstance().getResources().getDrawable(R.mipmap.ic_launcher_r);
            Bitmap icon = drawable.getBitmap();
            MvsIcon img = new MvsIcon(null, null, icon);

            MvsCard card = new MvsCard(3, "", img);
            for (int i = 0; i < targetDevices.size(); i++) {
                RemoteDevice target = targetDevices.get(i);
                DeviceInfo info = (DeviceInfo) target.device;
                String name = target.name;
                String status = getPromptText("online_status_prompt");
                String inactiveStatus = getPromptText("offline_status_prompt");
                if (!info.connected) {
                    status = inactiveStatus;
                }
                // ARGB colours: orange for connected devices, grey for the rest.
                int statusColor = info.connected ? 0xFFFF9A2A : 0xFFAAAAAA;
                // Items are numbered from 1. The click id carries the remote id, which
                // onClickEvent parses back to find the device.
                String ord = String.valueOf(i + 1);
                String remoteId = String.valueOf(target.remoteId);
                MvsClickEvent ce = new MvsClickEvent(remoteId);
                card.addItem(new MvsRankNameItem(ord, name, status, statusColor, ce));
            }
            // A select picks the device for the operation already pending; it is no operation to keep
            if (!"select".equalsIgnoreCase(intention.optString("action"))) {
                pendingDeviceOperation = intention;
            }
            mvsResult.addCard(card);
        }
        return mvsResult;
    }

    /**
     * 具体的操作
     */
    final MvsResult operateOnSingleDevice(RemoteDevice target, JSONObject intention) {
        MvsResult result = null;

        String action = intention.optString("action");
        if ("open".equalsIgnoreCase(action)) {
            result = openDevice(target);
        } else if ("select".equalsIgnoreCase(action)) {
            // Replays the stored operation on the chosen device. selectDevice never stores a
            // "select", so this recursion goes only one level.
            if (pendingDeviceOperation != null) {
                result = operateOnSingleDevice(target, pendingDeviceOperation);
                // 改变选择的设备
                selectedDeviceId = target.remoteId;
                selectedTime = System.currentTimeMillis();
                pendingDeviceOperation = null;
            } else {
                result = createPromptResult(1, "unknown_error_prompt");
            }
        } else if ("connect".equalsIgnoreCase(action)) {
            // A null DeviceInfo leaves the result null. A connected device opens the remote panel
            // keyed by deviceMac; a disconnected one goes through openDevice.
            DeviceInfo device = (DeviceInfo) (target.device);
            if (device != null) {
                if (device.connected) {
                    result = createPromptResult(1, "success_prompt");
                    Intent intent = new Intent(XMRCApplication.getInstance(), HoriWidgetMainActivityV2.class);
                    intent.putExtra("call_from", "shortcut");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("mac", ((DeviceInfo) target.device).deviceMac);
                    XMRCApplication.getInstance().startActivity(intent);
                    reportVoiceEvent("rc_panel");
                } else {
                    result = openDevice(target);
                }
            }
        } else if ("query".equalsIgnoreCase(action)) {
            String tvQuery = intention.optString("tvQuery");
            DeviceInfo deviceInfo = (DeviceInfo) target.device;
            if (deviceInfo != null) {
                if (deviceInfo.connected) {
                    // 查询指令，平台号必须是数字
                    Integer.valueOf(deviceInfo.platformId);
                    reportVoiceEvent("query_tv");
                    AssistantConfig assistantConfig = AssistantConfig.getInstance();
                    String deviceId = assistantConfig.getCurrentDeviceId();
                    // A new client and TransmitManager are built per query from AssistantConfig's
                    // current device id. The query text waits in the callback until the connection
                    // is up.
                    remoteAddress = new UdtClient(1025, deviceId, 9093);
                    SpeechQueryCallback connectionCallback = new SpeechQueryCallback(tvQuery);
                    connection = new TransmitManager(connectionCallback, connectionCallback, 10001);

                    // connect() only decides which prompt is returned. The query itself goes out
                    // in SpeechQueryCallback.onConnected. switchMilinkDevice runs whether or not
                    // the connection succeeded.
                    if (connection.connect(remoteAddress)) {
                        result = createPromptResultOfType("success_prompt");
                    } else {
                        result = createPromptResultOfType("failed_connect_device_prompt");
                    }
                    switchMilinkDevice(deviceInfo);
                } else {
                    // For a powered-off device, the error prompt is returned and "open" is
                    // remembered so that a following "confirm" turns the device on.
                    result = createPromptResult(1, "error_poweroff_prompt");
                    pendingConfirmAction = "open";
                }
            }
        } else if ("confirm".equalsIgnoreCase(action)) {
            Log.e("", "unsupported action: " + action);
            // Without a remembered "open", a confirm leaves the result null.
            if ("open".equals(pendingConfirmAction)) {
                pendingConfirmAction = null;
                result = openDevice(target);
            }
        } else {
            Log.e("", "unsupported action: " + action);
            result = createPromptResult(1, "unknown_error_prompt");
        }
        return result;
    }

    /**
     * 打开设备
     */
    private MvsResult openDevice(RemoteDevice targetDevice) {
        // Returns null when the device has no DeviceInfo. A connected device is only switched to,
        // not woken.
        MvsResult result;
        DeviceInfo deviceInfo = (DeviceInfo) targetDevice.device;
        if (deviceInfo != null) {
            int platform = Integer.valueOf(deviceInfo.platformId);
            if (!deviceInfo.connected) {
                // Wake-up is attempted only for a platform above 600 that canUseMilink accepts, by
                // advertising to its Bluetooth MAC. Every other disconnected device gets a failure
                // prompt chosen by platform.
                if (platform > 600 && canUseMilink(deviceInfo)) {
                    String mac = deviceInfo.btMac;
                    AirkanManager.getInstance().advertiseDevice(mac);
                    result = createPromptResult(1, "power_on_mitv_prompt");
                    reportVoiceEvent("power_on");
                } else {
                    // TODO 支持MiBox
                    if (platform > 600) {
                        result = createPromptResult(1, "failed_power_on_mitv_prompt");
                    } else {
                        result = createPromptResult(1, "failed_power_on_mibox_prompt");
                    }
                    reportVoiceEvent("power_on_fail");
                }
            } else {
                result = createPromptResult(1, "mitv_already_power_prompt");
                switchMilinkDevice(deviceInfo);
            }
        } else {
            result = null;
        }
        return result;
    }

    private static boolean canUseMilink(DeviceInfo deviceInfo) {
        boolean milinkSupport = false;
        // Requires API level 21 or higher and non-empty btMac and tvVersion before asking
        // AirkanManager whether the TV version is supported.
        if (Build.VERSION.SDK_INT >= 21 && deviceInfo != null && deviceInfo.btMac != null && !deviceInfo.btMac.isEmpty()
                && deviceInfo.tvVersion != null && !deviceInfo.tvVersion.isEmpty()) {
            milinkSupport = AirkanManager.getInstance().isSdkAndVersionSupported(deviceInfo.tvVersion);
        }
        return milinkSupport;

    }

    private static void switchMilinkDevice(DeviceInfo deviceInfo) {
        // Selects the device in AirkanManager only when its MAC differs, ignoring case, from the
        // connected device id, which avoids reselecting the current one.
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.deviceMac)) {
            String selectedDevice = AirkanManager.getInstance().getConnectedDeviceId();
            if (!deviceInfo.deviceMac.equalsIgnoreCase(selectedDevice)) {
                // 设备还没切换，需要切换
                AirkanManager.getInstance().setDeviceSelected(deviceInfo.deviceMac, false);
            }
        }
    }

    /**
     * Synchronized lazy creation. initEngine runs after the constructor, so the speech engine
     * exists before getInstance hands out the instance.
     */
    public static synchronized VoiceController getInstance() {
        if (instance == null) {
            instance = new VoiceController();
            instance.initEngine();
        }
        return instance;
    }

    /**
     * The prompt text is used both as the displayed text and as the spoken statement.
     */
    final MvsResult createPromptResult(int ai, String prompt) {
        String promptStr = getPromptText(prompt);
        return new MvsResult(ai, promptStr, promptStr);
    }

    /**
     * Same as createPromptResult, with ai fixed at 1 and the extra argument 2 that the loading
     * prompts also use.
     */
    private MvsResult createPromptResultOfType(String prompt) {
        String promptStr = getPromptText(prompt);
        return new MvsResult(1, promptStr, promptStr, 2);
    }

    private static MvsResult createResult(int ai, String prompt, String statement) {
        return new MvsResult(ai, prompt, statement);
    }

    /**
     * Maps an id to its built-in default, and an unknown id falls back to the id itself. A cached
     * prompts object overrides the default whenever it holds the key.
     */
    final String getPromptText(String id) {
        String defaultStr = null;
        switch (id) {
            case "unknown_error_prompt":
                defaultStr = "对不起，我不知道该怎样做";
                break;
            case "mitv_already_conncted_prompt":
                defaultStr = "";
                break;
            case "scan_loading_prompt":
                defaultStr = "正在查找周围的小米电视";
                break;
            case "failed_power_on_mitv_prompt":
                defaultStr = "对不起，无法打开该设备";
                break;
            case "failed_power_on_mibox_prompt":
                defaultStr = "对不起，无法打开小米盒子";
                break;
            case "power_on_mitv_prompt":
                defaultStr = "正在尝试打开小米电视";
                break;
            case "success_prompt":
                defaultStr = "";
                break;
            case "mitv_already_power_prompt":
                defaultStr = "检测到设备已开机";
                break;
            case "mitv_not_found_prompt":
                defaultStr = "";
                break;
            case "device_not_found_prompt":
                defaultStr = "";
                break;
            case "mitv_not_support_voice_control":
                defaultStr = "对不起，设备不支持语音遥控";
                break;
            case "mitv_failed_query_device_control":
                defaultStr = "对不起，设备不支持这个操作";
                break;
            case "failed_connect_device_prompt":
                defaultStr = "对不起，无法连接该设备";
                break;
            case "online_status_prompt":
                defaultStr = "";
                break;
            case "offline_status_prompt":
                defaultStr = "";
                break;
            default:
                defaultStr = id;
                break;
        }
        return prompts != null ? prompts.optString(id, defaultStr) : defaultStr;
    }

    private static JSONObject findJsonObject(String key, JSONObject src) {
        // Accepts the value either as a nested object or as a JSON string. A missing key or a
        // string that fails to parse gives null.
        JSONObject result = src.optJSONObject(key);
        if (result == null) {
            String stringValue = src.optString(key);
            if (stringValue != null) {
                try {
                    result = new JSONObject(stringValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Carries one query over a single UDT connection. It is both the connection and data callback
     * of the TransmitManager created in the "query" branch.
     */
    private final class SpeechQueryCallback implements ConnectionCallback, DataCallback {
        private String query;
        private boolean querySent = false;

        public SpeechQueryCallback(String query) {
            this.query = query;
        }

        @Override
        public void onConnected() {
            // Sends an empty keep-alive, waits 500 ms, sends the query and stops the connection.
            // Any exception skips the remaining steps, including the "query_sent" report.
            try {
                sendKeepAlive();
                Thread.sleep(500);
                sendQuery(query);
                connection.stop();
                reportVoiceEvent("query_sent");
            } catch (Exception e) {
                // ignore
            }
        }

        @Override
        public void onClosed() {

        }

        @Override
        public void onData(UdtClient client, byte[] packet, int packetLength) {
            // Every packet received is counted as "query_err". The decoded text is not used
            // further.
            String response = new String(packet);
            reportVoiceEvent("query_err");
        }
    }

    public static void reportVoiceEvent(String action) {
        // Analytics are recorded only while background voice control is enabled (state 1).
        if (NetworkUtils2.getBgVoiceControlState(XMRCApplication.getInstance()) == 1) {
            Analytics2.trackIrEvent("bg_voice", action);
        }
    }

    /**
     * 处理pendingSpeechResult
     */
    public final void handlePendingSpeechResult() {
        // The session state is read before startVoiceSession changes it. On first use the replay
        // waits 3000 ms; without a pending result only the session start and the report happen.
        // The pending result is not cleared here.
        boolean sessionStatus = initialized.get();
        startVoiceSession();
        reportVoiceEvent("speech_result");
        int delay = sessionStatus ? 0 : 3000;
        if (pendingSpeechResult != null) {
            if (delay != 0) {
                handler.postDelayed(() -> sendPendingSpeechResult(), 3000);
            } else {
                MvsResult mvsResult = handleSpeechResult(pendingSpeechResult, false);
                clientManager.sendResult(mvsResult);
            }
        }
    }

    private void sendPendingSpeechResult() {
        // Passes noWaiting as true, like the delayed path in onSpeechResult.
        MvsResult mvsResult = handleSpeechResult(pendingSpeechResult, true);
        if (mvsResult != null) {
            clientManager.sendResult(mvsResult);
        }
    }

    public final void startVoiceSession() {
        // Runs once per process on first background use. It loads the app components and devices,
        // then creates the handler thread that delayed work needs, and sets initialized last.
        if (!initialized.get()) {
            // 后台语音启动时初始化应用组件
            AppConfig.initialize();
            XMRCApplication.getInstance().voiceEnabled = true;
            InitManager.initApplication();
            InitManager.initWithContext(XMRCApplication.getInstance());
            DeviceModelManager.getInstance().reloadDevices();
            handlerThread = new HandlerThread("bg_voice");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            clientManager = MvsClientManager.getInstance(XMRCApplication.getInstance());
            initialized.set(true);
        }
    }

    private int getValidSelectedId() {
        // Returns the recent choice only while it is younger than DEVICE_TIMEOUT_MS, and -1
        // otherwise. For example, a choice 5 minutes old is returned and one 11 minutes old is
        // not.
        int deviceId = -1;
        if (selectedDeviceId > 0) {
            long now = System.currentTimeMillis();
            if (now - selectedTime < DEVICE_TIMEOUT_MS) {
                deviceId = selectedDeviceId;
            }
        }
        return deviceId;
    }

    static List<RemoteDevice> getMilinkDevices() {
        // Works on a copy of the device list. With no current SSID the result is empty, even for
        // connected devices. Otherwise it keeps devices that are connected or report the same
        // non-empty SSID.
        List<RemoteDevice> milinkDevices = DeviceModelManager.getInstance().getMilinkDevicesCopy();
        List<RemoteDevice> result = new ArrayList<>();
        String currentSsid = NetworkUtils.getWifiSsid();
        for (RemoteDevice device : milinkDevices) {
            DeviceInfo deviceInfo = (DeviceInfo) device.device;
            if (deviceInfo != null && !StringUtils.isEmpty(currentSsid)) {
                String ssid = deviceInfo.wifiSsid;
                if (deviceInfo.connected || (!StringUtils.isEmpty(ssid) && currentSsid.equals(ssid))) {
                    result.add(device);
                }
            }
        }
        return result;
    }

    /**
     * 发送空包，保持连接
     */
    private void sendKeepAlive() {
        // Does nothing if no connection was made yet. The packet has zero bytes.
        if (connection != null) {
            byte[] packet = new byte[]{};
            connection.send(remoteAddress, packet);
        }
    }

    /**
     * 发送查询
     */
    private void sendQuery(String query) {
        // The packet is an 8-byte zero header followed by the UTF-8 JSON body, and
        // JSONObject.quote escapes the query. For the query abc the body
        // {"response":{"queries":[{"query":"abc"}]}} is 42 bytes, so the packet is 50.
        byte[] header = new byte[8];
        String requestBody = String.format("{\"response\":{\"queries\":[{\"query\":%s}]}}", JSONObject.quote(query));
        try {
            byte[] body = requestBody.getBytes("UTF-8");
            byte[] packet = new byte[body.length + 8];
            System.arraycopy(header, 0, packet, 0, 8);
            System.arraycopy(body, 0, packet, 8, body.length);
            connection.send(remoteAddress, packet);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The default reply of IntentionResult, also sent to listeners when NLP gives no answer.
     */
    public static final String NOT_UNDERSTOOD = "对不起，我没有听懂";
    private static final String TAG = "VoiceControlManager";
    /**
     * Credentials passed by initEngine to SpeechEngine.createEngine and setEnv.
     */
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_KEY_ALT = "YOUR_ALT_APP_KEY";
    private static final String APP_ID_ALT = "YOUR_ALT_APP_ID";

    /**
     * Environment ids passed to setEnv: the first is used in the mainland China region, the second
     * elsewhere.
     */
    private static final int ENV_ONLINE = 0;
    private static final int ENV_SANDBOX = 3;
    public Listener listener;
    public VoiceControlPopup popup;
    private SpeechEngine speechEngine;
    private AsrRequest asrRequest;
    private NlpRequest nlpRequest;
    private TtsRequest ttsRequest;

    /**
     * Handlers are keyed in controllers by getTypeName, matched against the NLP entity.
     * getDeviceTypes fills handledTypes, and findTargetDevice falls back to getDefaultDevice and
     * then to the first device in getDevices.
     */
    public interface IntentionHandler {
        String getTypeName();

        List<Integer> getDeviceTypes();

        List<RemoteDevice> getDevices();

        RemoteDevice getDefaultDevice();

        IntentionResult handleIntention(RemoteDevice remoteDevice, String type, JSONObject intention);
    }

    /** Hears a speech session: the start, the recognised text, the reply (onQueryResult) or the failure (onError). */
    public interface Listener {

        void onListeningStart();

        void onSpeechResult(SpeechResult result);

        void onPartialResult(SpeechResult result);

        void onError(String error);

        void onQueryResult(String result);
    }

    /** The voice dialog's and popup's names for the same events. */
    public interface VoiceListener extends Listener {

        void onSpeechError(SpeechResult partialResult);

        void onTextError(String error);

        void onPartialText(String reply);

        /**
         * These defaults route the Listener callbacks to the popup's own names: partial results go
         * to onSpeechError, errors to onTextError and query results to onPartialText.
         */
        default void onPartialResult(SpeechResult result) {
            onSpeechError(result);
        }

        default void onError(String error) {
            onTextError(error);
        }

        default void onQueryResult(String result) {
            onPartialText(result);
        }
    }

    public static final class IntentionResult {
        /**
         * Starts as a successful reply with the not-understood text until a handler or a failure
         * branch changes it.
         */
        public String reply = NOT_UNDERSTOOD;
        public boolean success = true;
    }


    /**
     * Maps entity names to handlers. Registering a second handler with the same type name replaces
     * the first.
     */
    HashMap<String, IntentionHandler> controllers = new HashMap<>();
    IntentionHandler defaultController;
    /**
     * Device types that some handler accepts. startListening sends only devices of these types as
     * context.
     */
    private HashSet<Integer> handledTypes = new HashSet<>();

    /**
     * Forwards final and partial recognition results to every current listener, and turns a
     * failure into a message for them.
     */
    private AsrListener asrListener = new AsrListener.SimpleAsrListener() {
        @Override
        public void onResults(SpeechResult speechResult) {
            Log.d(TAG, "ASR response: " + speechResult.getResponse());
            for (Listener l : listeners()) {
                l.onSpeechResult(speechResult);
            }
            Analytics2.trackVoiceAction("asr_success");
        }

        @Override
        public void onError(SpeechError speechError) {
            Log.e(TAG, "ASR failed: " + speechError.toString());
            String err = "抱歉，语音解析失败";
            if (speechError != null) {
                // Error codes 5 and 13 get their own string resources. Any other code is formatted
                // into the common message, and the error is logged to analytics with its type,
                // code and text.
                if (speechError.getErrCode() == 5) {
                    err = getAppContext().getString(R.string.voice_control_err_permission);
                } else if (speechError.getErrCode() == 13) {
                    err = getAppContext().getString(R.string.voice_control_err_network);
                } else {
                    err = String.format(getAppContext().getString(R.string.voice_control_err_common), speechError.getErrCode());
                }
                Map<String, String> params = new HashMap<>();
                params.put("err_type", String.valueOf(speechError.getErrType()));
                params.put("err_code", String.valueOf(speechError.getErrCode()));
                params.put("err_msg", speechError.getErrMsg());
                Analytics2.trackVoiceEvent("asr_failed", params);
            }
            for (Listener l : listeners()) {
                l.onError(err);
            }
        }

        @Override
        public void onPartialResults(SpeechResult speechResult) {
            for (Listener l : listeners()) {
                l.onPartialResult(speechResult);
            }
        }
    };
    /**
     * Parses the NLP answer and, outside India, runs the matching handler. Every outcome is then
     * reported to the listeners as a reply or an error.
     */
    private NlpListener nlpListener = new NlpListener() {
        @Override
        public void onResult(SpeechResult result) {
            Log.d(TAG, "NLP response: " + result.getResponse());
            Log.d(TAG, "NLP answer: " + result.getAnswer());
            if (result != null && result.getAnswer() != null) {
                // The India variant speaks the answer's "text" if it is non-empty and passes the
                // "content" object's JSON to the listeners. An answer without "content" fails and
                // is dropped silently.
                if (AppConfig.isIndia()) {
                    if (result != null && result.getAnswer() != null) {
                        if (!listeners().isEmpty()) {
                            String answer = result.getAnswer();
                            try {
                                JSONObject jsonObject = new JSONObject(answer);
                                JSONObject jsonObject1 = jsonObject.optJSONObject("content");
                                Log.i(TAG, "content string: " + jsonObject1.toString());
                                String content = jsonObject.optString("text");
                                if (!StringUtils.isEmpty(content)) {
                                    speak(content);
                                }
                                for (Listener l : listeners()) {
                                    l.onQueryResult(jsonObject1.toString());
                                }
                            } catch (Exception e) {
                                // answers without a usable "content" object are ignored
                            }
                        }
                    }
                } else {
                    IntentionResult speechReply = new IntentionResult();
                    try {
                        JSONObject answer = new JSONObject(result.getAnswer());
                        JSONObject intention = answer.optJSONObject("intention");
                        if (intention != null) {
                            Log.d(TAG, "NLP intention: " + intention);
                            String domain = intention.optString("domain");
                            String entity = intention.optString("entity");
                            String action = intention.optString("action");

                            Map<String, String> params = new HashMap<>();
                            params.put("domain", domain);
                            params.put("entity", entity);
                            params.put("action", action);
                            Analytics2.trackVoiceEvent("nlp_result", params);

                            // Both a domain and an action are required; otherwise the reply is
                            // marked failed.
                            if (!domain.isEmpty() && !action.isEmpty()) {
                                IntentionHandler controller;
                                RemoteDevice targetDevice = null;
                                // Channel requests always go to the set-top-box handler and the
                                // current device. Other domains need an entity, which picks both
                                // the handler and the device.
                                if (domain.equalsIgnoreCase("tvChannelControl")) {
                                    controller = defaultController;
                                    targetDevice = DeviceModelManager.SingletonHolder.getInstance().currentDevice;
                                } else if (!entity.isEmpty()) {
                                    controller = controllers.get(entity);
                                    targetDevice = findTargetDevice(intention, entity);
                                } else {
                                    speechReply.success = false;
                                    return;
                                }
                                if (controller != null) {


                                    // Without a target, the message names what the user should
                                    // add: a set-top box for channel control, the entity's label,
                                    // or a generic device.
                                    if (targetDevice == null) {
                                        speechReply.success = false;
                                        if (domain.equalsIgnoreCase("tvChannelControl")) {
                                            speechReply.reply = "对不起，您还没有绑定机顶盒，请在电视节目页面绑定机顶盒";
                                        } else {
                                            String deviceName = getTypeLabel(entity);
                                            if (deviceName != null) {
                                                speechReply.reply = "对不起，您还没有" + deviceName + "，请先添加一个" + deviceName;
                                            } else {
                                                speechReply.reply = "对不起，没有找到支持该操作的设备， 请先添加设备";
                                            }
                                        }
                                        return;
                                    }
                                    // The handler's result replaces the default reply and decides
                                    // whether listeners see onQueryResult or onError.
                                    speechReply = controller.handleIntention(targetDevice, action, intention);
                                    Log.d(TAG, "speakText: " + speechReply.reply);
                                } else {
                                    String deviceName = getTypeLabel(entity);
                                    if (deviceName != null) {
                                        speechReply.reply = "对不起，暂不支持对" + deviceName + "的语音控制";
                                    } else {
                                        speechReply.reply = "对不起，暂不支持对该设备的语音控制";
                                    }
                                    speechReply.success = false;
                                }
                            } else {
                                speechReply.success = false;
                            }
                        } else {
                            speechReply.success = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // every outcome, including early returns and failures, is reported
                        if (!listeners().isEmpty()) {
                            Map<String, String> params = new HashMap<>();
                            params.put("query", result.getQuery());
                            params.put("speak_text", speechReply.reply);
                            if (speechReply.success) {
                                for (Listener l : listeners()) {
                                    l.onQueryResult(speechReply.reply);
                                }
                                Analytics2.trackVoiceEvent("nlp_success", params);
                            } else {
                                for (Listener l : listeners()) {
                                    l.onError(speechReply.reply);
                                }
                                Analytics2.trackVoiceEvent("nlp_failed", params);
                            }
                        }
                    }
                }
            } else {
                for (Listener l : listeners()) {
                    l.onError(NOT_UNDERSTOOD);
                }
            }
        }

        @Override
        public void onError(SpeechError speechError) {
        }


    };

    private TtsListener ttsListener = new TtsListener() {
        @Override
        public void onTtsTransStart() {

        }

        @Override
        public void onTtsTransEnd(boolean isSuccess) {

        }

        @Override
        public void onPlayStart() {

        }

        @Override
        public void onPlayFinish() {

        }

        @Override
        public void onError(SpeechError error) {

        }
    };
    private RemoteDevice findTargetDevice(JSONObject intention, String entity) {
        Log.d(TAG, "getDeviceFromIntention: " + intention);
        RemoteDevice targetDevice = null;
        // A non-empty "device_list" wins. Otherwise the entity's handler supplies its default
        // device, or its first device if there is no default.
        String deviceListString = intention.optString("device_list");
        if (deviceListString != null && deviceListString.length() > 0) {
            String[] deviceIds = deviceListString.split(",");
            if (deviceIds != null && deviceIds.length > 0) {
                // Only the first id is used, so "12,15" targets device 12. A non-numeric id
                // throws, which the NLP listener catches.
                int id = Integer.parseInt(deviceIds[0]);
                targetDevice = DeviceModelManager.SingletonHolder.getInstance().findDeviceById(id);
            }
        } else {
            IntentionHandler controller = controllers.get(entity);
            if (controller != null) {
                targetDevice = controller.getDefaultDevice();
                if (targetDevice == null) {
                    List<RemoteDevice> devices = controller.getDevices();
                    if (devices != null && devices.size() > 0) {
                        targetDevice = devices.get(0);
                    }
                }
            }
        }
        if (targetDevice != null) {
            Log.d(TAG, "target device name: " + targetDevice.name);
        }
        return targetDevice;
    }


    /**
     * Returns null for entities not listed here, which makes callers use the generic device
     * wording.
     */
    private static String getTypeLabel(String entity) {
        String deviceName = null;
        switch (entity) {
            case "stb":
                deviceName = "机顶盒";
                break;
            case "camera":
                deviceName = "相机";
                break;
            case "aircondition":
                deviceName = "空调";
                break;
            case "tv":
                deviceName = "电视";
                break;
            case "dvd":
                deviceName = "DVD播放机";
                break;
            case "heater":
                deviceName = "热水器";
                break;
            case "amp":
                deviceName = "功放";
                break;
            case "projector":
                deviceName = "投影仪";
                break;
            case "fan":
                deviceName = "风扇";
                break;
            case "purifier":
                deviceName = "空气净化器";
                break;
            case "light":
                deviceName = "灯泡";
                break;
        }
        return deviceName;
    }

    private static Context getAppContext() {
        return XMRCApplication.getInstance().getApplicationContext();
    }


    public void speak(String text) {
        // Builds a new TtsRequest for each call. TTS events go to ttsListener.
        TtsRequest request = new TtsRequest();
        request.setTextToSpeak(text);
        speechEngine.speak(request);
    }

    private void showOverlay(Activity activity, View holder) {
        // The popup is created before startListening so that listeners() already includes it when
        // the first recognition callback arrives.
        popup = new VoiceControlPopup(activity);
        View parent = activity.getWindow().getDecorView();
        startListening();
        popup.showNearAnchor(parent, holder);
    }

    /**
     * Adds the handler under its type name and merges its device types into handledTypes.
     */
    private void registerController(IntentionHandler controller) {
        controllers.put(controller.getTypeName(), controller);
        for (Integer type : controller.getDeviceTypes()) {
            handledTypes.add(type);
        }
    }

    public void startListening() {
        // Builds the device context for NLP, then starts one combined ASR and NLP session. The
        // ASR, NLP and TTS requests are created on the first call and reused afterwards.
        JSONArray jsDevices = new JSONArray();
        ArrayList<JSONObject> jsonObjects = new ArrayList<>();
        List<RemoteDevice> devices = DeviceModelManager.SingletonHolder.getInstance().getAllDevices();
        Log.d(TAG, "devices size: " + devices.size());
        int stbId = DeviceModelManager.SingletonHolder.getInstance().currentDeviceId;
        for (RemoteDevice rd : devices) {
            MatchRecord device = (MatchRecord) rd.device;
            int type = device.getType();
            int deviceId = rd.remoteId;
            // Only remote devices of type 101 or 102 are considered, and among them only types
            // some handler accepts.
            if (rd.type != 101 && rd.type != 102) {
                Log.d(TAG, "Ignore device type for voice control: " + rd.type);
                continue;
            }
            if (handledTypes.contains(type)) {
                String myId = String.valueOf(deviceId);
                String myName = rd.name;
                String myType = DeviceInfoFactory.getDeviceName(XMRCApplication.getInstance().getApplicationContext(), device.getType());
                String myBrand = device.getBrandName();
                // Devices of type 10001 are reported with a fixed brand and with the type name of
                // type 1.
                if (type == 10001) {
                    myBrand = "示例品牌";
                    myType = DeviceInfoFactory.getDeviceName(XMRCApplication.getInstance().getApplicationContext(), 1);
                }
                JSONObject deviceJson = new JSONObject();
                try {
                    deviceJson.put("id", myId);
                    deviceJson.put("name", myName);
                    deviceJson.put("brand", myBrand);
                    deviceJson.put("type", myType);
                    // The current set-top box is marked selectedSTB and moved to the front of the
                    // list. The others keep their order.
                    if (stbId > 0 && deviceId == stbId) {
                        deviceJson.put("selectedSTB", true);
                        jsonObjects.add(0, deviceJson);
                    } else {
                        jsonObjects.add(deviceJson);
                    }
                } catch (Exception e) {
                    // JSONException
                    e.printStackTrace();
                }
            }
        }
        for (JSONObject jsonObject : jsonObjects) {
            jsDevices.put(jsonObject);
        }
        JSONObject contextData = new JSONObject();
        try {
            contextData.put("all_devices", jsDevices);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "contextData: " + contextData.toString());
        if (asrRequest == null) {
            asrRequest = new AsrRequest();
            asrRequest.setUseVad(true);
        }
        if (nlpRequest == null) {
            nlpRequest = new NlpRequest();
        }
        if (ttsRequest == null) {
            ttsRequest = new TtsRequest();
        }

        // Outside the mainland China region, ASR uses the default locale as language-country, for
        // example "en-US".
        if (!AppConfig.isMainlandChinaRegion()) {
            String language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
            asrRequest.setLang(language);
        }
        SpeechEngine.ParamBuilder paramBuilder;
        paramBuilder = new SpeechEngine.ParamBuilder();
        // The device list goes to NLP as context under "mi_remote". startIntegrally runs
        // recognition followed by NLP, with results arriving in asrListener and nlpListener.
        nlpRequest.setContext("mi_remote", contextData.toString());
        paramBuilder.needAsr().setAsrRequest(asrRequest).needNlp().setNlpRequest(nlpRequest);
        speechEngine.startIntegrally(paramBuilder);
    }

    public void stopListening() {
        // Ends the recording and closes the popup if it is showing. finishSpeech ends the
        // recording only.
        speechEngine.endSpeech();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private void setCallback(final Listener cb) {
        // Only one external listener is held, so setting a new one replaces the previous one.
        listener = cb;
    }

    private void clearCallback() {
        listener = null;
    }

    private void reset() {
        // Rebuilds the handler registry from empty with the same handlers, and the same order, as
        // the constructor.
        controllers = new HashMap<>();
        handledTypes = new HashSet<>();
        registerController(new AcNlpProcessor());
        registerController(new TvIntentProcessor());
        defaultController = new VoiceControlStb();
        registerController(defaultController);
        registerController(new FanIntentionHandler());
    }

    private void initEngine() {
        // Mainland China uses the online environment. Elsewhere the sandbox environment is used
        // with a user agent that carries the app's version code. Listeners are attached last.
        speechEngine = SpeechEngine.createEngine(XMRCApplication.getInstance().getApplicationContext(), 1, APP_ID, APP_KEY);
        if (AppConfig.isMainlandChinaRegion()) {
            speechEngine.setEnv(ENV_ONLINE, APP_ID, APP_KEY);
        } else {
            speechEngine.setEnv(ENV_SANDBOX, APP_ID, APP_KEY);
            String userAgent = String.format("MiRemote; Sensy/1.56 Build/%d Channel/Release OS/Android", AppConfig.getVersionCode());
            speechEngine.setUserAgent(userAgent);
        }
        speechEngine.setAsrLisnter(asrListener);
        speechEngine.setNlpListener(nlpListener);
        speechEngine.setTtsListener(ttsListener);
    }

    /** The listener and the popup, those that are set. */
    private List<Listener> listeners() {
        // A fresh list on each call, with the listener first and then the popup, so callbacks can
        // change either field without disturbing an iteration in progress.
        List<Listener> result = new ArrayList<>(2);
        if (listener != null) {
            result.add(listener);
        }
        if (popup != null) {
            result.add(popup);
        }
        return result;
    }

    /** The popup's final text (reply or error) is spoken. */
    public void notifyResult(String text) {
        if (!TextUtils.isEmpty(text)) {
            speak(text);
        }
    }

    /** Ends the speech being recorded; the recognition result still comes. */
    public void finishSpeech() {
        speechEngine.endSpeech();
    }
}
