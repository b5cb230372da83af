/*
 * Defines the wire format of one packet: a big-endian header of 16 to 32 bytes, then a body. It
 * also defines a 10-byte control body that links a local app id to a remote one. PacketHeader
 * holds the decoded header fields and converts them to bytes and back. The outer class pairs a
 * header with its payload and can read control info from that payload. Header parsing caps the
 * header at 32 bytes and the body at MAX_MESSAGE_SIZE, so one buffer of their sum can hold any
 * accepted packet.
 */
package com.xiaomi.mitv.udt;

/**
 * udt packet;
 * <p>
 * header: [0] magic, [1] version(高4位) | flags(低4位), [2] type, [7] header length,
 * [8-11] body length, [12-13] src id, [14-15] dst id
 */
public final class UdtPacket {
	/**
	 * Stored in the high four bits of header byte 1; version 2 with flags 0 encodes as 0x20.
	 */
	public static final byte VERSION = 2;
	public static final int MAGIC = 0x55;
	public static final int TYPE_DATA = 10;
	public static final int TYPE_CTRL = 11;
	/**
	 * Byte 7 of every header gives the header length actually used, and parsing accepts only 16 to
	 * 32.
	 */
	public static final int HEADER_MIN_LEN = 16;
	public static final int HEADER_MAX_LEN = HEADER_MIN_LEN * 2;
	/**
	 * Upper bound on a body, 100 * 1024 = 102400 bytes; a larger declared length makes header
	 * parsing return null.
	 */
	public static final int MAX_MESSAGE_SIZE = UdtConfig.maxMessageSize;
	public static final int MAX_BUFFER_SIZE = UdtConfig.maxBufferSize;
	/**
	 * isUnsequenced compares header flags with STATE_OFF, so flags equal to 0 count as
	 * unsequenced.
	 */
	public static final int STATE_ON = 1;
	public static final int STATE_OFF = 0;
	public static final byte CTRL_NONE = 0;
	public static final byte CTRL_CONNECT = 1;
	/**
	 * A control body starts with 5 bytes: the type in byte 0 and a big-endian length in bytes 1-4;
	 * the connect body stores CTRL_LEN there.
	 */
	public static final int CTRL_HEADER_LEN = 5;
	public static final int CTRL_LEN = CTRL_HEADER_LEN;
	public static final byte CTRL_FLAG_NONE = 0;
	private static final String TAG = "UDTPacket";
	public PacketHeader header;
	public byte[] payload;

    public UdtPacket(PacketHeader header, byte[] payload) {
        this.header = header;
        this.payload = payload;
    }

    /**
     * Decoded header fields held as ints; the constructors take dstId before srcId, while on the
     * wire src comes first, in bytes 12-13.
     */
    public static final class PacketHeader {
        public int magic = MAGIC;
        public int type;
        public int dstId;
        public int srcId;
        public int bodyLength;
        public int headerLength;
        public int version;
        public int flags;

        /**
         * Defaults to a 16-byte header, version 2 and flags 0.
         */
        public PacketHeader(int type, int dstId, int srcId, int bodyLength) {
            this(type, dstId, srcId, bodyLength, HEADER_MIN_LEN, VERSION, CTRL_FLAG_NONE);
        }

        public PacketHeader(int type, int dstId, int srcId, int bodyLength, int headerLength, int version, int flags) {
            this.type = type;
            this.dstId = dstId;
            this.srcId = srcId;
            this.bodyLength = bodyLength;
            this.headerLength = headerLength;
            this.version = version;
            this.flags = flags;
        }

        /**
         * Returns byte 7 read as unsigned (0..255), with no range check, or -1 for null or for an
         * array shorter than 16 bytes.
         */
        private static int readHeaderLength(byte[] header) {
            if (header == null || header.length < HEADER_MIN_LEN) {
                new StringBuilder("invalid message len:").append((header == null ? 0 : header.length));
                return -1;
            }
            int headerLength = (header[7] & 0xff);
            return headerLength;
        }

