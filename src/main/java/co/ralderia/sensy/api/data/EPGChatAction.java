package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

/**
 * Same action fields as ChatMessage, but with a single text field named message.
 */
public class EPGChatAction {
    @c_2(a = "action_id")
    public String actionId;
    @c_2(a = "action_type")
    public String actionType;
    @c_2(a = "action_meta")
    public ChatActionMeta actionMeta;
    @c_2(a = "response")
    public String message;
}
