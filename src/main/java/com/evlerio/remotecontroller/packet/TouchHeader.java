/*
 * Builds or decodes a fixed 7-byte header: a code byte, a 4-byte big-endian message id and a
 * 2-byte big-endian length. Code 1 headers take their id from a static counter; code 2 headers
 * reuse an id the caller supplies.
 */
package com.evlerio.remotecontroller.packet;

import com.evlerio.airkan.protocol.DataPacket;

public final class TouchHeader extends DataPacket {
    private String tag = "SendTouchHeader";
    /**
     * Shared by every instance; each code 1 header adds one before reading it, so the first id is
     * 1.
     */
    static private int sequence = 0;
    byte code = 0;
    short length = 0;
    private int messageId = 0;

    public TouchHeader(short length)
    {
        code = 0x1;
        this.length = length;
        sequence++;
        messageId = sequence;

        data = new byte[7];
        data[0] = code;
        // Stores the id high byte first; for example, id 258 becomes 00 00 01 02.
        data[1] = (byte)((messageId >> 24)&0xFF);
        data[2] = (byte)((messageId >> 16)&0xFF);
        data[3] = (byte)((messageId >> 8)&0xFF);
        data[4] = (byte)(messageId&0xFF);
        data[5] = (byte)((this.length >> 8)&0xFF);
        data[6] = (byte)(this.length&0xFF);
    }

    /**
     * Echoes the given id instead of advancing sequence.
     */
    public TouchHeader(int id, short length)
    {
        code = 0x2;
        this.length = length;
        messageId = id;

        data = new byte[7];
        data[0] = code;
        data[1] = (byte)((messageId >> 24)&0xFF);
        data[2] = (byte)((messageId >> 16)&0xFF);
        data[3] = (byte)((messageId >> 8)&0xFF);
        data[4] = (byte)(messageId&0xFF);
        data[5] = (byte)((this.length >> 8)&0xFF);
        data[6] = (byte)(this.length&0xFF);
    }

    /**
     * Requires at least 7 bytes; the clone keeps later changes to the caller's array out of this
     * header.
     */
    public TouchHeader(byte[] data)
    {
        byte[] tmpData = data.clone();
        this.data = tmpData;
        code = this.data[0];
        // Each step shifts the id left by 8 and ORs in the next byte, so 00 00 01 02 gives 258.
        this.messageId = this.data[1]&0xFF;
        messageId = (messageId<<8)&0xFF00;
        messageId |= (this.data[2]&0xFF);
        messageId = (messageId<<8)&0xFFFF00;
        messageId |= (this.data[3]&0xFF);
        messageId = (messageId<<8)&0xFFFFFF00;
        messageId |= (this.data[4]&0xFF);

        // Combines bytes 5 and 6 high byte first; for example, 01 2C gives 300, and values of
        // 0x8000 or more come out negative as a short.
        length = this.data[5];
        length = (short)((length<<8)&0xFF00);
        length |= (this.data[6]&0xFF);
        new StringBuilder("code:").append(code).append(" length:").append(length).append(" id:").append(messageId);
    }

    private short getLength(){ return length; }
    private byte getCode(){ return code; }
    private int getData() { return messageId; }
}
