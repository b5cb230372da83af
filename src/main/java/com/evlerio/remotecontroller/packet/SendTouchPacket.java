/*
 * Builds and parses touch packets, each a 3-byte rc header of type 6 whose length counts
 * everything after it, then a touch header with a code and a body length, then an optional body.
 * The builders take the raw body from a TouchDataPacket, store the new touch header in header, and
 * leave the framed bytes in the inherited data field, returning 0 or -1. The parser reads the same
 * layout with a 7-byte touch header, decodes the body by code, and returns that code or -1. header
 * and touchMessage are replaced on every call, so getHeader and getData reflect only the latest
 * build or parse.
 */
package com.evlerio.remotecontroller.packet;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.protocol.ByteUtils;
import com.evlerio.airkan.protocol.DataPacket;

/**
 * The touch header code selects the body type:
 * 1 = motion event,
 * 2 = string message.
 */
public final class SendTouchPacket extends DataPacket {
    private String tag = "SendTouchPacket";
    /**
     * Touch header from the latest build or parse; getHeader returns it as is.
     */
    private TouchHeader header = null;
    /**
     * Set only by parseTouchPacket once the code is known, so it can hold a half-filled message
     * when decoding of the body later fails.
     */
    private TouchDataPacket touchMessage = null;

    /**
     * Frames an optional body under the given touch code: a null packet gives a frame with no
     * body, while a packet whose data is null fails before any field is touched. With a 7-byte
     * touch header and a 12-byte body the rc length is 19 and this.data ends up 3 + 7 + 12 = 22
     * bytes.
     */
    private int buildTouchPacket(int code, TouchDataPacket packet) {
        int ret = 0;
        int dataLen = 0;
        byte[] data = null;
        if (packet != null) {
            data = packet.data;
            if (data == null) {
                AirkanLog.logError(tag, "data is null");
                return -1;
            }
            // The length is narrowed to 16 bits to match the short length fields of both headers,
            // so a body above 32767 bytes wraps to a negative value.
            dataLen = (short)data.length;
        }
        header = new TouchHeader(code, (short)dataLen);
        byte[] headerBuf = header.data;
        if (headerBuf == null) {
            AirkanLog.logError(tag, "send touch header is null");
            ret = -1;
        } else {
            // The rc length counts the touch header and the body but not the 3-byte rc header
            // itself.
            int packetBodyLength = dataLen + (short)headerBuf.length;
            RCHeader rcHeader = new RCHeader((byte) 6,
                (short) packetBodyLength);
            byte[] rcHeaderBuf = rcHeader.data;
            if (rcHeaderBuf == null) {
                AirkanLog.logError(tag, "rc header is null");
                ret = -1;
            } else {
                // With no body only the two headers are joined.
                if (dataLen == 0) {
                    data = rcHeaderBuf;
                    this.data = ByteUtils.concat(data, headerBuf);
                } else {
                    this.data = ByteUtils.concat(rcHeaderBuf,
                        headerBuf, data);
                }
            }
        }
        return ret;
    }

