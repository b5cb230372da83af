/*
 * Encodes and decodes an input-method control record in the layout the inline note gives: a type
 * byte, a four-byte big-endian size, then the text bytes. The two-argument constructor fills the
 * inherited data array at once. decode refills type and text from received bytes for
 * RCInputCtrlPacket. Both directions use the platform default charset.
 */
package com.evlerio.remotecontroller.packet;

import java.nio.ByteBuffer;

import com.evlerio.airkan.protocol.DataPacket;

/**
 * 输入法联通控制数据．
 *
 */
public final class RCInputCtrlData extends DataPacket {

    private static final String TAG = "RCInputCtrlData";
    private static final int BUFFER_SIZE = 1024;

    public byte type;
    public String text = null;

    /**
     * Constructor.
     */
    public RCInputCtrlData() {

    }

    /**
     * Constructor．
     *
     * @param command 命令类型
     * @param content 命令内容
     */
    public RCInputCtrlData(int command, String content) {
        type = (byte) command;
        text = content;

        getData();
    }

    /**
     * 获取控制数据．
     */
    private void getData() {

        // The buffer is at least 1024 bytes and grows to 5 plus the encoded text length, so long
        // text always fits; for example, 2000 text bytes allocate 2005.
        ByteBuffer buffer = ByteBuffer.allocate(Math.max(BUFFER_SIZE, 5 + (text != null ? text.getBytes().length : 0)));
        buffer.clear();

        /**
         * u8type
         * u32size
         * u8*size
         */

        buffer.put(type);

        if (text != null) {
            byte[] bytes = text.getBytes();
            buffer.putInt(bytes.length);
            buffer.put(bytes);
        } else {
            buffer.putInt(0);
        }
        // After flip the limit equals the bytes written, so data is exactly 5 plus the text
        // length. For example, "ab" gives 7 bytes, and null text gives 5.
        buffer.flip();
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
     * 获取文本内容．
     *
     * @return 输入文本内容
     */
    private String getText() {
        return text;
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
            type = buffer.get();
            int length = buffer.getInt();
            // A length that is zero, negative or runs past the array leaves text null. With fewer
            // than 5 bytes, getInt throws inside the try and -1 is returned, possibly after type
            // was already set.
            if (length > 0 && length + 5 <= bytes.length) {
                text = new String(bytes, 5, length);
            } else {
                text = null;
            }
            ret = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

}