        /**
         * Always builds exactly 16 bytes: bytes 3-6 stay zero and byte 7 copies headerLength.
         */
        private byte[] toBytes() {
            byte[] data = new byte[HEADER_MIN_LEN];
            data[0] = (byte) (magic & 0xff);
            data[1] = (byte) ((version << 4) & 0xf0);
            // ORs the low four flag bits in after the version so neither field overwrites the
            // other; flags above 15 lose their high bits.
            data[1] = (byte) (data[1] | (flags & 0xf));
            data[2] = (byte) (type & 0xff);
            data[7] = (byte) (headerLength & 0xff);
            // Casting to byte keeps only the low eight bits of each shift, giving big-endian
            // order: a body length of 300 becomes 00 00 01 2C.
            data[8] = (byte) (bodyLength >> 24);
            data[9] = (byte) (bodyLength >> 16);
            data[10] = (byte) (bodyLength >> 8);
            data[11] = (byte) bodyLength;
            // Only 16 bits of each id fit: an id of 70000 (0x11170) is written as 0x1170.
            data[12] = (byte) ((srcId >> 8) & 0xff);// >>8取高8位，然后and 0xff取低8位
            data[13] = (byte) (srcId & 0xff);
            data[14] = (byte) ((dstId >> 8) & 0xff);// >>8取高8位，然后and 0xff取低8位
            data[15] = (byte) (dstId & 0xff);
            return data;
        }

        /**
         * Returns null unless the array holds 16 to 32 bytes, byte 7 names a length in that same
         * range, and the body length in bytes 8-11 is at most MAX_MESSAGE_SIZE.
         */
        private static PacketHeader parseHeader(byte[] data) {
            PacketHeader packetHeader = null;
            if (data == null || data.length < HEADER_MIN_LEN || data.length > HEADER_MAX_LEN) {
                new StringBuilder("invalid message len:").append((data == null ? 0 : data.length));
                return null;
            } else {
                // Shifting the signed byte and then masking with 0xf recovers the version even
                // when the top bit is set: 0xA3 gives version 10 and flags 3.
                int version = ((data[1] >> 4) & (0xf));
                int flags = (int) (data[1] & 0xf);

                int head = (int) (data[2] & 0xff);
                int headerLength = data[7] & 0xff;
                if (headerLength < HEADER_MIN_LEN || headerLength > HEADER_MAX_LEN) {
                    packetHeader = null;
                } else {
                    int value = (((data[8] & 0xff) << 24) | ((data[9] & 0xff) << 16) | ((data[10] & 0xff) << 8) | (data[11] & 0xff));
                    if (value > MAX_MESSAGE_SIZE) {
                        packetHeader = null;
                    } else {
                        // The short cast sign-extends, so bytes 80 00 give -32768 and any id from
                        // 0x8000 up comes back negative.
                        short src = (short) (((data[12] & 0xff) << 8) | (data[13] & 0xff));
                        short dst = (short) (((data[14] & 0xff) << 8) | (data[15] & 0xff));
                        packetHeader = new PacketHeader(head, dst, src, value, headerLength, version, flags);
                    }
                }
            }
            return packetHeader;
        }

        /**
         * Returns the same value as readHeaderLength: byte 7, the header length, or -1 for a null
         * or short array.
         */
        private static int readLengthField(byte[] header) {
            if (header == null || header.length < HEADER_MIN_LEN) {
                new StringBuilder("invalid message len:").append((header == null ? 0 : header.length));
                return -1;
            }
            int headerLength = (header[7] & 0xff);
            return headerLength;
        }

