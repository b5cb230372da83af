/*
 * Encodes and decodes the 3-byte header that starts every remote-control packet: a type byte, then
 * a 16-bit big-endian length. The public constructor builds data from type and length. The private
 * constructor reads both back from exactly 3 bytes.
 */
package com.evlerio.remotecontroller.packet;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.protocol.DataPacket;

/**
 * 遥控器命令包的包头类.
 *
 */
public final class RCHeader extends DataPacket {

    private String TAG = "RCHeader";

    private byte type = 0;
    private short length = 0;

    /**
     * Constructor.
     *
     * @param type   命令类型
     * @param length 数据长度
     */
    public RCHeader(byte type, short length) {
        this.type = type;
        this.length = length;
        data = new byte[3];
        data[0] = this.type;
        // Splits the length into a high byte and a low byte; for example, 300 gives 1 and 44.
        data[1] = (byte) (this.length / 256);
        data[2] = (byte) (this.length % 256);
    }

    /**
     * Constructor.
     *
     * @param buffer 数据缓冲区
     */
    private RCHeader(byte[] buffer) {
        // Any other buffer size is only logged, leaving data null and type and length at 0.
        if (buffer.length != 3) {
            AirkanLog.logError(TAG, "Length is not correct");
        } else {
            data = buffer.clone();
            type = data[0];
            // Masking with 0xFF stops the bytes from being sign-extended, so 1 and 44 decode back
            // to 300. Values above 32767 wrap negative in the short.
            length = (short) ((data[1] & 0xFF) * 256);
            length = (short) (length + (data[2] & 0xFF));

            StringBuilder sb_data = new StringBuilder();
            sb_data.append("type:").append(type).append(" length:")
                    .append(length);
        }
    }

    /**
     * 获取命令类型．
     *
     * @return 命令类型
     */
    private byte getData() {
        return type;
    }

    /**
     * 获取数据长度．
     *
     * @return 数据长度
     */
    private short getLength() {
        return length;
    }

}
