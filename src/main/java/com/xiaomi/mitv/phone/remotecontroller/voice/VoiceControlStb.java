/*
 * Handles set-top-box voice intentions. Simple actions map to single remote keys, and play
 * resolves a channel by number or by name through the EPG manager. Channel changes are posted as
 * TuneNumberTask or TuneChannelTask runnables through TaskPoster, while the reply text is filled
 * at once. getDefaultDevice prefers the manager's current device and otherwise takes the first
 * entry of the TV list, the same list getDevices returns.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.TaskPoster;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VoiceControlStb implements VoiceController.IntentionHandler {
    private static String TAG = "VoiceControlSTB";

    /**
     * Copies the action field into a new holder. A missing field leaves action null, and
     * exceptions are printed rather than thrown.
     */
    private StbParsedIntent parseAction(JSONObject object) {
        StbParsedIntent parsedIntent = new StbParsedIntent();
        try {
            if (object.has("action")) {
                parsedIntent.action = object.optString("action");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsedIntent;
    }

    /**
     * Resolution order: a positive channel_num wins. Otherwise standard_channel is looked up, then
     * the channel name of each entry in the channels array, stopping at the first match. If the
     * EPG manager is null, nothing is sent and the result is left as it was.
     */
    private static void playChannel(RemoteDevice device, JSONObject object, VoiceController.IntentionResult result) {
        new StringBuilder("playChannel: ").append(device.name);
        new StringBuilder("intention: ").append(object);
        // optInt gives 0 when the field is absent or not numeric, and that falls through to the
        // name lookup.
        int channelNum = object.optInt("channel_num");
        String channelName = object.optString("standard_channel");
        ChannelManager epg = (ChannelManager) AppConfig.getEpgManager();
        if (epg != null) {
            if (channelNum > 0) {
                // Example: a channel_num of 15 posts a task that sends "15" and puts 15 in the
                // reply. The name fields are never consulted.
                TaskPoster.post(TuneNumberTask.create(epg, channelNum));
                result.reply = "换到" + channelNum + "频道";
                return;
            }
            Channel channel = epg.findChannel(channelName);
            if (channel == null) {
                // A missing channels array or a non-object entry throws inside this block. The
                // catch leaves channel null, so the failure reply below is used.
                try {
                    JSONArray channelsArray = object.optJSONArray("channels");
                    for (int i = 0; i < channelsArray.length(); i++) {
                        JSONObject channelObj = (JSONObject) channelsArray.get(i);
                        if (channelObj != null) {
                            channel = epg.findChannel(channelObj.optString("channel"));
                            if (channel != null) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (channel != null) {
                TaskPoster.post(TuneChannelTask.create(epg, channel));
                result.reply = "换到" + channel.number + "频道" + channel.name;
                return;
            }
            // Reached only when no name matched. It marks the result a failure and puts the spoken
            // standard_channel in the reply.
            result.success = false;
            result.reply = "对不起，我不知道" + channelName + "是哪个频道";
        }
    }

    /**
     * Sends the number directly, without posting, just as TuneNumberTask does when run.
     */
    private static void tuneToNumber(int channelNum) {
        ChannelManager.sendCustomChannelIr(String.valueOf(channelNum));
    }

    /**
     * Sends the channel directly, without posting, just as TuneChannelTask does when run.
     */
    private static void tuneToChannel(Channel channel) {
        ChannelManager.sendChannelIr(channel, null);
    }

    /**
     * Unlike the fan handler, close sets its reply only when a power key exists. play hands both
     * the sending and the reply to playChannel.
     */
    @Override
    public final VoiceController.IntentionResult handleIntention(RemoteDevice device, String action, JSONObject object) {
        new StringBuilder("nlpResult: ").append(object);
        new StringBuilder("deviceName: ").append(device.name);
        new StringBuilder("has power key: ").append(device.supportsKey("on"));
        VoiceController.IntentionResult result = new VoiceController.IntentionResult();
        // Unknown actions reach default and mark a failure. Listed actions whose key the remote
        // lacks send nothing and leave reply unset.
        switch (action) {
            case "open":
                if (device.supportsKey("power")) {
                    device.sendKey("power");
                    result.reply = "打开" + device.name;
                    break;
                }
                break;
            // Prefers the dedicated poweroff key over the power toggle.
            case "close":
                if (device.supportsKey("poweroff")) {
                    device.sendKey("poweroff");
                    result.reply = "关闭" + device.name;
                    break;
                } else if (device.supportsKey("power")) {
                    device.sendKey("power");
                    result.reply = "关闭" + device.name;
                    break;
                }
                break;
            // playChannel may set success to false when no channel name matches.
            case "play":
                StringBuilder sb = new StringBuilder("play: ");
                sb.append(device.name);
                playChannel(device, object, result);
                break;
            case "channel_next":
                if (device.supportsKey("ch+")) {
                    device.sendKey("ch+");
                    result.reply = "下一频道";
                    break;
                }
                break;
            case "channel_prev":
                if (device.supportsKey("ch-")) {
                    device.sendKey("ch-");
                    result.reply = "上一频道";
                    break;
                }
                break;
            case "volume_up":
                if (device.supportsKey("vol+")) {
                    device.sendKey("vol+");
                    result.reply = "音量增大";
                    break;
                }
                break;
            case "volume_down":
                if (device.supportsKey("vol-")) {
                    device.sendKey("vol-");
                    result.reply = "音量减小";
                    break;
                }
                break;
            default:
                result.reply = "对不起，我没有听懂";
                result.success = false;
                break;
        }
        return result;
    }

    @Override
    public final String getTypeName() {
        return "stb";
    }

    @Override
    public final List<Integer> getDeviceTypes() {
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(2);
        return arrayList;
    }

    @Override
    public final List<RemoteDevice> getDevices() {
        return DeviceModelManager.SingletonHolder.getInstance().getTvDeviceList();
    }

    @Override
    public final RemoteDevice getDefaultDevice() {
        RemoteDevice device = DeviceModelManager.SingletonHolder.getInstance().currentDevice;
        if (device == null) {
            List<RemoteDevice> list = DeviceModelManager.SingletonHolder.getInstance().getTvDeviceList();
            if (list.size() > 0) {
                device = list.get(0);
            }
        }
        return device;
    }

    /**
     * Holder filled by parseAction.
     */
    private final class StbParsedIntent {
        String action;
        String reply;

        private StbParsedIntent() {
        }
    }

}
