package com.evlerio.airkan.protocol;

/**
 * Header of a photo control message, 7 bytes: command, a big-endian 32-bit id, then a big-endian
 * 16-bit body length. Same layout as PlayCtrlHeader; the ids of the photo commands are kept in
 * PhotoControlIdTable.
 */
public final class PhotoControlHeader extends DataPacket {
    /** Command 6 is a notify: kind and label, the answer to a request under the request's id. */
    private static final byte COMMAND_NOTIFY = 6;
    private static int sequence = 0;
    public byte command = 0;
    public int id = 0;
    public short length = 0;

    /**
     * Parses the 7 header bytes.
     */
    public PhotoControlHeader(byte[] data) {
        this.data = data.clone();
        this.command = this.data[0];
        this.id = (this.data[1] & 0xff) << 24 | (this.data[2] & 0xff) << 16 | (this.data[3] & 0xff) << 8
                | (this.data[4] & 0xff);
        this.length = (short) ((this.data[5] & 0xff) << 8 | (this.data[6] & 0xff));
    }

    /**
     * A new request: takes the next id (the first is 1) and records it under the command.
     */
    public PhotoControlHeader(byte command, short length) {
        this(++sequence, command, length);
        PhotoControlIdTable.put(command, this.id);
    }

    /**
     * The notify that answers the request with the given id.
     */
    public PhotoControlHeader(int id, short length) {
        this(id, COMMAND_NOTIFY, length);
    }

    private PhotoControlHeader(int id, byte command, short length) {
        this.command = command;
        this.id = id;
        this.length = length;
        this.data = new byte[] {command, (byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id,
                (byte) (length >> 8), (byte) length};
    }
}
