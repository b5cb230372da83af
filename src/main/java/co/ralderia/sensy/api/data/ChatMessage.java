package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

/**
 * actionMeta starts null, so check it before reading its fields.
 */
public class ChatMessage {
    @c_2(a="action_id")
    public String actionId;
    @c_2(a="action_type")
    public String actionType;
    @c_2(a="action_meta")
    public ChatActionMeta actionMeta;
    public String message;
    public String response;
}
