/*
 * Holds an IR payload string encoded as a four-byte big-endian length followed by the string
 * bytes, with no type byte. The private constructor and getData build the same encoding into the
 * inherited data array. decode reads it back for RCIrPacket.
 */
package com.evlerio.remotecontroller.packet;

import java.nio.ByteBuffer;

import com.evlerio.airkan.protocol.DataPacket;

/**
 * 遥控器Ir数据．
 *
 */
public final class RCIrData extends DataPacket {

    private static final String TAG = "RCIrData";
    private static final int BUFFER_SIZE = 16384;

    public String irData = null;

    /**
     * Constructor.
     */
    public RCIrData() {

    }

    /**
     * Constructor．
     *
     * @param content Ir数据内容
     */
    private RCIrData(String content) {
        irData = content;

        // The buffer is fixed at 16384 bytes, so the encoded IR text can be at most 16380 bytes;
        // anything longer makes put throw BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        buffer.clear();

        if (irData != null) {
            byte[] bytes = irData.getBytes();
            buffer.putInt(bytes.length);
            buffer.put(bytes);
        } else {
            buffer.putInt(0);
        }
        buffer.flip();
        // data is the length plus the text bytes; for example, "abc" yields 7 bytes: the length 3,
        // then the three characters.
        data = new byte[buffer.limit()];

        buffer.get(data, 0, buffer.limit());
    }

    /**
     * 获取控制数据．
     */
    private void getData() {

        ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        buffer.clear();

        if (irData != null) {
            byte[] bytes = irData.getBytes();
            buffer.putInt(bytes.length);
            buffer.put(bytes);
        } else {
            buffer.putInt(0);
        }
        buffer.flip();
        data = new byte[buffer.limit()];

        buffer.get(data, 0, buffer.limit());
    }

    /**
     * 获取文本内容．
     *
     * @return irData
     */
    private String getIrData() {
        return irData;
    }

    /**
     * 解包控制数据．
     *
     * @param bytes 数据缓冲区
     * @return 处理结果
     */
    public final int decode(byte[] bytes) {

        int ret = -1;

        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.clear();
        try {
            int length = buffer.getInt();
            // Text starts at offset 4 because there is no type byte. A length that is zero,
            // negative or too long leaves irData null. With fewer than 4 bytes, getInt throws
            // inside the try and -1 is returned.
            if (length > 0 && length + 4 <= bytes.length) {
                irData = new String(bytes, 4, length);
            } else {
                irData = null;
            }
            ret = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

}