    /**
     * Returns 1 after decoding a motion event, 2 after decoding a string message, and -1 for a
     * short buffer, an unknown code or a malformed body.
     */
    private int parseTouchPacket(byte[] data) {
        // 3 bytes rc header followed by 7 bytes touch header
        byte[] headerBuf = new byte[7];
        try {
            // Input shorter than 10 bytes cannot hold both headers, so the copy throws and the
            // catch maps it to -1.
            System.arraycopy(data, 3,
                headerBuf, 0, 7);
        } catch (ArrayIndexOutOfBoundsException e) {
            AirkanLog.logError(tag, "Parse SendTouchPacket failed by ArrayIndexOutOfBoundsException");
            return -1;
        }
        header = new TouchHeader(headerBuf);
        // The declared body must fit in what follows the headers: a length of 20 needs at least 30
        // bytes, and any bytes past the body are ignored.
        if (3 + 7
            + header.length > data.length) {
            return -1;
        }
        int mode = header.code;
        switch (mode) {
        case 1: {
            byte[] body = new byte[header.length];
            System.arraycopy(data, 3 + 7,
                body, 0, header.length);
            touchMessage = new TouchDataPacket();
            // Every field decoded below is written into this new message, so values absent from
            // the body keep their TouchDataPacket defaults.
            TouchDataPacket message = touchMessage;
            int result = 0;
            int offset = 0;
            // the body is a sequence of fields, each led by a one byte sub code
            fields:
            while (offset < body.length) {
                // A fixed-size field advances the offset by its sub code byte plus its value, 5
                // for an int or float and 9 for a long; sub code 2 at offset 0 reads bytes 1 to 4
                // as action and moves to offset 5. A field cut off by the end of the body makes
                // the copy fail, and the catch below ends parsing with -1.
                try {
                switch (body[offset]) {
                case 1: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    message.metaState = ByteUtils.bytesToInt(buf);
                    offset += 5;
                    break;
                }
                case 2: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    message.action = ByteUtils.bytesToInt(buf);
                    offset += 5;
                    break;
                }
                case 3: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    message.flags = ByteUtils.bytesToInt(buf);
                    offset += 5;
                    break;
                }
                case 4: {
                    byte[] buf = new byte[8];
                    System.arraycopy(body, offset + 1, buf, 0, 8);
                    message.downTime = ByteUtils.bytesToLong(buf);
                    offset += 9;
                    break;
                }
                case 5: {
                    byte[] buf = new byte[8];
                    System.arraycopy(body, offset + 1, buf, 0, 8);
                    message.eventTime = ByteUtils.bytesToLong(buf);
                    offset += 9;
                    break;
                }
                case 6: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    message.deviceId = ByteUtils.bytesToInt(buf);
                    offset += 5;
                    break;
                }
                case 7: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    message.source = ByteUtils.bytesToInt(buf);
                    offset += 5;
                    break;
                }
                case 8: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    message.buttonState = ByteUtils.bytesToInt(buf);
                    offset += 5;
                    break;
                }
                case 9: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    // Float fields travel as their raw 32-bit IEEE bit pattern, read as an int and
                    // reinterpreted.
                    message.xPrecision = Float.intBitsToFloat(ByteUtils.bytesToInt(buf));
                    offset += 5;
                    break;
                }
                case 10: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    message.yPrecision = Float.intBitsToFloat(ByteUtils.bytesToInt(buf));
                    offset += 5;
                    break;
                }
                case 11: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    message.edgeFlags = ByteUtils.bytesToInt(buf);
                    offset += 5;
                    break;
                }
                // The extra text is a 2-byte length followed by that many bytes, decoded with the
                // platform default charset.
                case 15: {
                    byte[] buf = new byte[2];
                    System.arraycopy(body, offset + 1, buf, 0, 2);
                    short extraLength = ByteUtils.bytesToShort(buf);
                    offset += 3;
                    if (extraLength < 0) {
                        AirkanLog.logError(message.tag, "invalid data length error during parsing extra");
                        result = -1;
                        break fields;
                    }
                    // The text must end inside the body: with the offset at 10 after the length
                    // prefix, a length of 5 and a 14-byte body, 15 > 14 fails.
                    if (extraLength + offset > body.length) {
                        AirkanLog.logError(message.tag, "data length error during parsing extra");
                        result = -1;
                        break fields;
                    }
                    byte[] extraBuf = new byte[extraLength];
                    System.arraycopy(body, offset, extraBuf, 0, extraLength);
                    message.extra = new String(extraBuf);
                    offset += extraLength;
                    break;
                }
                // Sub code 16 sets the pointer count and allocates fresh pointer arrays, which
                // replaces any pointer data decoded earlier in the same body.
                case 16: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    message.pointerCount = ByteUtils.bytesToInt(buf);
                    offset += 5;
                    // A count cannot be negative or larger than the body in bytes, which keeps the
                    // arrays below from growing without limit.
                    if (message.pointerCount < 0 || message.pointerCount > body.length) {
                        AirkanLog.logError(message.tag, "invalid pointer count during parsing pointers");
                        result = -1;
                        break fields;
                    }
                    message.pointerProperties = new MotionEvent.PointerProperties[message.pointerCount];
                    for (int index = 0; index < message.pointerProperties.length; index++) {
                        message.pointerProperties[index] = new MotionEvent.PointerProperties();
                    }
                    message.pointerCoords = new MotionEvent.PointerCoords[message.pointerCount];
                    for (int index = 0; index < message.pointerCoords.length; index++) {
                        message.pointerCoords[index] = new MotionEvent.PointerCoords();
                    }
                    break;
                }
                // The pointer index picks which slot sub codes 18 to 28 write into, so it has to
                // come before the per-pointer fields it applies to.
                case 17: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    message.pointerIndex = ByteUtils.bytesToInt(buf);
                    offset += 5;
                    break;
                }
                case 18: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    int value = ByteUtils.bytesToInt(buf);
                    offset += 5;
                    // Per-pointer fields depend on an earlier sub code 16 having allocated the
                    // arrays; a value whose index is out of range is still consumed and then
                    // dropped.
                    if (message.pointerIndex >= 0 && message.pointerIndex < message.pointerProperties.length) {
                        message.pointerProperties[message.pointerIndex].id = value;
                    }
                    break;
                }
                case 19: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    int value = ByteUtils.bytesToInt(buf);
                    offset += 5;
                    if (message.pointerIndex >= 0 && message.pointerIndex < message.pointerProperties.length) {
                        message.pointerProperties[message.pointerIndex].toolType = value;
                    }
                    break;
                }
                case 20: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    float value = Float.intBitsToFloat(ByteUtils.bytesToInt(buf));
                    offset += 5;
                    if (message.pointerIndex >= 0 && message.pointerIndex < message.pointerCoords.length) {
                        message.pointerCoords[message.pointerIndex].orientation = value;
                    }
                    break;
                }
                case 21: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    float value = Float.intBitsToFloat(ByteUtils.bytesToInt(buf));
                    offset += 5;
                    if (message.pointerIndex >= 0 && message.pointerIndex < message.pointerCoords.length) {
                        message.pointerCoords[message.pointerIndex].pressure = value;
                    }
                    break;
                }
                case 22: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    float value = Float.intBitsToFloat(ByteUtils.bytesToInt(buf));
                    offset += 5;
                    if (message.pointerIndex >= 0 && message.pointerIndex < message.pointerCoords.length) {
                        message.pointerCoords[message.pointerIndex].size = value;
                    }
                    break;
                }
                case 23: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    float value = Float.intBitsToFloat(ByteUtils.bytesToInt(buf));
                    offset += 5;
                    if (message.pointerIndex >= 0 && message.pointerIndex < message.pointerCoords.length) {
                        message.pointerCoords[message.pointerIndex].toolMajor = value;
                    }
                    break;
                }
                case 24: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    float value = Float.intBitsToFloat(ByteUtils.bytesToInt(buf));
                    offset += 5;
                    if (message.pointerIndex >= 0 && message.pointerIndex < message.pointerCoords.length) {
                        message.pointerCoords[message.pointerIndex].toolMinor = value;
                    }
                    break;
                }
                case 25: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    float value = Float.intBitsToFloat(ByteUtils.bytesToInt(buf));
                    offset += 5;
                    if (message.pointerIndex >= 0 && message.pointerIndex < message.pointerCoords.length) {
                        message.pointerCoords[message.pointerIndex].touchMajor = value;
                    }
                    break;
                }
                case 26: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    float value = Float.intBitsToFloat(ByteUtils.bytesToInt(buf));
                    offset += 5;
                    if (message.pointerIndex >= 0 && message.pointerIndex < message.pointerCoords.length) {
                        message.pointerCoords[message.pointerIndex].touchMinor = value;
                    }
                    break;
                }
                case 27: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    float value = Float.intBitsToFloat(ByteUtils.bytesToInt(buf));
                    offset += 5;
                    if (message.pointerIndex >= 0 && message.pointerIndex < message.pointerCoords.length) {
                        message.pointerCoords[message.pointerIndex].x = value;
                    }
                    break;
                }
                case 28: {
                    byte[] buf = new byte[4];
                    System.arraycopy(body, offset + 1, buf, 0, 4);
                    float value = Float.intBitsToFloat(ByteUtils.bytesToInt(buf));
                    offset += 5;
                    if (message.pointerIndex >= 0 && message.pointerIndex < message.pointerCoords.length) {
                        message.pointerCoords[message.pointerIndex].y = value;
                    }
                    break;
                }
                // An unknown sub code has no known size, so the rest of the body cannot be walked
                // and parsing stops.
                default:
                    AirkanLog.logError(message.tag, "subcode error");
                    result = -1;
                    break fields;
                }
                } catch (ArrayIndexOutOfBoundsException e) {
                    AirkanLog.logError(message.tag, "data length error during parsing fields");
                    result = -1;
                    break fields;
                }
            }
            if (result < 0) {
                return -1;
            }
            // The rebuilt event is stamped with the current uptime clock for both its down time
            // and event time, while the decoded fields supply everything else.
            message.event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                message.action, message.pointerCount, message.pointerProperties, message.pointerCoords,
                message.metaState, message.buttonState, message.xPrecision, message.yPrecision,
                message.deviceId, message.edgeFlags, message.source, message.flags);
            return 1;
        }
        // A string message is one code byte followed by text in the platform default charset; an
        // empty body is rejected, and a one-byte body sets the code with no text.
        case 2: {
            byte[] body = new byte[header.length];
            System.arraycopy(data, 3 + 7,
                body, 0, header.length);
            if (body.length == 0) {
                return -1;
            }
            touchMessage = new TouchDataPacket();
            touchMessage.code = body[0];
            if (body.length > 1) {
                int packetLength = body.length - 1;
                byte[] buf = new byte[packetLength];
                System.arraycopy(body, 1, buf, 0, body.length - 1);
                touchMessage.text = new String(buf);
            }
            return 2;
        }
        // Any other code fails, though header still holds the touch header read above.
        default:
            return -1;
        }
    }

    private TouchDataPacket getData() {
        return touchMessage;
    }

    /**
     * Frames the body the same way as buildTouchPacket, with the same null handling and results.
     */
    private int makeTouchPacket(int code, TouchDataPacket packet) {
        int ret = 0;
        int dataLen = 0;
        byte[] data = null;
        if (packet != null) {
            data = packet.data;
            if (data == null) {
                AirkanLog.logError(tag, "data is null");
                return -1;
            }
            dataLen = (short)data.length;
        }
        header = new TouchHeader(code, (short)dataLen);
        byte[] headerBuf = header.data;
        if (headerBuf == null) {
            AirkanLog.logError(tag, "send touch header is null");
            ret = -1;
        } else {
            int packetBodyLength = dataLen + (short)headerBuf.length;
            RCHeader rcHeader = new RCHeader((byte) 6,
                (short) packetBodyLength);
            byte[] rcHeaderBuf = rcHeader.data;
            if (rcHeaderBuf == null) {
                AirkanLog.logError(tag, "rc header is null");
                ret = -1;
            } else {
                if (dataLen == 0) {
                    data = rcHeaderBuf;
                    this.data = ByteUtils.concat(data, headerBuf);
                } else {
                    this.data = ByteUtils.concat(rcHeaderBuf,
                        headerBuf, data);
                }
            }
        }
        return ret;
    }

    /**
     * Frames the body like the builders above, but builds the touch header from the length alone,
     * so the code is whatever that TouchHeader constructor sets.
     */
    private int packTouchData(TouchDataPacket packet) {
        int ret = 0;
        int dataLen = 0;
        byte[] data = null;
        if (packet != null) {
            data = packet.data;
            if (data == null) {
                AirkanLog.logError(tag, "data is null");
                return -1;
            }
            dataLen = (short)data.length;
        }
        header = new TouchHeader((short)dataLen);
        byte[] headerBuf = header.data;
        if (headerBuf == null) {
            AirkanLog.logError(tag, "send touch header is null");
            ret = -1;
        } else {
            int packetBodyLength = dataLen + (short)headerBuf.length;
            RCHeader rcHeader = new RCHeader((byte) 6,
                (short) packetBodyLength);
            byte[] rcHeaderBuf = rcHeader.data;
            if (rcHeaderBuf == null) {
                AirkanLog.logError(tag, "rc header is null");
                ret = -1;
            } else {
                if (dataLen == 0) {
                    data = rcHeaderBuf;
                    this.data = ByteUtils.concat(data, headerBuf);
                } else {
                    this.data = ByteUtils.concat(rcHeaderBuf,
                        headerBuf, data);
                }
                StringBuilder builder = new StringBuilder();
                builder.append("make send touch packet success, len=").append(this.data.length);
            }
        }
        return ret;
    }

    private TouchHeader getHeader() {
        return header;
    }

    /**
     * construct send remote control message.
     */
    public final int packTouchMessage(TouchDataPacket wm) {
        // Unlike the private builders, this one needs a body: a message whose data is null fails
        // with -1 before any field changes.
        int ret = 0;
        // data
        int bodyLength = 0;
        byte[] bodyBuf = wm.data;
        if (bodyBuf == null) {
            AirkanLog.logError(tag, "data is null");
            return -1;
        } else {
            bodyLength = (short)bodyBuf.length;
        }

        // header
        header = new TouchHeader((short) bodyLength);
        byte[] headerBuf = header.data;
        if (headerBuf == null) {
            AirkanLog.logError(tag, "send touch header is null");
            ret = -1;
        } else {
            // A 40-byte body under a 7-byte touch header gives an rc length of 47 and a 50-byte
            // frame.
            int packetBodyLength = bodyLength + (short)headerBuf.length;
            RCHeader rcHeader = new RCHeader((byte) 6,
                (short) packetBodyLength);
            byte[] rcHeaderBuf = rcHeader.data;
            if (rcHeaderBuf == null) {
                AirkanLog.logError(tag, "rc header is null");
                ret = -1;
            } else {
                // The data check above makes an empty array the only way to reach this branch,
                // which then joins the headers alone.
                if (bodyLength == 0) {
                    bodyBuf = rcHeaderBuf;
                    this.data = ByteUtils.concat(bodyBuf, headerBuf);
                } else {
                    this.data = ByteUtils.concat(rcHeaderBuf,
                        headerBuf, bodyBuf);
                }
                StringBuilder builder = new StringBuilder();
                builder.append("make send touch packet success, len=").append(this.data.length);
            }
        }
        return ret;
    }
}
