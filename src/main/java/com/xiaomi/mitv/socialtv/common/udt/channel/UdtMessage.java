/*
 * Builds and parses the binary packets of the UDT channel: three length fields, then the control
 * JSON, the raw body and the request-id JSON, in that order. The public constructor serializes at
 * once into data, while the private byte-array constructor reads the lengths back and rebuilds the
 * three parts through UdtRequest.fromJson, Payload and RequestIdControl.fromJson. For method
 * returns, split cuts the body into CHUNK_SIZE slices, each tagged with a DataChannel holding its
 * index, the slice count, the sizes and the MD5 of the whole body, and merge joins such slices
 * back into one message. In the parsing constructor, encoding and JSON errors are printed and
 * leave the affected part null instead of being thrown.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel;

import android.util.Log;

import com.xiaomi.mitv.socialtv.common.udt.channel.message.BaseMessage;
import com.xiaomi.mitv.socialtv.common.udt.channel.message.MethodMessage;
import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;
import com.xiaomi.mitv.socialtv.common.utils.TypeUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UDT Protocol Message Structure
 */
public final class UdtMessage {
    private static final String TAG = "UDTMessage";

    /**
     * Serialized packet, set by both constructors and by refresh; it stays null if serialize
     * throws.
     */
    public byte[] data;

    /**
     * The three length fields count UTF-8 bytes of the JSON text, not characters, so they match
     * the section sizes serialize writes.
     */
    private int controlLength;  // Control Length 4 bytes (Integer)
    private int bodyLength;     // Body Length 4 bytes (Integer)
    private int requestIdLength; // RequestId Length 4 bytes (Integer)

    private UdtRequest control; // Control's content  (JSON Value)
    private Payload body;       // Payload body (Byte[])

    private RequestIdControl requestIdControl; // requestId control

    /**
     * Control-only message whose body is a zero-length Payload.
     */
    private UdtMessage(UdtRequest control, RequestIdControl requestIdControl) {
        this(control, Payload.empty(), requestIdControl);
    }

