/*
 * Builds the wire bytes for outgoing protocol messages. Each builder wraps a control message in a
 * ControlRequest that carries the sync token, and adds a DataBlock payload where there is one. It
 * then stamps a ClientVersion from PROTOCOL_VERSION and the timestamp held in TimeHolder, and
 * serializes the UdtMessage with toBytes. Only buildCallRequest sets the request flag to true and
 * omits the data block. The other builders set it false and carry progress, a status, a JSON
 * result or packed text and binary data.
 */
package com.xiaomi.mitv.social.core.protocol;

import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.rpc.proxy.NetConstants;
import com.xiaomi.mitv.rpc.proxy.TimeHolder;

public final class RequestBuilder {

    private static byte[] buildRangedRequest(int total, int length, int curr, String synToken) {
        ProgressMessage m = new ProgressMessage(total, length, curr);
        ControlRequest req = new ControlRequest(false, synToken, m);
        DataBlock data = DataBlock.empty();
        // The timestamp is read at build time, so it is whatever TimeHolder holds now, or 0 if it
        // was never set.
        ClientVersion version = new ClientVersion(NetConstants.PROTOCOL_VERSION, TimeHolder.getTimestamp());
        UdtMessage message = new UdtMessage(req, data, version);
        return message.toBytes();
    }

    private static byte[] buildResultRequest(int status, String methodName, String synToken) {
        // Sends only a status, with a null result object and an empty data block.
        MethodMessage.MethodResultReturn methodRet = new MethodMessage.MethodResultReturn(status, null);
        MethodMessage m = new MethodMessage(methodName, methodRet);
        ControlRequest req = new ControlRequest(false, synToken, m);
        DataBlock data = new DataBlock(new byte[0]);
        ClientVersion version = new ClientVersion(NetConstants.PROTOCOL_VERSION, TimeHolder.getTimestamp());
        UdtMessage message = new UdtMessage(req, data, version);
        return message.toBytes();
    }

    private static byte[] buildBodyRequest(String tag, int status, String bodyText, String synToken) {
        MethodMessage.MethodReturn methodRet = new MethodMessage.MethodReturn(status);
        MethodMessage m = new MethodMessage(tag, methodRet);
        ControlRequest req = new ControlRequest(false, synToken, m);
        ClientVersion version = new ClientVersion(NetConstants.PROTOCOL_VERSION, TimeHolder.getTimestamp());
        // Null or empty text gives a zero-length body. Non-empty text is encoded with the platform
        // default charset.
        byte[] body = TextUtils.isEmpty(bodyText) ? new byte[0] : bodyText.getBytes();
        DataBlock data = new DataBlock(body);
        UdtMessage message = new UdtMessage(req, data, version);
        return message.toBytes();
    }

    private static byte[] buildEncodedRequest(String tag, String synToken, String jsonText, byte[] extra, boolean finish) {
        // pack returns a null config when both text and extra are empty. The return then carries
        // no data info, and the parser side yields neither text nor payload.
        Pair<DividerConfig, byte[]> encoded = DataParser.pack(jsonText, extra);
        MethodMessage.MethodReturn methodRet = new MethodMessage.MethodReturn(encoded.first, finish);
        MethodMessage m = new MethodMessage(tag, methodRet);
        ControlRequest req = new ControlRequest(false, synToken, m);
        DataBlock data = new DataBlock(encoded.second);
        ClientVersion version = new ClientVersion(NetConstants.PROTOCOL_VERSION, TimeHolder.getTimestamp());
        UdtMessage message = new UdtMessage(req, data, version);
        return message.toBytes();
    }

    private static byte[] buildCallRequest(String synToken, String methodName, Object[] args) {
        // The arguments are carried in the method message itself, and no data block is attached.
        MethodMessage.MethodArguments methodArgs = new MethodMessage.MethodArguments(args);
        MethodMessage m = new MethodMessage(methodName, methodArgs);
        ControlRequest req = new ControlRequest(true, synToken, m);
        ClientVersion version = new ClientVersion(NetConstants.PROTOCOL_VERSION, TimeHolder.getTimestamp());
        UdtMessage message = new UdtMessage(req, version);
        return message.toBytes();
    }

    private static byte[] buildJsonRequest(String jsonText, byte[] extra, String tag, String synToken) {
        // jsonText goes through JsonBuilder into a JSONObject sent as a STATUS_SUCCESS method
        // result, while extra goes into the data block unchanged.
        MethodMessage.MethodResultReturn methodReturn = new MethodMessage.MethodResultReturn(MethodMessage.MethodReturn.STATUS_SUCCESS, new JsonBuilder(jsonText).toJsonObject());
        MethodMessage m = new MethodMessage(tag, methodReturn);
        ControlRequest req = new ControlRequest(false, synToken, m);
        DataBlock data = new DataBlock(extra);
        ClientVersion version = new ClientVersion(NetConstants.PROTOCOL_VERSION, TimeHolder.getTimestamp());
        UdtMessage message = new UdtMessage(req, data, version);
        return message.toBytes();
    }
}
