/*
 * Describes how a combined byte array splits into text and payload. offset is where the text
 * starts, divider is where it ends and the payload begins, and type names the layout. toJsonObject
 * writes the three fields under the keys divider, type and offset, and PARSER reads them back.
 * Only value 1 maps to ORIGINAL; any other stored type value becomes UNKNOWN.
 */
package com.xiaomi.mitv.social.core.protocol;

import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.json.JsonSerializable;

import org.json.JSONObject;

public final class DividerConfig implements JsonSerializable {
    private static final String DIVIDER_KEY = "divider";
    private static final String OFFSET_KEY = "offset";
    private static final String TYPE_KEY = "type";
    /**
     * A null JSON object yields divider 0 with ORIGINAL type. Missing keys read as 0 through
     * optInt, so an object without a type key parses as UNKNOWN.
     */
    public static final JsonParser<DividerConfig> PARSER = new JsonParser() {
        @Override
        public final Object parse(JSONObject object) {
            DividerConfig config = null;
            if (object == null) {
                config = new DividerConfig(0);

            } else {
                int type = object.optInt(TYPE_KEY);
                int offset = object.optInt(OFFSET_KEY);
                int divider = object.optInt(DIVIDER_KEY);
                config = new DividerConfig(divider, offset, DividerType.fromValue(type));
            }
            return config;
        }
    };
    public int divider;
    public int offset;
    public DividerType type;

    /**
     * Form used by packing: the text starts at 0 and ends at divide.
     */
    public DividerConfig(int divide) {
        this(divide, 0, DividerType.ORIGINAL);
    }

    public DividerConfig(int divide, int offset, DividerType type) {
        this.divider = divide;
        this.offset = offset;
        this.type = type;
    }

    @Override
    public final JSONObject toJsonObject() {
        JsonBuilder builder = new JsonBuilder();
        // Writes type as its numeric value rather than its name, so fromValue can map it back.
        return builder.put(DIVIDER_KEY, this.divider).put(TYPE_KEY, this.type.value).put(OFFSET_KEY, this.offset).toJsonObject();
    }

    private int getOffset() {
        return this.offset;
    }

    private DividerType getType() {
        return this.type;
    }

    private int getDivider() {
        return this.divider;
    }

    public enum DividerType {
        UNKNOWN(0),
        ORIGINAL(1),;

        int value;

        DividerType(int value) {
            this.value = value;
        }

        private int getValue() {
            return value;
        }

        static DividerType fromValue(int value) {
            DividerType type;

            switch (value) {
                case 1:
                    type = DividerType.ORIGINAL;
                    break;
                default:
                    type = DividerType.UNKNOWN;
                    break;
            }

            return type;
        }
    }
}
