/*
 * Answers TV voice commands by turning an action string into a key press and a spoken reply.
 * handleIntention checks the device kind: kinds 10000 and 10001 go to buildIrResult, which sends
 * fixed IR keys from an IrKeyCodes instance through the app's IR controller. All other kinds go to
 * buildLocalResult, which asks the RemoteDevice itself whether it supports a named key before
 * sending it. Both builders return a fresh VoiceController.IntentionResult whose reply is set per
 * action and whose success is set false only for actions they do not recognise. The remaining
 * methods describe the handler to its caller: type name "tv", the device type ids, the TV device
 * list and no default device.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.IrKeyCodes;

public final class TvIntentProcessor implements VoiceController.IntentionHandler {
    private static String TAG = "TVNLPProcessor";

    /**
     * Holds the IR key objects that buildIrResult sends; there is one set per processor instance,
     * and it is only read here.
     */
    private IrKeyCodes irCommands = new IrKeyCodes();


    /**
     * Pairs a parsed action with a reply; parseIntent fills only action, so reply stays null.
     */
    private final class IntentResult {
        String action;
        String reply;
    }


    /**
     * Reads the optional "action" field from the intention JSON; when the field is absent, action
     * stays null, and any exception is printed and swallowed so a partly filled result is still
     * returned.
     */
    private IntentResult parseIntent(JSONObject intention) {
        IntentResult intentResult = new IntentResult();
        try {

            if (intention.has("action")) {
                intentResult.action = intention.optString("action");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return intentResult;
    }

    /**
     * Sends the action as a named key on the device itself, checking supportsKey first so a key
     * the device lacks is never sent; in that case the reply and success keep whatever defaults
     * IntentionResult gives them.
     */
    private static VoiceController.IntentionResult buildLocalResult(RemoteDevice device, String action) {
        VoiceController.IntentionResult result = new VoiceController.IntentionResult();

        // action must be non-null, since a switch on a null String throws NullPointerException;
        // matching is case-sensitive, so "Open" falls to default.
        switch (action) {
            case "open":
                if (device.supportsKey("power")) {
                    device.sendKey("power");
                    result.reply = "打开" + device.name;
                }
                break;
            // Prefers a dedicated power-off key and falls back to the power toggle; the reply is
            // set even when neither key exists. Example: a device with only "power" gets
            // sendKey("power") and the reply "关闭" followed by its name.
            case "close":
                if (device.supportsKey("poweroff")) {
                    device.sendKey("poweroff");
                } else if (device.supportsKey("power")) {
                    device.sendKey("power");
                }
                result.reply = "关闭" + device.name;
                break;
            case "channel_next":
                if (device.supportsKey("ch+")) {
                    device.sendKey("ch+");
                    result.reply = "下一频道";
                }
                break;
            case "channel_prev":
                if (device.supportsKey("ch-")) {
                    device.sendKey("ch-");
                    result.reply = "上一频道";
                }
                break;
            case "volume_up":
                if (device.supportsKey("vol+")) {
                    device.sendKey("vol+");
                    result.reply = "音量增大";
                }
                break;
            case "volume_down":
                if (device.supportsKey("vol-")) {
                    device.sendKey("vol-");
                    result.reply = "音量减小";
                }
                break;
            case "navigate_back":
                if (device.supportsKey("back")) {
                    device.sendKey("back");
                    result.reply = "返回";
                }
                break;
            case "navigate_home":
                if (device.supportsKey("home")) {
                    device.sendKey("home");
                    result.reply = "回到主页";
                }
                break;
            case "navigate_menu":
                if (device.supportsKey("menu")) {
                    device.sendKey("menu");
                    result.reply = "菜单";
                }
                break;
            case "navigate_ok":
                if (device.supportsKey("ok")) {
                    device.sendKey("ok");
                    result.reply = "确认";
                }
                break;
            case "mute":
                if (device.supportsKey("mute")) {
                    device.sendKey("mute");
                    result.reply = "电视静音";
                }
                break;
            // Unknown actions send nothing and mark the result unsuccessful, including the four
            // navigate_up/down/left/right actions that only the IR path handles.
            default:
                result.reply = "对不起，我没有听懂";
                result.success = false;
                break;
        }

        return result;
    }

    /**
     * Goes through the shared controller from AppConfig rather than the device, so the IR key is
     * emitted regardless of which RemoteDevice was passed.
     */
    private static void sendIrCommand(IrKey key) {
        AppConfig.getIrController().send(key);
    }

    /**
     * Sends IR keys without asking whether the device supports them, so every recognised action
     * sets a reply; device is used only for its name in the open and close replies.
     */
    private VoiceController.IntentionResult buildIrResult(RemoteDevice device, String action) {
        VoiceController.IntentionResult result = new VoiceController.IntentionResult();

        switch (action) {
            // Open and close send the same powerSecondary key, so both toggle power and only the
            // reply states the intended direction.
            case "open":
                sendIrCommand(irCommands.powerSecondary);
                result.reply = "打开" + device.name;
                break;
            case "close":
                sendIrCommand(irCommands.powerSecondary);
                result.reply = "关闭" + device.name;
                break;
            case "volume_up":
                sendIrCommand(irCommands.volAddKey);
                result.reply = "音量增大";
                break;
            case "volume_down":
                sendIrCommand(irCommands.volSubKey);
                result.reply = "音量减小";
                break;
            // The IR path supports directional navigation but has no channel or mute cases, so
            // those actions fall to default here.
            case "navigate_up":
                sendIrCommand(irCommands.upKey);
                result.reply = "向上";
                break;
            case "navigate_down":
                sendIrCommand(irCommands.downKey);
                result.reply = "向下";
                break;
            case "navigate_left":
                sendIrCommand(irCommands.leftKey);
                result.reply = "向左";
                break;
            case "navigate_right":
                sendIrCommand(irCommands.rightKey);
                result.reply = "向右";
                break;
            case "navigate_back":
                sendIrCommand(irCommands.backKey);
                result.reply = "返回";
                break;
            case "navigate_home":
                sendIrCommand(irCommands.homeKey);
                result.reply = "回到桌面";
                break;
            case "navigate_menu":
                sendIrCommand(irCommands.menuKey);
                result.reply = "菜单";
                break;
            case "navigate_ok":
                sendIrCommand(irCommands.okKey);
                result.reply = "确认";
                break;
            default:
                result.reply = "对不起，我没有听懂";
                result.success = false;
                break;
        }

        return result;
    }

    /**
     * Dispatch depends only on device.getKind() and the already extracted action string; the
     * intention JSON plays no part in which key is sent.
     */
    @Override
    public final VoiceController.IntentionResult handleIntention(RemoteDevice device, String action, JSONObject intention) {
        VoiceController.IntentionResult result;

        new StringBuilder("intention: ").append(intention);
        new StringBuilder("deviceName: ").append(device.name);
        new StringBuilder("getDeviceTypeId: ").append(device.getKind());

        // Device kinds 10000 and 10001 are driven through the IR controller
        if (device.getKind() == 10001 || device.getKind() == 10000) {
            result = buildIrResult(device, action);
        } else {
            result = buildLocalResult(device, action);
        }

        return result;
    }

    @Override
    public final String getTypeName() {
        return "tv";
    }

    /**
     * Builds a new list on each call holding the ids 1 and 10001.
     */
    @Override
    public final List<Integer> getDeviceTypes() {
        ArrayList<Integer> deviceTypeIds = new ArrayList<>();
        deviceTypeIds.add(Integer.valueOf(1));
        deviceTypeIds.add(Integer.valueOf(10001));
        return deviceTypeIds;
    }
    
    @Override
    public final List<RemoteDevice> getDevices() {
        return DeviceModelManager.getInstance().getTvOnlyDevices();
    }
    
    /**
     * Always returns null.
     */
    @Override
    public final RemoteDevice getDefaultDevice() {
        return null;
    }
}