        /**
         * Same checks and same result as parseHeader above.
         */
        private static PacketHeader parseHeaderBytes(byte[] data) {
            PacketHeader packetHeader = null;
            if (data == null || data.length < HEADER_MIN_LEN || data.length > HEADER_MAX_LEN) {
                new StringBuilder("invalid message len:").append((data == null ? 0 : data.length));
                return null;
            } else {
                int version = ((data[1] >> 4) & (0xf));
                int flags = (int) (data[1] & 0xf);

                int head = (int) (data[2] & 0xff);
                int headerLength = data[7] & 0xff;
                if (headerLength < HEADER_MIN_LEN || headerLength > HEADER_MAX_LEN) {
                    packetHeader = null;
                } else {
                    int value = (((data[8] & 0xff) << 24) | ((data[9] & 0xff) << 16) | ((data[10] & 0xff) << 8) | (data[11] & 0xff));
                    if (value > MAX_MESSAGE_SIZE) {
                        packetHeader = null;
                    } else {
                        short src = (short) (((data[12] & 0xff) << 8) | (data[13] & 0xff));
                        short dst = (short) (((data[14] & 0xff) << 8) | (data[15] & 0xff));
                        packetHeader = new PacketHeader(head, dst, src, value, headerLength, version, flags);
                    }
                }
            }
            return packetHeader;
        }
    }

    /**
     * Same check and same result as PacketHeader.readHeaderLength.
     */
    private static int readHeaderLength(byte[] header) {
        if (header == null || header.length < HEADER_MIN_LEN) {
            new StringBuilder("invalid message len:").append((header == null ? 0 : header.length));
            return -1;
        }
        int headerLength = (header[7] & 0xff);
        return headerLength;
    }

    private static PacketHeader newCtrlHeader() {
        // ctrl body: 10 bytes
        return new PacketHeader(TYPE_CTRL, 0, 0, 10);
    }

    private static PacketHeader newDataHeader(int dst, int src, int bodyLength) {
        return new PacketHeader(TYPE_DATA, dst, src, bodyLength);
    }

    /**
     * Builds the 10-byte connect request: the 5 control bytes (type CTRL_NONE, length 5), a flags
     * byte, then the two 16-bit app ids, high byte first. Local id 258 with remote id 3 gives
     * bytes 6-9 = 01 02 00 03.
     */
    private static UdtPacket newCtrlPacket(int localAppId, int remoteAppId) {
        byte[] payload = new byte[10];
        payload[0] = CTRL_NONE;
        payload[1] = 0;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = CTRL_LEN; // ctrl len
        payload[5] = CTRL_FLAG_NONE; // flags
        payload[6] = (byte) ((localAppId >> 8) & 0xff);
        payload[7] = (byte) (localAppId & 0xff);
        payload[8] = (byte) ((remoteAppId >> 8) & 0xff);
        payload[9] = (byte) (remoteAppId & 0xff);
        PacketHeader header = newCtrlHeader();
        return new UdtPacket(header, payload);
    }

    /**
     * Same validation and same result as PacketHeader.parseHeader.
     */
    private static PacketHeader parseHeader(byte[] data) {
        PacketHeader packetHeader = null;
        if (data == null || data.length < HEADER_MIN_LEN || data.length > HEADER_MAX_LEN) {
            new StringBuilder("invalid message len:").append((data == null ? 0 : data.length));
            return null;
        } else {
            int version = ((data[1] >> 4) & (0xf));
            int flags = (int) (data[1] & 0xf);

            int head = (int) (data[2] & 0xff);
            int headerLength = data[7] & 0xff;
            if (headerLength < HEADER_MIN_LEN || headerLength > HEADER_MAX_LEN) {
                packetHeader = null;
            } else {
                int value = (((data[8] & 0xff) << 24) | ((data[9] & 0xff) << 16) | ((data[10] & 0xff) << 8) | (data[11] & 0xff));
                if (value > MAX_MESSAGE_SIZE) {
                    packetHeader = null;
                } else {
                    short src = (short) (((data[12] & 0xff) << 8) | (data[13] & 0xff));
                    short dst = (short) (((data[14] & 0xff) << 8) | (data[15] & 0xff));
                    packetHeader = new PacketHeader(head, dst, src, value, headerLength, version, flags);
                }
            }
        }
        return packetHeader;
    }

    /**
     * For version 1, a zero dstId marks a control packet; from version 2 on, the type field
     * decides. A version 0 header is neither control nor data here.
     */
    private boolean isCtrlRequest() {
        return (header != null && header.version == 1 && header.dstId == 0) || (header != null && header.version >= 2 && header.type == TYPE_CTRL);
    }

