/*
 * Holds an action that layout buttons and gallery items carry.
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

public class EPGChatAction {
    @SerializedName("action_id")
    public String actionId;
    @SerializedName("action_type")
    public String actionType;
    @SerializedName("action_meta")
    public ChatActionMeta actionMeta;
    /**
     * Read from the JSON key "response", whereas ChatMessage keeps message and response as
     * separate fields.
     */
    @SerializedName("response")
    public String message;
}
