package com.xiaomi.mitv.phone.remotecontroller.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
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
import com.xiaomi.mitv.phone.assistant.ui.dialog.VoiceControlPopup;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VoiceController {
    public static final String NOT_UNDERSTOOD = "对不起，我没有听懂";
    private static final String TAG = "VoiceControlManager";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_KEY_ALT = "YOUR_ALT_APP_KEY";
    private static final String APP_ID_ALT = "YOUR_ALT_APP_ID";

    private static final int ENV_ONLINE = 0;
    private static final int ENV_SANDBOX = 3;
    private static VoiceController instance;
    public VoiceCallback callback;
    private SpeechEngine speechEngine;
    private AsrRequest asrRequest;
    private NlpRequest nlpRequest;
    private TtsRequest ttsRequest;
    private VoiceControlPopup popupWindow;

    public interface DeviceController {
        String getKey();

        List<Integer> getHandledTypes();

        List<RemoteDevice> getDevices();

        RemoteDevice getDevice();

        SpeechReply handleIntention(RemoteDevice remoteDevice, String type, JSONObject intention);
    }

    public interface VoiceCallback {

        void onStart();

        void onResult2(SpeechResult result);

        void onPartialResult(SpeechResult result);

        void onError3(String error);

        void onSpeak(String result);
    }

    public static final class SpeechReply {
        /**
         * An untouched reply counts as a success that speaks the "not understood" text.
         */
        public String speakText = NOT_UNDERSTOOD;
        public boolean success = true;
    }


    HashMap<String, DeviceController> controllers = new HashMap<>();
    DeviceController defaultController;
    private HashSet<Integer> handledTypes = new HashSet<>();

    private AsrListener asrListener = new AsrListener.SimpleAsrListener() {
        @Override
        public void onResults(SpeechResult speechResult) {
            Log.d(TAG, "ASR response: " + speechResult.getResponse());
            if (callback != null) {
                callback.onResult2(speechResult);
            }
            // The analytics event is recorded after the callback, whether or not a callback is
            // set.
            Analytics2.trackVoiceAction("asr_success");
        }

        @Override
        public void onError(SpeechError speechError) {
            Log.e(TAG, "ASR failed: " + speechError.toString());
            String err = "抱歉，语音解析失败";
            if (speechError != null) {
                // Code 5 gets the permission message and 13 the network message. Any other code is
                // formatted into the common message.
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
            if (callback != null) {
                callback.onError3(err);
            }
        }

        @Override
        public void onPartialResults(SpeechResult speechResult) {
            if (callback != null) {
                callback.onPartialResult(speechResult);
            }
        }
    };
    private NlpListener nlpListener = new NlpListener() {
        @Override
        public void onResult(SpeechResult result) {
            Log.d(TAG, "NLP response: " + result.getResponse());
            Log.d(TAG, "NLP answer: " + result.getAnswer());
            // An absent answer is reported as not understood, in both regions.
            if (result != null && result.getAnswer() != null) {
                if (AppConfig.isIndia()) {
                    if (result != null && result.getAnswer() != null) {
                        if (callback != null) {
                            String answer = result.getAnswer();
                            try {
                                JSONObject jsonObject = new JSONObject(answer);
                                JSONObject jsonObject1 = jsonObject.optJSONObject("content");
                                // This dereferences content before anything is spoken. An answer
                                // without it is neither spoken nor passed to onSpeak.
                                Log.i(TAG, "content string: " + jsonObject1.toString());
                                String content = jsonObject.optString("text");
                                if (!StringUtils.isEmpty(content)) {
                                    speak(content);
                                }
                                callback.onSpeak(jsonObject1.toString());
                            } catch (Exception e) {
                                // answers without a usable "content" object are ignored
                            }
                        }
                    }
                } else {
                    SpeechReply speechReply = new SpeechReply();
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

                            // optString gives "" for missing keys, so both domain and action must
                            // be present and non-empty to route the request.
                            if (!domain.isEmpty() && !action.isEmpty()) {
                                DeviceController controller;
                                RemoteDevice targetDevice = null;
                                // Channel requests ignore the entity. They always go to the
                                // set-top box controller and the currently selected device.
                                if (domain.equalsIgnoreCase("tvChannelControl")) {
                                    controller = defaultController;
                                    targetDevice = DeviceModelManager.SingletonHolder.getInstance().currentDevice;
                                } else if (!entity.isEmpty()) {
                                    controller = controllers.get(entity);
                                    targetDevice = findTargetDevice(intention, entity);
                                } else {
                                    speechReply.success = false;
                                    // Returning here still runs the finally block, which reports a
                                    // failure with the default "not understood" text.
                                    return;
                                }
                                if (controller != null) {


                                    if (targetDevice == null) {
                                        speechReply.success = false;
                                        if (domain.equalsIgnoreCase("tvChannelControl")) {
                                            speechReply.speakText = "对不起，您还没有绑定机顶盒，请在电视节目页面绑定机顶盒";
                                        } else {
                                            String deviceName = getTypeLabel(entity);
                                            if (deviceName != null) {
                                                speechReply.speakText = "对不起，您还没有" + deviceName + "，请先添加一个" + deviceName;
                                            } else {
                                                speechReply.speakText = "对不起，没有找到支持该操作的设备， 请先添加设备";
                                            }
                                        }
                                        // The finally block reports this reply as a failure, so
                                        // the text set above is what the callback receives.
                                        return;
                                    }
                                    // The controller's reply replaces the local one whole, so its
                                    // success flag and text alone decide what the finally block
                                    // reports.
                                    speechReply = controller.handleIntention(targetDevice, action, intention);
                                    Log.d(TAG, "speakText: " + speechReply.speakText);
                                } else {
                                    String deviceName = getTypeLabel(entity);
                                    if (deviceName != null) {
                                        speechReply.speakText = "对不起，暂不支持对" + deviceName + "的语音控制";
                                    } else {
                                        speechReply.speakText = "对不起，暂不支持对该设备的语音控制";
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
                        if (callback != null) {
                            Map<String, String> params = new HashMap<>();
                            params.put("query", result.getQuery());
                            params.put("speak_text", speechReply.speakText);
                            if (speechReply.success) {
                                callback.onSpeak(speechReply.speakText);
                                Analytics2.trackVoiceEvent("nlp_success", params);
                            } else {
                                callback.onError3(speechReply.speakText);
                                Analytics2.trackVoiceEvent("nlp_failed", params);
                            }
                        }
                    }
                }
            } else if (callback != null) {
                callback.onError3(NOT_UNDERSTOOD);
            }
        }

        // NLP errors are not forwarded, so the callback hears nothing in that case.
        @Override
        public void onError(SpeechError speechError) {
        }


    };

    /**
     * All speech playback events are ignored.
     */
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
    /**
     * Returns null when no device can be found, and the caller turns that into a spoken error.
     */
    private RemoteDevice findTargetDevice(JSONObject intention, String entity) {
        Log.d(TAG, "getDeviceFromIntention: " + intention);
        RemoteDevice targetDevice = null;
        String deviceListString = intention.optString("device_list");
        // An explicit device list from the intention wins. Otherwise the controller's own device
        // is used, then the first of its devices, and null if it has none.
        if (deviceListString != null && deviceListString.length() > 0) {
            String[] deviceIds = deviceListString.split(",");
            if (deviceIds != null && deviceIds.length > 0) {
                // Only the first id is used. For "12,7" the target is device 12. A non-numeric id
                // throws here, and the caller's catch ends the request.
                int id = Integer.parseInt(deviceIds[0]);
                targetDevice = DeviceModelManager.SingletonHolder.getInstance().findDeviceById(id);
            }
        } else {
            DeviceController controller = controllers.get(entity);
            if (controller != null) {
                targetDevice = controller.getDevice();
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
     * Registration order matters only for equal keys: a later controller with the same key
     * replaces the earlier one. The set-top box controller is also the default for channel
     * requests.
     */
    private VoiceController() {
        registerController(new AcNlpProcessor());
        registerController(new TvIntentProcessor());
        defaultController = new VoiceControlStb();
        registerController(defaultController);
        registerController(new FanIntentionHandler());
    }

    /**
     * Returns null for any entity not listed, and callers then fall back to a generic sentence.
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

    /**
     * Synchronized so that only one instance and one engine are ever created. The engine is set up
     * right after construction.
     */
    public static synchronized VoiceController getInstance() {
        if (instance == null) {
            instance = new VoiceController();
            instance.initEngine();
        }
        return instance;
    }

    public void speak(String text) {
        TtsRequest request = new TtsRequest();
        request.setTextToSpeak(text);
        speechEngine.speak(request);
    }

    /**
     * Listening starts before the popup is shown.
     */
    private void showOverlay(Activity activity, View holder) {
        popupWindow = new VoiceControlPopup(activity, holder);
        View parent = activity.getWindow().getDecorView();
        startListening();
        popupWindow.showAnimated(parent, holder);
    }

    /**
     * The handled types are the union over all controllers. startListening uses them to decide
     * which devices to describe.
     */
    private void registerController(DeviceController controller) {
        controllers.put(controller.getKey(), controller);
        for (Integer type : controller.getHandledTypes()) {
            handledTypes.add(type);
        }
    }

    public void startListening() {
        JSONArray jsDevices = new JSONArray();
        ArrayList<JSONObject> jsonObjects = new ArrayList<>();
        List<RemoteDevice> devices = DeviceModelManager.SingletonHolder.getInstance().getAllDevices();
        Log.d(TAG, "devices size: " + devices.size());
        int stbId = DeviceModelManager.SingletonHolder.getInstance().currentDeviceId;
        for (RemoteDevice rd : devices) {
            // The cast happens before the type filter, so every device in the list must hold a
            // MatchRecord.
            MatchRecord device = (MatchRecord) rd.device;
            int type = device.getType();
            int deviceId = rd.remoteId;
            // Only remotes of type 101 or 102 are offered. After that, the MatchRecord type must
            // also be one a registered controller handles.
            if (rd.type != 101 && rd.type != 102) {
                Log.d(TAG, "Ignore device type for voice control: " + rd.type);
                continue;
            }
            if (handledTypes.contains(type)) {
                String myId = String.valueOf(deviceId);
                String myName = rd.name;
                String myType = DeviceInfoFactory.getDeviceName(XMRCApplication.getInstance().getApplicationContext(), device.getType());
                String myBrand = device.getBrandName();
                // Type 10001 is described with a fixed brand and the name of type 1, not its own.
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
                    // The selected set-top box is flagged and moved to the front of the list. A
                    // stbId of 0 or less means none is selected, so no entry is flagged.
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
        // The requests are created once and reused across sessions, so VAD is only set at
        // creation.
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

        if (!AppConfig.isMainlandChinaRegion()) {
            // The tag is built from the default locale, for example "en-IN" for English in India.
            String language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
            asrRequest.setLang(language);
        }
        SpeechEngine.ParamBuilder paramBuilder;
        paramBuilder = new SpeechEngine.ParamBuilder();
        // The device context is rebuilt on every start, so it follows devices added or removed
        // since the last session.
        nlpRequest.setContext("mi_remote", contextData.toString());
        paramBuilder.needAsr().setAsrRequest(asrRequest).needNlp().setNlpRequest(nlpRequest);
        speechEngine.startIntegrally(paramBuilder);
    }

    /**
     * Ends the speech session first, then closes the popup if it is showing.
     */
    public void stopListening() {
        speechEngine.endSpeech();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Only one callback is kept, and setting a new one replaces the old.
     */
    private void setCallback(final VoiceCallback cb) {
        callback = cb;
    }

    private void clearCallback() {
        callback = null;
    }

    /**
     * Rebuilds the same controllers as the constructor, on fresh collections, so no stale keys or
     * types survive.
     */
    private void reset() {
        controllers = new HashMap<>();
        handledTypes = new HashSet<>();
        registerController(new AcNlpProcessor());
        registerController(new TvIntentProcessor());
        defaultController = new VoiceControlStb();
        registerController(defaultController);
        registerController(new FanIntentionHandler());
    }

    private void initEngine() {
        // Mainland China uses the online environment. Elsewhere the sandbox is used, with a user
        // agent carrying the version code, e.g. "Build/123" for version 123.
        speechEngine = SpeechEngine.createEngine(XMRCApplication.getInstance().getApplicationContext(), 1, APP_ID, APP_KEY);
        if (AppConfig.isMainlandChinaRegion()) {
            speechEngine.setEnv(ENV_ONLINE, APP_ID, APP_KEY);
        } else {
            speechEngine.setEnv(ENV_SANDBOX, APP_ID, APP_KEY);
            String userAgent = String.format("MiRemote; Sensy/1.56 Build/%d Channel/Release OS/Android", AppConfig.getVersionCode());
            speechEngine.setUserAgent(userAgent);
        }
        // The listeners are fields initialized before the constructor runs, so they are ready when
        // attached here.
        speechEngine.setAsrLisnter(asrListener);
        speechEngine.setNlpListener(nlpListener);
        speechEngine.setTtsListener(ttsListener);
    }
}
