/*
 * Holds one chat turn for display, built either from an API chat message or from text the user
 * typed. The user flag picks which text is shown. The query methods read the optional action
 * metadata and treat a missing metadata object as no device, no detail and no EPG.
 */
package co.ralderia.sensy.data;

public class ChatMessage {

    public String message;
    public String response;
    public String actionType;
    public String actionId;
    public ChatActionMeta actionMeta;

    public boolean isUser;

    /**
     * Copies the API fields and leaves isUser false, so getDisplayMessage shows the response text.
     */
    public ChatMessage(co.ralderia.sensy.api.data.ChatMessage message) {
        this.message = message.message;
        this.response = message.response;
        this.actionType = message.actionType;
        this.actionId = message.actionId;

        if (message.actionMeta != null) {
            this.actionMeta = new ChatActionMeta(message.actionMeta);
        }
    }

    public ChatMessage() {
    }

    /**
     * A message built from plain text counts as the user's turn, so its own text is what gets
     * displayed.
     */
    public ChatMessage(String message) {
        this.message = message;
        this.isUser = true;
    }

    public String getDisplayMessage() {
        return isUser ? message : response;
    }

    public boolean hasDetail() {
        return actionMeta != null && actionMeta.detail != null;
    }

    public boolean hasEPG() {
        return actionMeta != null && actionMeta.epg != null;
    }

    public boolean isActionOnAC()  {
        return actionMeta != null && actionMeta.device != null && actionMeta.device.equals("ac");
    }

    public boolean isActionOnSTB()  {
        return actionMeta != null && actionMeta.device != null && actionMeta.device.equals("stb");
    }

    public boolean isActionOnTV()   {
        return actionMeta != null && actionMeta.device != null && actionMeta.device.equals("tv");
    }

    public boolean needsVibrate()   {
        // Vibration is the default: only metadata whose vibrate is explicitly false turns it off.
        return actionMeta == null || actionMeta.vibrate == null || actionMeta.vibrate;
    }

    public boolean shouldSwitch() {
        return actionId != null;
    }
}
