package co.ralderia.sensy.infrared;

import android.content.Context;
import android.os.Vibrator;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.data.ActionStatus;
import co.ralderia.sensy.api.data.ChatActionMeta;
import co.ralderia.sensy.api.data.ChatMessage;

import com.google.gson.Gson;

import java.util.Set;

/**
 * Base class for IR remotes. When Wi-Fi is usable and this is not a TV platform, sends are handed
 * off as JSON. Otherwise they are emitted through IRManager, possibly via an alternate remote.
 */
public abstract class RemoteControl {
    protected static Logger LOGGER = new Logger(RemoteControl.class.getName());

    public static final int DEVICE_TYPE_UNKNOWN = 0;
    public static final int DEVICE_TYPE_STB = 1;
    public static final int DEVICE_TYPE_TV = 2;

    public final int id;
    public final int deviceType;
    private boolean useAlternateRemote = false;
    private Integer alternateRemoteID = null;
    private RemoteControl alternateRemote;

    /**
     * Returns null for an empty array or when construction throws. One remote gives a
     * SimpleRemote, and more than one gives an InterleavedRemote.
     */
    public static RemoteControl create(int deviceType, RemoteControlData[] remotes) {
        try {
            if(remotes.length == 0) return null;
            if(remotes.length == 1) return new SimpleRemote(deviceType, remotes[0]);
            else return new InterleavedRemote(deviceType, remotes);
        } catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Can you switch channels on this remote?
     * @return boolean indicating if this remote can switch channels
     */
    public abstract boolean canSwitch();

    /**
     * Reset this remote control, and make it not use
     * another remote control to emit signals.
     */
    public void clearAlternateRemote() {
        this.useAlternateRemote = false;
        this.alternateRemote = null;
        this.alternateRemoteID = null;
    }

    protected abstract void dispatchCode(String key, boolean isFirst);

    /**
     * Checks if the remote supports the given key.
     * @return true if the key is supported, false otherwise
     */
    public abstract boolean doesRemoteSupportKey(String key);

    /**
     * Ensure volume is muted
     * This function sends a volume down signal
     * followed by a volume mute signal, in order to ensure
     * the volume is muted.
     */
    public final String ensureVolumeMute() {
        sendCode("VOL DOWN");
        sendCode("VOL MUTE");
        return "VOL MUTE";
    }

    /**
     * Makes sure the volume is unmuted by sending volume up.
     *
     * Use ensureVolumeMute to mute the volume.
     */
    public final String ensureVolumeUnmute() {
        sendCode("VOL UP");
        return "VOL MUTE";
    }

    /**
     * Called to close communication with an IR emitter.
     */
    protected void finishTransaction() {
        IRManager.getInstance().finishTransaction();
    }

    /**
     * @return the id of the alternate remote we are using
     */
    public Integer getAlternateRemoteID() {
        if(this.alternateRemote == null) {
            return null;
        }
        // When the alternate was set with a null id, falls back to the alternate remote's own id.
        return this.alternateRemoteID != null ? this.alternateRemoteID : this.alternateRemote.id;
    }

    /**
     * @return a set of all the keys that this remote control supports.
     */
    public abstract Set<String> getSupportedKeys();

    /**
     * @return true if this remote is interleaving multiple remotes, false otherwise
     */
    public abstract boolean isInterleaved();

    /**
     * @return are we filling in for another remote?
     */
    public boolean isUsingAlternateRemote() {
        return useAlternateRemote;
    }

    /**
     * Checks if the remote supports a given key.
     */
    public boolean remoteSupportsKey(String key) {
        // Follows the alternate's own alternate through its remoteSupportsKey.
        return this.useAlternateRemote ? this.alternateRemote.remoteSupportsKey(key) : doesRemoteSupportKey(key);
    }

    /**
     * Sends the BACK button
     *
     * @return the code send
     */
    public final String sendBack() {
        sendCodeNoVibrate("BACK");
        return "BACK";
    }

    /**
     * Sends the channel down button
     *
     * @return the code send
     */
    public String sendChannelDown() {
        sendCode("CH DOWN");
        return "CH DOWN";
    }

    /**
     * Sends the channel up button
     *
     * @return the code send
     */
    public String sendChannelUp() {
        sendCode("CH UP");
        return "CH UP";
    }

    /**
     * Sends an IR code.
     *
     * @param buttonText
     *          the code to send
     */
    public void sendCode(String buttonText) {
        sendCode(buttonText, (String) null);
    }

    /**
     * Sends an IR code.
     *
     * @param keyCode
     *          the code to send
     * @param device
     *          the target device, or null
     */
    public void sendCode(String keyCode, String device) {
        IRManager manager = IRManager.getInstance();
        // The Wi-Fi path vibrates once after handing off. The IR path vibrates inside
        // startTransaction.
        if(manager.isWifiUsable() && !SensySDK.isTVPlatform) {
            ChatMessage msg = new ChatMessage();
            msg.actionType = "SEND_REMOTE_KEY";
            msg.actionId = String.valueOf(keyCode);

            if(device != null) {
                msg.actionMeta = new ChatActionMeta();
                msg.actionMeta.device = device;
            }

            co.ralderia.sensy.data.ChatMessage chat = new co.ralderia.sensy.data.ChatMessage(msg);
            Gson gson = new Gson();
            String request = gson.toJson(chat);
            LOGGER.info("JSONIFIED DATA: " + request);
            manager.handOffJSON(request);
            vibrate();
        } else {
            startTransaction();
            // Opens the emitter once around this single key.
            sendCode(keyCode, true);
            finishTransaction();
        }
    }

    /**
     * Sends an IR code(s)
     *
     * @param buttonText
     *          the code to send
     * @param shouldVibrate
     *          should we vibrate the phone before/after sending?
     */
    protected final void sendCode(String buttonText, boolean shouldVibrate) {
        // Walks the alternate-remote chain until it reaches a remote that is not using an
        // alternate, and that remote dispatches. The Wi-Fi check runs on each step, and that path
        // returns without vibrating.
        RemoteControl remote = this;
        while(true) {
            IRManager manager = IRManager.getInstance();
            if (manager.isWifiUsable() && !SensySDK.isTVPlatform) {
                ChatMessage msg = new ChatMessage();
                msg.actionType = "SEND_REMOTE_KEY";
                msg.actionId = String.valueOf(buttonText);
                co.ralderia.sensy.data.ChatMessage chat = new co.ralderia.sensy.data.ChatMessage(msg);
                Gson gson = new Gson();
                String request = gson.toJson(chat);
                LOGGER.info("JSONIFIED DATA: " + request);
                manager.handOffJSON(request);
                return;
            }

            if(!remote.isUsingAlternateRemote()) {
                remote.dispatchCode(buttonText, shouldVibrate);
                return;
            }

            remote = remote.alternateRemote;
        }
    }

    /**
     * This function can be used if you want to send a bunch
     * of keys in sequence.
     *
     * Please make sure the keys are spelled correctly.
     * @param codes
     *          array of codes.
     */
    public void sendCode(String[] codes) {
        // Each code runs in its own transaction.
        for(String code : codes)
            sendCode(code);
    }

    /**
     * Does the same thing sendCode does, but
     * does NOT vibrate the phone while sending.
     */
    public void sendCodeNoVibrate(String code) {
        IRManager manager = IRManager.getInstance();
        if(manager.isWifiUsable() && !SensySDK.isTVPlatform) {
            ChatMessage msg = new ChatMessage();
            msg.actionType = "SEND_REMOTE_KEY";
            msg.actionId = String.valueOf(code);
            msg.actionMeta = new ChatActionMeta();
            msg.actionMeta.vibrate = false;
            co.ralderia.sensy.data.ChatMessage chat = new co.ralderia.sensy.data.ChatMessage(msg);
            Gson gson = new Gson();
            String request = gson.toJson(chat);
            LOGGER.info("JSONIFIED DATA: " + request);
            manager.handOffJSON(request);
        } else {
            startTransaction();
            sendCode(code, false);
            finishTransaction();
        }
    }

    /**
     * Does the same thing sendCode does, but
     * does NOT vibrate the phone while sending.
     */
    public void sendCodeNoVibrate(String[] things) {
        for(String thing : things) {
            sendCodeNoVibrate(thing);
        }
    }

    /**
     * Sends a string label obtained from remote control data.
     */
    public void sendKey(String key) {
        // The named keys go through their own send methods, and the non-final ones may be
        // overridden. Every other label goes to sendCode.
        switch(key) {
            case "VOL DOWN":
                sendVolumeDown();
                break;
            case "VOL UP":
                sendVolumeUp();
                break;
            case "VOL MUTE":
                sendVolumeMute();
                break;
            case "POWER":
                sendPower();
                break;
            case "CH UP":
                sendChannelUp();
                break;
            case "CH DOWN":
                sendChannelDown();
                break;
            case "SOURCE":
                sendSource();
                break;
            default:
                sendCode(key);
                break;
        }
    }

    /**
     * Sends the power button
     *
     * @return the code send
     */
    public String sendPower() {
        sendCode("POWER");
        return "POWER";
    }

    /**
     * Sends the select button
     *
     * @return the code send
     */
    protected final String sendSelect() {
        // Dispatches on this remote directly, bypassing the alternate chain and the Wi-Fi path. It
        // relies on a transaction the caller has already opened, as switchChannel does.
        dispatchCode("SELECT", false);
        return "SELECT";
    }

    /**
     * Sends the source button
     *
     * @return the code send
     */
    public String sendSource() {
        sendCode("SOURCE");
        return "SOURCE";
    }

    /**
     * Sends the volume down button
     *
     * @return the code send
     */
    public final String sendVolumeDown() {
        sendCode("VOL DOWN");
        return "VOL DOWN";
    }

    /**
     * Sends the mute button
     *
     * @return the code send
     */
    public final String sendVolumeMute() {
        sendCode("VOL MUTE");
        return "VOL MUTE";
    }

    /**
     * Sends the volume up button
     *
     * @return the code send
     */
    public final String sendVolumeUp() {
        sendCode("VOL UP");
        return "VOL UP";
    }

    /**
     * Specifies a different remote from the default remote that is used to emit signals.
     * @param id the id of the remote
     * @param remote the remote to use
     */
    public void setAlternateRemote(Integer id, RemoteControl remote) {
        this.alternateRemoteID = id;
        this.useAlternateRemote = true;
        this.alternateRemote = remote;
    }

    /**
     * @deprecated
     * Switches channel.
     *
     * @param channel
     *          the channel to switch to (LCN)
     */
    @Deprecated
    public final ActionStatus switchChannel(String channel) {
        return switchChannel(channel, true);
    }

    /**
     * Switches channel.
     *
     * @param channel
     *          the channel to switch to (LCN)
     * @param sendSelect
     *          should SELECT be sent after the digits?
     */
    public final ActionStatus switchChannel(String channel, boolean sendSelect) {
        // A null channel returns an error and sends nothing.
        if (channel == null) {
            return ActionStatus.getErrorMissingData();
        }

        IRManager manager = IRManager.getInstance();
        if(manager.isWifiUsable() && !SensySDK.isTVPlatform) {
            ChatMessage msg = new ChatMessage();
            msg.actionType = "SWITCH_LCN";
            msg.actionId = String.valueOf(channel);
            co.ralderia.sensy.data.ChatMessage chat = new co.ralderia.sensy.data.ChatMessage(msg);
            Gson gson = new Gson();
            String request = gson.toJson(chat);
            LOGGER.info("JSONIFIED DATA: " + request);
            manager.handOffJSON(request);
            vibrate();
            return ActionStatus.success("Switching...");
        } else {
            startTransaction();
            // Each character is sent as a key label, so "105" sends "1", "0" and "5", all within
            // one transaction.
            for (int i = 0; i < channel.length(); i++) {
                sendCode(String.valueOf(channel.charAt(i)), true);
            }

            // With inter-digit delay enabled, SELECT is never sent, even when sendSelect is true.
            if(!IRManager.getInterDigitDelay() && sendSelect) sendSelect();
            finishTransaction();
        }
        // The Wi-Fi path has already returned "Switching..."; this message is only reached on the
        // IR path.
        return ActionStatus.success(SensySDK.getPlatformChannelSwitchMessage(channel));
    }

    /**
     * Called to open up communication with an IR emitter.
     * You should call finishTransaction to signal to the emitter
     * that communication has been terminated.
     */
    protected void startTransaction() {
        // Every transaction vibrates once when it starts.
        IRManager.getInstance().startTransaction(this.deviceType);
        vibrate();
    }

    /**
     * Vibrate the phone with a short vibration.
     */
    protected void vibrate() {
        Vibrator v = (Vibrator) IRManager.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 20 ms, then blocks the calling thread for 20 ms. An interrupt ends the wait
        // early.
        v.vibrate(20);

        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            return;
        }
    }

    public RemoteControl(int deviceType, int id) {
        this.id = id;
        this.deviceType = deviceType;
    }
}
