/*
 * Holds the 7-byte play control header: one code byte, a 4-byte big-endian id and a 2-byte
 * big-endian body length. It is either decoded from received bytes or encoded. An encoded header
 * gets either a fresh id from a counter shared by all instances, recorded in PlayCtrlIdList under
 * its code, or an id supplied by the caller.
 */
package com.evlerio.airkan.protocol;

public final class PlayCtrlHeader extends DataPacket {
    public byte code = 0;
    public short length = 0;
    public int id = 0;
    private String tag = "PlayCtrlHDR";
    /**
     * Shared by every instance; the first generated id is 1.
     */
    private static int sequence = 0;

    /**
     * Needs at least 7 bytes and reads only the first 7. The length is signed, so the bytes 0x80
     * 0x00 give -32768.
     */
    public PlayCtrlHeader(byte[] data) {
        this.data = data.clone();
        code = this.data[0];

        id = this.data[1] & 0xff;
        int id2 = id << 8 & 0xff00;
        int id3 = id2 | (this.data[2] & 0xff);
        int id4 = id3 << 8 & 0xffff00;
        id = id4 | (this.data[3] & 0xff);
        id = id << 8 & 0xffffff00 | (this.data[4] & 0xff);

        length = this.data[5];
        length = (short) (length << 8 & 0xff00 | (this.data[6] & 0xff));
    }

    /**
     * setIdByCode ignores codes outside 1..16, so only those codes get the new id recorded.
     */
    public PlayCtrlHeader(byte code, short length) {
        this.code = code;
        this.length = length;
        sequence++;
        this.id = sequence;
        this.data = new byte[7];
        this.data[0] = this.code;
        this.data[1] = (byte) ((id >> 24) & 0xff);
        this.data[2] = (byte)((id >> 16) & 0xff);
        this.data[3] = (byte) ((id >> 8) & 0xff);
        this.data[4] = (byte) (id & 0xff);
        this.data[5] = (byte) ((this.length >> 8) & 0xff);
        this.data[6] = (byte) (this.length & 0xff);

        StringBuilder sb = new StringBuilder();
        sb.append("add id[").append(this.id).append("] for code[").append(code).append("]");
        PlayCtrlIdList.setIdByCode(code, id);
    }

    /**
     * Keeps the caller's id and leaves both the counter and PlayCtrlIdList unchanged.
     */
    public PlayCtrlHeader(int id, byte code, short length) {
        this.code = code;
        this.length = length;
        this.id = id;
        this.data = new byte[7];
        this.data[0] = this.code;
        this.data[1] = (byte) ((this.id >> 24) & 0xff);
        this.data[2] = (byte)((this.id >> 16) & 0xff);
        this.data[3] = (byte) ((this.id >> 8) & 0xff);
        this.data[4] = (byte) (this.id & 0xff);
        this.data[5] = (byte) ((this.length >> 8) & 0xff);
        this.data[6] = (byte) (this.length & 0xff);
    }

    private byte getCode() {
        return this.code;
    }

    private short getLength() {
        return this.length;
    }

    private int getData() {
        return this.id;
    }
}
