/*
 * Encodes and decodes a Miracast control record laid out as one type byte, a four-byte big-endian
 * length, and that many content bytes. The two-argument constructor encodes at once into the
 * inherited data array. decode fills type and content from received bytes for MiracastCtrlPacket.
 */
package com.evlerio.remotecontroller.packet;

import java.nio.ByteBuffer;

import com.evlerio.airkan.protocol.DataPacket;

/**
 * Miracast控制数据封装类．
 *
 */
public final class MiracastCtrlData extends DataPacket {

    private static final String TAG = "MiracastCtrlData";
    private static final int BUFFER_SIZE = 512;

    byte type = 0;
    private String content = null;

    /**
     * 构造函数．
     */
    public MiracastCtrlData() {

    }

    /**
     * 构造函数．
     *
     * @param type    控制数据类型
     * @param content 控制内容
     */
    public MiracastCtrlData(int type, String content) {
        this.type = (byte) type;
        this.content = content;

        getData();
    }

    /**
     * 获取控制数据内容．
     */
    private void getData() {

        // The buffer is fixed at 512 bytes, so the encoded content can be at most 507 bytes;
        // anything longer makes put throw BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        buffer.clear();

        buffer.put(type);

        if (this.content != null) {
            byte[] bytes = content.getBytes();
            buffer.putInt(bytes.length);
            buffer.put(bytes);
        } else {
            buffer.putInt(0);
        }
        buffer.flip();
        // flip sets the limit to the bytes written, so data is exactly 5 plus the content length.
        // For example, content "ab" gives 7 bytes, and null content gives 5.
        data = new byte[buffer.limit()];

        buffer.get(data, 0, buffer.limit());
    }

    /**
     * 获取控制数据类型．
     *
     * @return 类型值
     */
    private byte getType() {
        return type;
    }

    /**
     * 解包控制数据．
     *
     * @param bytes 存储数据的缓冲区
     * @return 处理结果
     */
    public final int decode(byte[] bytes) {

        int ret = -1;

        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.clear();

        try {
            type = buffer.get();
            int length = buffer.getInt();
            // A length that is zero, negative or runs past the array leaves content null. With
            // fewer than 5 bytes, getInt throws inside the try and -1 is returned, though type may
            // already have been set.
            if (length > 0 && length + 5 <= bytes.length) {
                content = new String(bytes, 5, length);
            } else {
                content = null;
            }
            ret = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }
}
