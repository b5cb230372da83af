/*
 * Encodes and decodes version packets, framed as a 3-byte rc header of type 5, one code byte and
 * an optional body. Code 1 carries version info and code 2 carries a resolution, both read by
 * VersionData. Decoding stores the result in payload and returns the code, or -1.
 */
package com.evlerio.remotecontroller.packet;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.protocol.ByteUtils;
import com.evlerio.airkan.protocol.DataPacket;
import com.evlerio.airkan.protocol.VersionData;

public final class VersionPacket extends DataPacket {
    public String tag = "VersionPacket";
    /**
     * Replaced on each decode that reaches a known code, even when its parse then fails.
     */
    public VersionData payload = null;

    private int encodeVersionV1(VersionData version) {
        return encodeVersion(version, (byte) 1);
    }

    private int encodeVersionV2(VersionData version) {
        return encodeVersion(version, (byte) 2);
    }

    /**
     * The rc length counts the code byte plus the body, so a 10-byte body gives 11 and a 14-byte
     * frame. A null version gives a frame with only the code byte; a version whose data is null
     * returns -1.
     */
    public final int encodeVersion(VersionData version, byte type) {
        int ret = 0;
        int dataLen = 0;
        byte[] data = null;
        if (version != null) {
            data = version.data;
            if (data == null) {
                AirkanLog.logError(tag, "data is null");
                return -1;
            }
            dataLen = (short)data.length;
        }
        byte[] codeBuf = {
            type
        };
        RCHeader rcHeader = new RCHeader((byte) 5,
                                         (short) (dataLen + 1));
        byte[] rcHeaderBuf = rcHeader.data;
        if (rcHeaderBuf == null) {
            AirkanLog.logError(tag, "rc header is null");
            ret = -1;
        } else {
            if (dataLen == 0) {
                data = rcHeaderBuf;
                this.data = ByteUtils.concat(data, codeBuf);
            } else {
                this.data = ByteUtils.concat(rcHeaderBuf, codeBuf, data);
            }
        }
        return ret;
    }

    /**
     * Returns 1 or 2 when the matching VersionData parse succeeds, otherwise -1.
     */
    private int decodeVersion(byte[] data) {
        int ret = -1;
        // Four bytes are the smallest frame: the rc header plus the code byte.
        if ((data == null) || (data.length < 4)) {
            AirkanLog.logWarning(tag, "invalid packet");
            return ret;
        }

        // code, after the 3 byte rc header
        byte[] codeBuf = new byte[1];
        System.arraycopy(data, 3,
            codeBuf, 0, codeBuf.length);
        byte code = codeBuf[0];

        // Every byte after the code is taken as the body, whatever length the rc header declares,
        // so a 4-byte frame gives an empty body.
        int bodyLength = data.length - 3 - codeBuf.length;
        byte[] buf = null;
        switch (code) {
        case 1:
            // parse body
            buf = new byte[bodyLength];
            System.arraycopy(data, 3 + codeBuf.length,
                buf, 0, bodyLength);
            payload = new VersionData();
            if (payload.parseInfo(buf) >= 0) {
                ret = 1;
            }
            break;
        case 2:
            // parse body
            buf = new byte[bodyLength];
            System.arraycopy(data, 3 + codeBuf.length,
                buf, 0, bodyLength);
            payload = new VersionData();
            if (payload.parseResolution(buf) >= 0) {
                ret = 2;
            }
            break;
        default:
            ret = -1;
            AirkanLog.logError(tag, "invalid code");
            break;
        }
        return ret;
    }

    private VersionData getData() {
        return payload;
    }
}
