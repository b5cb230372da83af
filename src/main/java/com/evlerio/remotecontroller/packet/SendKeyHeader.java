/*
 * Builds and decodes a fixed 7-byte header: one code byte (1 for a request, 2 for a reply), a
 * 4-byte big-endian id and a 2-byte big-endian payload length. The request constructor takes the
 * next id from a static counter and records it in SendKeyIdList. The reply constructor echoes an
 * id supplied by the caller, and the byte-array constructor decodes a received header.
 */
package com.evlerio.remotecontroller.packet;

import com.evlerio.airkan.protocol.DataPacket;

/**
 * 一次发送（短按）的数据头
 */
public final class SendKeyHeader extends DataPacket {
    private String tag = "SendKeyHeader";

    /**
     * Shared by all instances and pre-incremented, so the first request gets id 1, the next 2, and
     * so on.
     */
    private static int idCounter = 0;

    public byte code = 0; // 1 标志"请求报"； 2 标志"应答报"
    public short length = 0;
    public int id = 0;


    /** Construct for a new sending */
    public SendKeyHeader(short length) {
        super();

        this.code = 1;
        this.length = length;
        ++idCounter;
        this.id = idCounter;

        byte[] tmp = new byte[1 + 4 + 2];
        tmp[0] = this.code;
        // Big-endian order: id 258 becomes 00 00 01 02, and length 300 becomes 01 2C.
        tmp[1] = (byte)(this.id >> 24 & 0xFF);
        tmp[2] = (byte)(this.id >> 16 & 0xFF);
        tmp[3] = (byte)(this.id >> 8 & 0xFF);
        tmp[4] = (byte)(this.id & 0xFF);
        tmp[5] = (byte)(this.length >> 8 & 0xFF);
        tmp[6] = (byte)(this.length & 0xFF);

        this.data = tmp;
        
        // 记录该id
        new StringBuilder("add id[").append(this.id).append("] for code[1]");
        // Records the id so that a later reply carrying it can be matched with
        // SendKeyIdList.findCodeById.
        SendKeyIdList.registerId(this.id);
    }

    /** Construct a response header for the given id */
    public SendKeyHeader(int id, short length) {
        super();

        this.code = 2;
        this.length = length;
        this.id = id;

        byte[] tmp = new byte[1 + 4 + 2];
        tmp[0] = this.code;
        tmp[1] = (byte)(this.id >> 24 & 0xFF);
        tmp[2] = (byte)(this.id >> 16 & 0xFF);
        tmp[3] = (byte)(this.id >> 8 & 0xFF);
        tmp[4] = (byte)(this.id & 0xFF);
        tmp[5] = (byte)(this.length >> 8 & 0xFF);
        tmp[6] = (byte)(this.length & 0xFF);

        this.data = tmp;
    }
    
    /** Construct from raw data */
    public SendKeyHeader(byte[] data) {
        super();

        // data must hold at least 7 bytes, or the indexing below throws.
        this.data = data.clone();

        this.code = data[0];
        // Masking each byte with 0xFF keeps it unsigned before it is shifted into the id.
        this.id = (data[1] & 0x000000FF);
        this.id = this.id << 8 & 0x0000FF00 | (data[2] & 0x000000FF);
        this.id = this.id << 8 & 0x00FFFF00 | (data[3] & 0x000000FF);
        this.id = this.id << 8 & 0xFFFFFF00 | (data[4] & 0x000000FF);
        // data[5] is sign-extended here, but the shift and the 0xFF00 mask drop the extra bits, so
        // 01 2C still gives 300. Values above 32767 come out negative after the cast, and
        // parsePacket rejects them.
        this.length = data[5];
        this.length = (short)(this.length << 8 & 0xFF00 | (data[6] & 0x000000FF));

        new StringBuilder("code:").append(this.code).append(" length:")
                          .append(this.length).append(" id:").append(this.id);
    }

    private int getData() {

        return this.id;
    }

    private short getLength() {

        return this.length;
    }

    private byte getCode() {

        return this.code;
    }
}
