/*
 * Wraps a ProtocolMessage as the "control" member of a JSON envelope that also carries a request
 * flag and a requestId string. PARSER reads the envelope and hands the nested "control" object to
 * ProtocolMessage.PARSER. toJsonObject writes the same keys plus an "action" entry. UdtMessage
 * keeps this object as the control region of its byte layout.
 */
package com.xiaomi.mitv.social.core.protocol;

import org.json.JSONObject;

import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.json.JsonSerializable;

public final class ControlRequest implements JsonSerializable {
    static final String ACTION_KEY = "action";
    private static final String CONTROL_KEY = "control";
    /**
     * Parsing null yields null. A missing "request" becomes false. A missing or non-object
     * "control" is handed to ProtocolMessage.PARSER as null.
     */
    static final JsonParser<ControlRequest> PARSER = new JsonParser() {
        private static ControlRequest fromJson(JSONObject json) {
            ControlRequest controlRequest = null;
            if (json != null) {
                controlRequest = new ControlRequest(json.optBoolean(ControlRequest.REQUEST_KEY, false),json.optString(ControlRequest.REQUEST_ID_KEY),ProtocolMessage.PARSER.parse(json.optJSONObject(ControlRequest.CONTROL_KEY)));
            }
            return controlRequest;
        }

		@Override
		public Object parse(JSONObject json) {
            ControlRequest controlRequest = null;
            if (json != null) {
                // The nested control object is parsed before the constructor runs, so the envelope
                // and its ProtocolMessage are built in one step.
                controlRequest = new ControlRequest(json.optBoolean(ControlRequest.REQUEST_KEY, false),json.optString(ControlRequest.REQUEST_ID_KEY),ProtocolMessage.PARSER.parse(json.optJSONObject(ControlRequest.CONTROL_KEY)));
            }
            return controlRequest;
		}
    };
    private static final String REQUEST_ID_KEY = "requestId";
    private static final String REQUEST_KEY = "request";
    public ProtocolMessage control;
    public String requestId;
    public boolean request;

    private boolean isRequest() {
        return this.request;
    }

    private String getRequestId() {
        return this.requestId;
    }

    private ProtocolMessage getControl() {
        return this.control;
    }

    /**
     * The control message is kept as given; toJsonObject serializes it under "control" each time
     * it is called.
     */
    public ControlRequest(boolean isRequest, String requestId, ProtocolMessage control) {
        this.request = isRequest;
        this.control = control;
        this.requestId = requestId;
    }

    @Override
    public final JSONObject toJsonObject() {
        // The literal "action" matches ACTION_KEY. Its value is always written as 0, and PARSER
        // does not read it back, so it does not survive a round trip.
        return new JsonBuilder().put(REQUEST_KEY, this.request).put(REQUEST_ID_KEY, this.requestId).put("action", 0).put(CONTROL_KEY, this.control).toJsonObject();
    }

    @Override
    public final String toString() {
        return toJsonObject().toString();
    }
}
