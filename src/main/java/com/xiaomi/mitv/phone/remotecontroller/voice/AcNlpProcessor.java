/*
 * Turns a parsed voice intent into air-conditioner control. handleIntention binds the target
 * device's state manager and IR pattern to fields, parses the NLP JSON into AcParams, and
 * dispatches on the action string to the power, temperature-step or settings methods. Each of
 * those changes the manager's state and then calls sendIrPattern, which transmits the manager's
 * current pattern at the device's frequency. The fields are shared by all helpers, are set only
 * during one handleIntention call, and are cleared before it returns. Each helper returns the
 * spoken reply text.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import com.hzy.tvmao.KKACManagerV2;
import com.hzy.tvmao.ir.ac.ACStateV2;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.AcRemote;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Nlp 结果：空调的处理类
 */
public final class AcNlpProcessor implements VoiceController.IntentionHandler {
    private static String TAG = "ACNLPProcessor";

    /**
     * 用于存储解析的 NLP 结果的参数
     * 对应的 NLP 属性
     */
    private final class AcParams {
        /**
         * 空调的动作
         *
         * NLP 属性名: action
         */
        String action = null;
        /**
         * 空调的工作模式
         *
         * NLP 属性名: mode
         */
        String mode = null;
        /**
         * 空调的风扇等级
         *
         * NLP 属性名: fan_level
         */
        String fanLevel = null;
        /**
         * 空调的风扇方向
         *
         * NLP 属性名: fan_direction
         */
        String fanDirection = null;
        /**
         * 空调的温度
         *
         * NLP 属性名: temperature
         */
        int temperature = -1;
    }

    /**
     * Bound from the device at the start of handleIntention and reset to null at its end; every
     * helper method reads it.
     */
    private KKACManagerV2 acManager;
    private AcRemote irDevice;
    private RemoteDevice device;

