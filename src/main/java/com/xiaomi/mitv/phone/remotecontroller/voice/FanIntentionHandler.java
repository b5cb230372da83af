/*
 * Turns a parsed voice intention into fan remote key presses and a short reply. handleIntention
 * takes a device, an action string and the JSON object, sends at most one key and returns an
 * IntentionResult. For several actions it tries a first key name and falls back to other key names
 * when the remote lacks the first. getDevices filters the shared device list by type and kind,
 * getDeviceTypes and getTypeName identify the handler, and no default device is offered.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;

public final class FanIntentionHandler implements VoiceController.IntentionHandler {
    private static String TAG = "FanNLPProcessor";

    /**
     * Copies the action field into a new holder. A missing field leaves action null, and any
     * exception is printed rather than thrown, so a holder is always returned.
     */
    private FanParsedIntent parseAction(JSONObject object) {
        FanParsedIntent parsedIntent = new FanParsedIntent();
        try {
            if (object.has("action")) {
                parsedIntent.action = object.optString("action");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsedIntent;
    }

    @Override
    public final VoiceController.IntentionResult handleIntention(RemoteDevice device, String action, JSONObject object) {
        StringBuilder sb = new StringBuilder("intention: ");
        sb.append(object);
        StringBuilder sb2 = new StringBuilder("deviceName: ");
        sb2.append(device.name);
        // A new result on each call. Cases that find no supported key send nothing and leave reply
        // as the result starts.
        VoiceController.IntentionResult result = new VoiceController.IntentionResult();
        // Switching on a null action throws NullPointerException. Any string not listed reaches
        // default.
        switch (action) {
            case "open":
                if (device.supportsKey("power")) {
                    device.sendKey("power");
                    result.reply = "打开" + device.name;
                    break;
                }
                break;
            // Prefers a dedicated poweroff key over the power toggle. The reply is set even when
            // neither key exists.
            case "close":
                if (device.supportsKey("poweroff")) {
                    device.sendKey("poweroff");
                } else if (device.supportsKey("power")) {
                    device.sendKey("power");
                }
                result.reply = "关闭" + device.name;
                break;
            // Cycles speed with whichever of the two speed key names the remote supports. The
            // reply is set regardless.
            case "switch_speed":
                if (device.supportsKey("wind_speed")) {
                    device.sendKey("wind_speed");
                } else if (device.supportsKey("fanspeed")) {
                    device.sendKey("fanspeed");
                }
                result.reply = "改变风速";
                break;
            // Tries the dedicated up key first. Without it, a cycling speed key is sent and the
            // reply says the speed changed instead. Example: a remote with only fanspeed gets
            // fanspeed and the change reply.
            case "speed_up":
                if (device.supportsKey("wind_speed_up")) {
                    device.sendKey("wind_speed_up");
                    result.reply = "增大风速";
                    break;
                } else if (device.supportsKey("wind_speed")) {
                    device.sendKey("wind_speed");
                    result.reply = "改变风速";
                    break;
                } else if (device.supportsKey("fanspeed")) {
                    device.sendKey("fanspeed");
                    result.reply = "改变风速";
                    break;
                }
                break;
            // Same fallback order as speed_up, with the down key as the first choice.
            case "speed_down":
                if (device.supportsKey("wind_speed_down")) {
                    device.sendKey("wind_speed_down");
                    result.reply = "减小风速";
                    break;
                } else if (device.supportsKey("wind_speed")) {
                    device.sendKey("wind_speed");
                    result.reply = "改变风速";
                    break;
                } else if (device.supportsKey("fanspeed")) {
                    device.sendKey("fanspeed");
                    result.reply = "改变风速";
                    break;
                }
                break;
            case "switch_wind_type":
                if (device.supportsKey("wind_type")) {
                    device.sendKey("wind_type");
                    result.reply = "改变风类";
                    break;
                }
                break;
            case "set_timer":
                if (device.supportsKey("timer")) {
                    device.sendKey("timer");
                    result.reply = "设置定时";
                    break;
                }
                break;
            case "mute":
                if (device.supportsKey("mute")) {
                    device.sendKey("mute");
                    result.reply = "静音模式";
                    break;
                }
                break;
            // Sends oscillation or, failing that, shake_wind. The reply is set even if neither key
            // exists.
            case "swing":
                if (device.supportsKey("oscillation")) {
                    device.sendKey("oscillation");
                } else if (device.supportsKey("shake_wind")) {
                    device.sendKey("shake_wind");
                }
                result.reply = "风扇摇头";
                break;
            // Sends no key, marks the result unsuccessful and gives a fixed apology reply.
            default:
                result.reply = "对不起，我没有听懂";
                result.success = false;
                break;
        }
        return result;
    }

    @Override
    public final String getTypeName() {
        return "fan";
    }

    @Override
    public final List<Integer> getDeviceTypes() {
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(6);
        return arrayList;
    }

    @Override
    public final List<RemoteDevice> getDevices() {
        DeviceModelManager deviceModelManager = DeviceModelManager.SingletonHolder.getInstance();
        ArrayList<RemoteDevice> arrayList = new ArrayList<>();
        for (RemoteDevice device : deviceModelManager.devices) {
            if (device.type == 101 && device.getKind() == 6) {
                arrayList.add(device);
            }
        }
        return arrayList;
    }

    @Override
    public final RemoteDevice getDefaultDevice() {
        return null;
    }

    /**
     * Holder for the action field filled by parseAction.
     */
    private final class FanParsedIntent {
        String action;

        private FanParsedIntent() {
        }
    }
}
