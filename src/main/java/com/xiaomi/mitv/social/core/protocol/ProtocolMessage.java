/*
 * Base for control messages identified by an integer type, written under the key type. PARSER
 * reads that type and hands the object to the method or progress parser. Any other type is wrapped
 * in a DefaultMessage built from just the number, and a null object parses to null.
 */
package com.xiaomi.mitv.social.core.protocol;

import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.json.JsonSerializable;

import org.json.JSONObject;

public abstract class ProtocolMessage implements JsonSerializable {
    private static final String TYPE_KEY = "type";
    public static final JsonParser<ProtocolMessage> PARSER = new JsonParser() {
        @Override
        public final Object parse(JSONObject object) {
            ProtocolMessage m = null;
            if (object != null) {
                int type = object.optInt(TYPE_KEY);
                switch (type) {
                    case MethodMessage.TYPE_METHOD:
                        m = MethodMessage.METHOD_PARSER.parse(object);
                        break;
                    case ProgressMessage.TYPE_PROGRESS:
                        m = ProgressMessage.PROGRESS_PARSER.parse(object);
                        break;

                    default:
                        m = new DefaultMessage(type);
                        break;
                }
            }
            return m;
        }
    };
    private int type;

    ProtocolMessage(int type) {
        this.type = type;
    }

    @Override
    public JSONObject toJsonObject() {
        JsonBuilder builder = new JsonBuilder();
        return builder.put(TYPE_KEY, type).toJsonObject();
    }

    private int getType() {
        return this.type;
    }
}