    /**
     * 空调的解释函数
     * @param json nlp 属性值
     * @return 返回一个 AC 参数的数据结构化对象，内含上述各种参数
     */
    private AcParams parseParams(JSONObject json) {
        // Each slot is read only when its key is present, so absent keys keep the AcParams
        // defaults.
        AcParams acParams = new AcParams();
        try {
            if (json.has("action")) acParams.action = json.optString("action");
            if (json.has("mode")) acParams.mode = json.optString("mode");
            if (json.has("fan_level")) acParams.fanLevel = json.optString("fan_level");
            if (json.has("fan_direction")) acParams.fanDirection = json.optString("fan_direction");
            // The temperature arrives as text and may have a fraction: "26.5" parses to 26.5f, and
            // intValue truncates it to 26. It is parsed last, so a bad number leaves the earlier
            // slots filled and temperature at -1.
            if (json.has("temperature")) {
                Float value = Float.parseFloat(json.optString("temperature"));
                acParams.temperature = value.intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return acParams;
    }

    /**
     * 调高空调温度
     *
     * @param acParams ac 参数
     * @return 结果指令
     */
    private String increaseTemperature(AcParams acParams) {
        return adjustTemperature(acParams, true);
    }

    /**
     * 调整空调温度
     *
     * @param acParams ac 参数
     * @return 结果指令
     */
    private String adjustTemperature(AcParams acParams, boolean increase) {
        String result = "";
        boolean success = false;
        // The starting temperature is kept so the result can tell a real change from hitting the
        // device's limit.
        int temperature = acManager.getCurTemp();
        // For these actions the temperature slot is a step count, not a target: "raise by 3" gives
        // three single steps, and a missing or non-positive value gives one step.
        int count = acParams.temperature > 0 ? acParams.temperature : 1;
        // When the current mode does not allow temperature control, the mode is first switched to
        // 0, the value applySettings uses for "cold".
        if (!acManager.isTempCanControl()){
            acManager.changeACTargetModel(0);
        }
        for (int i = 0; i < count; i ++) {
            if (increase) {
                acManager.increaseTmp();
            } else {
                acManager.decreaseTmp();
            }

        }
        // If the steps left the temperature unchanged, for example at the device's limit, the
        // reply says so and no IR signal is sent.
        int curTemp = acManager.getCurTemp();
        if (increase) {
            if (temperature == curTemp) {
                result = "对不起，无法调高温度，当前温度已经为" + curTemp + "度";
            } else {
                result = "调高温度，当前温度" + curTemp + "度";
            }
        } else {
            if (temperature == curTemp) {
                result = "对不起，无法调低温度，当前温度已经为" + curTemp + "度";
            } else {
                result = "调低温度，当前温度" + curTemp + "度";
            }
        }

        if (curTemp != temperature) {
            success = true;
        }

        if (success) {
            sendIrPattern();
        }

        return result;
    }

    /**
     * 调低空调温度
     * 
     * @param acParams ac 参数
     * @return 结果指令
     */
    private String decreaseTemperature(AcParams acParams) {
        return adjustTemperature(acParams, false);
    }

    /**
     * 设定空调指定的参数
     * @param acParams ac 参数
     * @return 结果指令
     */
    private String applySettings(AcParams acParams) {
        // message collects each applied part joined by ", " and replaces result only if at least
        // one part succeeded; success records whether a part has already been added.
        String message = "设置空调";
        String result;
        boolean success;
        // Unlike the step actions, a positive temperature here is an absolute target, so 26 sets
        // 26 degrees.
        if (acParams.temperature > 0) {
            if (!acManager.isTempCanControl()){
                acManager.changeACTargetModel(0);
            }
            // A rejected target returns at once, before any IR is sent and before the mode, fan or
            // direction slots are looked at.
            if (!acManager.setTargetTemp(acParams.temperature)) {
                return "空调设置温度" + acParams.temperature + "度失败";
            }
            result = "设置空调温度为" + acParams.temperature + "度";
            message = "设置空调温度为" + acParams.temperature + "度";
            success = true;
        } else {
            // Fallback reply, used only if no later part succeeds.
            result = "对不起，我不知道该怎么做";
            success = false;
        }

        if (acParams.mode != null && acParams.mode.length() > 0) {
            String name = "";
            int mode = 0;
            boolean changeResult = true;
            // Maps the mode slot to the manager's mode index. An unknown name ends the whole
            // command with a reply, unlike an unknown fan level, which is only skipped.
            switch (acParams.mode) {
            case "auto":
                name = "自动";
                mode = 2;
                break;
            case "cold":
                name = "制冷";
                mode = 0;
                break;
            case "hot":
                name = "制热";
                mode = 1;
                break;
            case "dehumidifier":
                name = "除湿";
                mode = 4;
                break;
            case "wind":
                name = "通风";
                mode = 3;
                break;
            default:
                changeResult = false;
                break;
            }

            if (!changeResult) {
                return "对不起，无法设置该模式";
            }
            // A rejected mode returns at once, so settings already applied to the manager above
            // are not transmitted in this call.
            if (!acManager.changeACTargetModel(mode)) {
                return "对不起，无法设置空调" + name + "模式";
            }
            if (success) {
                message += ", ";
            }
            message += name + "模式";
            success = true;
        }

        if (acParams.fanLevel != null && acParams.fanLevel.length() > 0) {
            String windName = "自动风速";
            boolean changeResult = true;
            // By this mapping, speed 0 is auto, 1 low, 2 medium and 3 high.
            switch (acParams.fanLevel) {
            case "medium":
                changeResult = acManager.setTargetWindSpeed(2);
                windName = "风速中";
                break;
            case "high":
                changeResult = acManager.setTargetWindSpeed(3);
                windName = "风速高";
                break;
            case "low":
                changeResult = acManager.setTargetWindSpeed(1);
                windName = "风速低";
                break;
            case "auto":
                changeResult = acManager.setTargetWindSpeed(0);
                windName = "自动风速";
                break;
            // speed_up goes from 1 to 2 and from any other speed to 3, so from 2 or from auto 0 it
            // jumps to high; speed_down mirrors this, going from 3 to 2 and from anything else to
            // 1.
            case "speed_up":
                if (acManager.getCurWindSpeed() == 1) {
                    changeResult = acManager.setTargetWindSpeed(2);
                    windName = "风速中";
                } else {
                    changeResult = acManager.setTargetWindSpeed(3);
                    windName = "风速高";
                }
                break;
            case "speed_down":
                if (acManager.getCurWindSpeed() == 3) {
                    changeResult = acManager.setTargetWindSpeed(2);
                    windName = "风速中";
                } else {
                    changeResult = acManager.setTargetWindSpeed(1);
                    windName = "风速低";
                }
                break;
            case "change":
                // The manager cycles the speed itself, and the returned key picks the label; an
                // unexpected key gets a generic label.
                int key = acManager.changeWindSpeed();
                switch (key) {
                case 0:
                    windName = "自动风速";
                    break;
                case 1:
                    windName = "风速低";
                    break;
                case 2:
                    windName = "风速中";
                    break;
                case 3:
                    windName = "风速高";
                    break;
                default:
                    windName = "切换风速";
                    break;
                }
                break;
            // An unknown fan level only leaves changeResult false, so nothing is added and
            // processing continues with the direction slot.
            default:
                changeResult = false;
                break;
            }
            if (changeResult) {
                if (success) {
                    message += ", ";
                }
                message += windName;
                success = true;
            }
        }

        if (acParams.fanDirection != null && acParams.fanDirection.length() > 0) {
            String directName = "固定风向";
            boolean changeResult = true;
            // Lists the fixed up/down positions the device supports; the code treats the first
            // entry as lowest and the last as highest.
            List<Integer> udDirList = acManager.getUDWindDirectList();
            switch (acParams.fanDirection) {
            case "dir_up":
                // Each positional command first stops swinging, then picks a position only when
                // more than one exists. With five entries, dir_mid picks index 5 / 2 = 2. With
                // zero or one entry, only the fix is applied.
                acManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_FIX);
                if (udDirList.size() > 1) {
                    changeResult = acManager.setTargetUDWindDirect(udDirList.get(udDirList.size() - 1));
                }
                break;
            case "dir_down":
                acManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_FIX);
                if (udDirList.size() > 1) {
                    changeResult = acManager.setTargetUDWindDirect(udDirList.get(0));
                }
                break;
            case "dir_mid":
                acManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_FIX);
                if (udDirList.size() > 1) {
                    changeResult = acManager.setTargetUDWindDirect(udDirList.get(udDirList.size() / 2));
                }
                break;
            case "dir_fix":
                acManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_FIX);
                break;
            // dir_change fixes the direction when several positions exist and otherwise starts
            // swinging.
            case "dir_change":
                if (udDirList.size() > 1) {
                    acManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_FIX);
                } else {
                    acManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_SWING);
                }
                break;
            case "dir_auto":
                // dir_auto switches to swing only when the device is fix-only, or is a full-type
                // device whose current direction is not 0; otherwise the state is left as is.
                ACStateV2.UDWindDirectType udDirType = acManager.getCurUDDirectType();
                if((udDirType == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_FIX)
                        ||((udDirType == ACStateV2.UDWindDirectType.UDDIRECT_FULL))&&(acManager.getCurUDDirect() != 0)){
                    acManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_SWING);
                }
                break;
            default:
                changeResult = false;
                break;
            }

            if (changeResult) {
                if (success) {
                    message += ", ";
                }

                // The reply label is read back from the manager's resulting state, not from the
                // request. Swing-only types, or full types at direction 0, read as automatic.
                // Otherwise the current position is matched against the first and last list
                // entries, and anything between them is called middle.
                ACStateV2.UDWindDirectType directType = acManager.getCurUDDirectType();

                if((directType == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING)
                        ||((directType == ACStateV2.UDWindDirectType.UDDIRECT_FULL))&&(acManager.getCurUDDirect() == 0)){
                    directName = "自动风向";
                }else {
                    if (udDirList.size() <= 1) {
                        directName = "固定风向";
                    } else {
                        int curDir = acManager.getCurUDDirect();
                        if (curDir == udDirList.get(0)) {
                            directName = "风向下";
                        } else if (curDir == udDirList.get(udDirList.size() - 1)) {
                            directName = "风向上";
                        } else {
                            directName = "风向中";
                        }
                    }
                }
                message += directName;
                success = true;
            }
        }

        // One IR transmission carries every change made above, and it is sent only when at least
        // one part applied.
        if (success) {
            sendIrPattern();
            result = message;
        }
        return result;
    }

    /**
     * 打开空调
     * @return 结果指令
     */
    private String powerOn() {
        String reply = null;

        // Toggles only when the state is 1, while powerOff toggles only when it is 0, so repeating
        // a command does not flip the state back; the pattern is sent either way.
        if (acManager.getPowerState() == 1) {
            acManager.changePowerState();
        }
        sendIrPattern();
        reply = "打开" + device.name;
        return reply;
    }

    /**
     * 关闭空调
     * @return 结果指令
     */
    private String powerOff() {
        String reply = null;

        if (acManager.getPowerState() == 0) {
            acManager.changePowerState();
        }
        sendIrPattern();
        reply = "关闭" + device.name;
        return reply;
    }

    /**
     * 发送红外波形
     */
    private void sendIrPattern() {
        // Does nothing when no device is bound. The pattern reflects the manager's state at the
        // moment of the call.
        if (irDevice != null && acManager != null) {
            AppConfig.getIrController().transmit(irDevice.frequency,
                    acManager.getACIRPatternIntArray(), true);
        }
    }

    @Override
    public final VoiceController.IntentionResult handleIntention(RemoteDevice acDevice, String action, JSONObject nlpResult) {
        new StringBuilder("nlpResult: ").append(nlpResult);
        VoiceController.IntentionResult intentionResult;
        String reply = null;
        AcParams acParams = parseParams(nlpResult);

        // Binding the shared fields here is what lets the helper methods run; they must stay set
        // until the switch ends.
        acManager = acDevice.getAcManager();
        irDevice = acDevice.irPattern;
        device = acDevice;
        intentionResult = new VoiceController.IntentionResult();
        // Without a manager or IR pattern nothing can be transmitted, so the call fails with a
        // reply and the fields are cleared.
        if (acManager == null || irDevice == null) {
            intentionResult.success = false;
            intentionResult.reply = "遥控设备失败";
            acManager = null;
            irDevice = null;
            return intentionResult;
        }
        switch (action) {
        case "open":
            reply = powerOn();
            break;
        case "close":
            reply = powerOff();
            break;
        case "turn_up":
            reply = adjustTemperature(acParams, true);
            break;
        case "turn_down":
            reply = adjustTemperature(acParams, false);
            break;
        case "set":
            reply = applySettings(acParams);
            break;
        // An unrecognized action is marked as failed and gets a not-understood reply.
        default:
            intentionResult.success = false;
            reply = "对不起，我没有听懂";
            break;
        }
        // Clearing the fields keeps a later call from acting on this device's state.
        acManager = null;
        irDevice = null;
        device = null;
        intentionResult.reply = reply;
        return intentionResult;
    }

    @Override
    public final String getTypeName() {
        return "aircondition";
    }

    @Override
    public final List<Integer> getDeviceTypes() {
        // Builds a new list on each call, holding the single value 3.
        List<Integer> list = new ArrayList<>();
        list.add(3);
        return list;
    }

    @Override
    public final List<RemoteDevice> getDevices() {
        DeviceModelManager deviceModelManager = DeviceModelManager.SingletonHolder.getInstance();
        List<RemoteDevice> list = new ArrayList<>();
        // Keeps only devices whose type is 101 and whose kind is 3, in the manager's order, in a
        // new list built on each call.
        for (RemoteDevice remoteDevice : deviceModelManager.devices) {
            if (remoteDevice.type == 101 && remoteDevice.getKind() == 3) {
                list.add(remoteDevice);
            }
        }
        return list;
    }

    @Override
    public final RemoteDevice getDefaultDevice() {
        // No default device is offered, so callers get null.
        return null;
    }
}