    /**
     * Returns null for a payload under 5 bytes, for a declared length under 5 or past the end of
     * the payload, and for any type other than CTRL_NONE. Both length checks together require at
     * least 10 bytes, so bytes 6-9 read below are present. For the connect body, the length is 5
     * and 5 + 5 = 10 fits exactly.
     */
    private CtrlInfo readCtrlInfo() {
        CtrlInfo ctrlInfo = null;
        byte[] data = payload;
        if (data == null || data.length < CTRL_HEADER_LEN) {
			new StringBuilder("invalid ctrl info :").append(data != null ? data.length : null);
            return null;
        }
        // Read as a signed byte: a type byte of 0x80 or more becomes negative and falls through
        // the switch to null.
        int type = data[0];
        int bodyLength = 0;
        bodyLength |= (((data[1] & 0xff) << 24) | ((data[2] & 0xff) << 16) | ((data[3] & 0xff) << 8) | (data[4] & 0xff));
        if (bodyLength + CTRL_HEADER_LEN > data.length) {
            return null;
        }
        if (bodyLength < CTRL_HEADER_LEN) {
            return null;
        }
        byte bodyFlags = data[5];
        switch (type) {
            case CTRL_NONE: {
                int localAppId = 0;
                // The short cast sign-extends, so 0xFFFF reads as -1.
                localAppId |= (short) (((short) (((data[6] & 0xff) << 8)) | ((data[7] & 0xff))));

                int remoteAppId = 0;
                remoteAppId |= (short) (((short) (((data[8] & 0xff) << 8)) | ((data[9] & 0xff))));
                // sessionId receives the local app id and ackId the remote one.
                ctrlInfo = new CtrlInfo(bodyFlags, type, localAppId, remoteAppId);
                break;
            }
        }
        return ctrlInfo;
    }

    private boolean isDataMessage() {
        return (header != null && header.version == 1 && header.dstId != 0) || (header != null && header.version >= 2 && header.type == TYPE_DATA);
    }

    private boolean isUnsequenced() {
        return header != null && header.flags == STATE_OFF;
    }

    /**
     * Parsed control body; only the parsers in this class create it.
     */
    public static final class CtrlInfo {
        public int flags;
        public int type;
        public int sessionId;
        public int ackId;

        private CtrlInfo(int flags, int type, int sessionId, int ackId) {
            this.flags = flags;
            this.type = type;
            this.sessionId = sessionId;
            this.ackId = ackId;
        }

        private boolean isTypeZero() {
            return type == CTRL_NONE;
        }
    }

    /**
     * Static form of readCtrlInfo that takes the payload as an argument, with the same checks and
     * result.
     */
    private static CtrlInfo parseCtrlInfo(byte[] data) {
        CtrlInfo ctrlInfo = null;
        if (data == null || data.length < CTRL_HEADER_LEN) {
            new StringBuilder("invalid ctrl info :").append(data != null ? data.length : null);
            return null;
        }
        int type = data[0];
        int bodyLength = 0;
        bodyLength |= (((data[1] & 0xff) << 24) | ((data[2] & 0xff) << 16) | ((data[3] & 0xff) << 8) | (data[4] & 0xff));
        if (bodyLength + CTRL_HEADER_LEN > data.length) {
            return null;
        }
        if (bodyLength < CTRL_HEADER_LEN) {
            return null;
        }
        byte bodyFlags = data[5];
        switch (type) {
            case CTRL_NONE: {
                int localAppId = 0;
                localAppId |= (short) (((short) (((data[6] & 0xff) << 8)) | ((data[7] & 0xff))));

                int remoteAppId = 0;
                remoteAppId |= (short) (((short) (((data[8] & 0xff) << 8)) | ((data[9] & 0xff))));
                ctrlInfo = new CtrlInfo(bodyFlags, type, localAppId, remoteAppId);
                break;
            }
        }
        return ctrlInfo;

    }

}