    // 构造一个全数据队列
    public UdtMessage(UdtRequest control, Payload body, RequestIdControl requestIdControl) {
        // control, body and requestIdControl must be non-null, because each is dereferenced below
        // and a null throws NullPointerException.
        this.control = control;
        this.body = body;
        this.requestIdControl = requestIdControl;

        try {
            this.controlLength = this.control.toJSONObject().toString().getBytes("UTF-8").length;
            this.bodyLength = this.body.bytes.length;
            this.requestIdLength = this.requestIdControl.toJSONObject().toString().getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // Serializing here means later changes to control, body or requestIdControl do not
            // reach data until refresh is called.
            this.data = this.serialize();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // 构造一个序列化数据队列
    private UdtMessage(byte[] data) {
        // The header is three 4-byte ints, 3 × 32 / 8 = 12 bytes.
        final int headerLength = 3 * (Integer.SIZE / 8);
        if (data == null || data.length < headerLength) {
            throw new IllegalArgumentException("udt message is shorter than its header");
        }
        this.data = data;

        byte[] _controlLength = new byte[Integer.SIZE / 8];
        System.arraycopy(data, 0, _controlLength, 0, _controlLength.length);
        this.controlLength = TypeUtil.bytes2int(_controlLength);

        byte[] _bodyLength = new byte[Integer.SIZE / 8];
        System.arraycopy(data, 0 + Integer.SIZE / 8, _bodyLength, 0, _bodyLength.length);
        this.bodyLength = TypeUtil.bytes2int(_bodyLength);

        byte[] _requestIdLength = new byte[Integer.SIZE / 8];
        System.arraycopy(data, 0 + Integer.SIZE / 8 + Integer.SIZE / 8, _requestIdLength, 0, _requestIdLength.length);
        this.requestIdLength = TypeUtil.bytes2int(_requestIdLength);

        // The sum is taken in long so large length fields cannot overflow int and slip past the
        // check, and bytes after the three sections are ignored. Example: lengths 40, 100 and 25
        // need at least 12 + 40 + 100 + 25 = 177 bytes.
        if (this.controlLength < 0 || this.bodyLength < 0 || this.requestIdLength < 0
                || (long) headerLength + this.controlLength + this.bodyLength + this.requestIdLength > data.length) {
            throw new IllegalArgumentException("udt message length fields exceed data length");
        }

        byte[] _control = new byte[this.controlLength];
        // The control section starts right after the header at offset 12; with the lengths above,
        // the body starts at 52 and the request id at 152.
        System.arraycopy(data, 0 + Integer.SIZE / 8 + Integer.SIZE / 8 + Integer.SIZE / 8, _control, 0, _control.length);

        String controlJson = null;
        try {
            controlJson = new String(_control, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // Malformed JSON is only printed and leaves control null, and UdtRequest.fromJson also
            // returns null when a key is missing.
            this.control = UdtRequest.fromJson(new JSONObject(controlJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] _body = new byte[this.bodyLength];
        System.arraycopy(data, 0 + Integer.SIZE / 8 + Integer.SIZE / 8 + Integer.SIZE / 8 + _control.length, _body, 0, _body.length);

        this.body = new Payload(_body);

        byte[] _requestIdControl = new byte[this.requestIdLength];
        System.arraycopy(data, 0 + Integer.SIZE / 8 + Integer.SIZE / 8 + Integer.SIZE / 8 + _control.length + _body.length, _requestIdControl, 0, _requestIdControl.length);
        String requestIdControlJson = null;
        try {
            requestIdControlJson = new String(_requestIdControl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // As with control, a parse failure leaves requestIdControl null instead of rejecting
            // the packet.
            this.requestIdControl = RequestIdControl.fromJson(new JSONObject(requestIdControlJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 更新control数据
    private void refresh() {
        // Recomputes the header lengths and rebuilds data after control, body or requestIdControl
        // has been changed in place.
        try {
            this.controlLength = this.control.toJSONObject().toString().getBytes("UTF-8").length;
            this.bodyLength = this.body.bytes.length;
            this.requestIdLength = this.requestIdControl.toJSONObject().toString().getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            this.data = this.serialize();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    private byte[] serialize() throws UnsupportedEncodingException {

        // Writes the sections in the order the byte-array constructor reads them, so a change to
        // the layout here must be made there too.
        byte[] _controlLength = TypeUtil.int2bytes(this.controlLength);
        byte[] _bodyLength = TypeUtil.int2bytes(this.bodyLength);
        byte[] _requestIdLength = TypeUtil.int2bytes(this.requestIdLength);
        byte[] _control = this.control.toJSONObject().toString().getBytes("UTF-8");
        byte[] _body = this.body.bytes;
        byte[] _requestIdControl = this.requestIdControl.toJSONObject().toString().getBytes("UTF-8");

        byte[] data = new byte[_controlLength.length + _bodyLength.length + _requestIdLength.length + _control.length + _body.length + _requestIdControl.length];

        // next is the write cursor, carried across all six sections so each one begins where the
        // previous one ended.
        int next = 0;
        for (int i = 0; i < _controlLength.length; i++) {
            data[next] = _controlLength[i];
            next++;
        }
        for (int i = 0; i < _bodyLength.length; i++) {
            data[next] = _bodyLength[i];
            next++;
        }
        for (int i = 0; i < _requestIdLength.length; i++) {
            data[next] = _requestIdLength[i];
            next++;
        }
        for (int i = 0; i < _control.length; i++) {
            data[next] = _control[i];
            next++;
        }
        for (int i = 0; i < _body.length; i++) {
            data[next] = _body[i];
            next++;
        }
        for (int i = 0; i < _requestIdControl.length; i++) {
            data[next] = _requestIdControl[i];
            next++;
        }
        return data;
    }

    // 返回一个序列化后的byte数组
    private byte[] getData() {
        return this.data;
    }

    // 将一个数据包切分为有序的切片数据
    private static UdtMessage[] split(UdtMessage message) throws JSONException {

        UdtMessage[] messages;

        String requestId = message.control.requestId;

        BaseMessage control = message.control.control;
        // Only a MethodMessage with a non-null methodReturn is sliced; every other message yields
        // an empty array, so an empty result means the message was not split.
        if (control instanceof MethodMessage) {
            MethodMessage mm = (MethodMessage) control;
            if (mm.methodReturn != null) {
                byte[] data = message.body.bytes;

                // compute hash of data
                String md5 = SignatureUtil.getMD5(data);
                Log.e(TAG, "md5: " + md5);

                // slice data
                long dataLength = data.length;

                // One more than the number of full chunks. Example: 1,200,000 bytes gives 1200000
                // / 524288 = 2, so total is 3, with slices of 524288, 524288 and 151424 bytes; an
                // empty body gives one empty slice.
                int total = (int) (dataLength / Payload.CHUNK_SIZE + 1);
                byte[][] slicedData = new byte[total][];
                for (int i = 0; i < slicedData.length; i++) {
                    long size;
                    // Only the last slice can be short, and its size is whatever remains after i
                    // full chunks.
                    if ((i + 1) * Payload.CHUNK_SIZE > dataLength) {
                        size = dataLength - i * Payload.CHUNK_SIZE;
                    } else {
                        size = Payload.CHUNK_SIZE;
                    }


                    byte[] chunk = new byte[(int) size];
                    slicedData[i] = chunk;
                    for (int j = 0; j < chunk.length; j++) {
                        // Reads from offset i × CHUNK_SIZE in the source; CHUNK_SIZE is long, so
                        // the product is computed in long before the cast.
                        chunk[j] = data[(int) (i * Payload.CHUNK_SIZE + j)];
                    }
                }
                Log.e(TAG + ": ", "data.length: " + data.length + " total: " + total);

                // construct udt messages
                messages = new UdtMessage[slicedData.length];

                for (int i = 0; i < messages.length; i++) {
                    // new file transfer
                    MethodMessage.DataChannel fileTransfer = new MethodMessage.DataChannel(i + 1, total, slicedData[i].length, (int) dataLength);
                    // Every slice carries the MD5 of the whole body, not of its own slice.
                    fileTransfer.md5 = md5;
                    // Set before the constructor below, which serializes at once, so the data of
                    // each slice holds that slice's own index and size.
                    mm.fileTransfer = fileTransfer;

                    // Slices go out as ACTION_FIRST replies (request false) under the original
                    // request id and request-id control.
                    UdtRequest controlMessage = new UdtRequest(UdtRequest.ACTION_FIRST, false, mm);
                    controlMessage.requestId = requestId;
                    Payload payload = new Payload(slicedData[i]);

                    messages[i] = new UdtMessage(controlMessage, payload, message.requestIdControl);
                }
            } else{
                // generate empty array for non-response method invoke
                messages = new UdtMessage[0];
            }
        } else {
            // or generate empty array for other messages
            messages = new UdtMessage[0];
        }

        return messages;
    }

    // 将切片后的数据按照有序号合并为一个数据包
    private static UdtMessage merge(UdtMessage[] messages) throws JSONException {

        UdtMessage message;

        if (isSlicedMessage(messages)) {
            UdtRequest control = messages[0].control;

            BaseMessage messageBase = control.control;
            if (messageBase instanceof MethodMessage) {
                MethodMessage m = (MethodMessage) messageBase;
                // Sums the slice bodies in long so the comparison with totalSize and the
                // Integer.MAX_VALUE bound are exact.
                long receivedSize = 0;
                for (int i = 0; i < messages.length; i++) {
                    receivedSize += messages[i].body.bytes.length;
                }
                // Uses the totalSize of the first slice only and returns null on any mismatch.
                // Example: slices of 524288 and 151424 bytes pass only if totalSize is 675712.
                if (m.fileTransfer.totalSize < 0 || m.fileTransfer.totalSize != receivedSize
                        || receivedSize > Integer.MAX_VALUE) {
                    Log.e(TAG, "sliced udt messages size mismatch.");
                    return null;
                }
                int totalSize = (int) m.fileTransfer.totalSize;

                // merge sliced data
                byte[] merge = new byte[totalSize];

                int offset = 0;

                // Slices are joined in array order, not by their DataChannel index, so the array
                // must already be sorted.
                for (int i = 0; i < messages.length; i++) {
                    System.arraycopy(messages[i].body.bytes, 0, merge, offset, messages[i].body.bytes.length);
                    offset += messages[i].body.bytes.length;
                }
                Log.e(TAG, "size: " + merge.length);

                // construct udt message
                m.fileTransfer = null;
                // fileTransfer was cleared just before this, so the merged message serializes
                // without slice details; the first slice's control object changes too, since it is
                // the same object.
                message = new UdtMessage(control, new Payload(merge), messages[0].requestIdControl);
            } else {
                message = null;
            }
        } else {
            Log.e(TAG, "sliced udt messages is not valid.");
            message = null;
        }

        return message;
    }


    // 检查是否为切片类型的数据包
    private static boolean isSlicedMessage(UdtMessage[] messages) {
        // Checks only that the array is non-empty and that its first control is a MethodMessage;
        // the other slices are not inspected.
        return !(messages == null || messages.length == 0) && (messages[0].control.control instanceof MethodMessage);
    }

    // 获取Control信令
    private UdtRequest getControl() {
        return this.control;
    }

    // 获取body数据
    private Payload getBody() {
        return this.body;
    }

    private RequestIdControl getRequestIdControl() {

        return this.requestIdControl;
    }
}
