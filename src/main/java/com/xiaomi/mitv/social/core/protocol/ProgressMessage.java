/*
 * Progress report carried as a ProtocolMessage of type 2, with progress, total and status counters
 * nested under a "progress" object. PROGRESS_PARSER reads that nested object. toJsonObject writes
 * it on top of the base message JSON.
 */
package com.xiaomi.mitv.social.core.protocol;

import org.json.JSONObject;

import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.json.JsonSerializable;

public final class ProgressMessage extends ProtocolMessage {
    /**
     * Never returns null. A null input or a missing "progress" object gives 0/0/0, and each
     * missing counter becomes 0. {"progress":{"progress":3,"total":10}} parses to progress 3,
     * total 10, status 0.
     */
    public static final JsonSerializable.JsonParser<ProgressMessage> PROGRESS_PARSER = new JsonSerializable.JsonParser() {
        private static ProgressMessage fromJson(JSONObject json) {
            if (json != null) {
                JSONObject progress = json.optJSONObject(ProgressMessage.PROGRESS_KEY);
                if (progress != null) {
                    return new ProgressMessage(progress.optInt(ProgressMessage.PROGRESS_KEY), progress.optInt(ProgressMessage.TOTAL_KEY), progress.optInt(ProgressMessage.STATUS_KEY));
                }
            }
            return new ProgressMessage(0, 0, 0);
        }

		@Override
		public Object parse(JSONObject json) {
            if (json != null) {
                JSONObject progress = json.optJSONObject(ProgressMessage.PROGRESS_KEY);
                if (progress != null) {
                    return new ProgressMessage(progress.optInt(ProgressMessage.PROGRESS_KEY), progress.optInt(ProgressMessage.TOTAL_KEY), progress.optInt(ProgressMessage.STATUS_KEY));
                }
            }
            return new ProgressMessage(0, 0, 0);
		}
    };
    private static final String PROGRESS_KEY = "progress";
    private static final String STATUS_KEY = "status";
    /**
     * Type code handed to ProtocolMessage; MethodMessage uses 0.
     */
    static final int TYPE_PROGRESS = 2;
    private static final String TOTAL_KEY = "total";
    private int status;
    public int progress;
    public int total;

    private int getType() {
        return this.progress;
    }

    private int getTotal() {
        return this.total;
    }

    public ProgressMessage(int progress, int total, int status) {
        super(TYPE_PROGRESS);
        this.progress = progress;
        this.total = total;
        this.status = status;
    }

    @Override
    public final JSONObject toJsonObject() {
        // The outer and inner objects share the key "progress": the outer one holds the nested
        // object and the inner one holds the count. This matches what PROGRESS_PARSER reads.
        return new JsonBuilder(super.toJsonObject()).put(PROGRESS_KEY, new JsonBuilder().put(PROGRESS_KEY, this.progress).put(STATUS_KEY, this.status).put(TOTAL_KEY, this.total)).toJsonObject();
    }
}
