/*
 * Maps one chat exchange from JSON: a message and a response text, plus an action id, type and
 * metadata under snake_case keys.
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

public class ChatMessage {
    @SerializedName("action_id")
    public String actionId;
    @SerializedName("action_type")
    public String actionType;
    @SerializedName("action_meta")
    public ChatActionMeta actionMeta;
    public String message;
    public String response;
}
