/*
 * Encodes and decodes the byte payloads of photo-control messages. The payload is kept in the
 * inherited data field, and the decoded values are kept in this class's fields. Most constructors
 * and the build methods copy their inputs into fields and then write those fields into data in a
 * fixed layout. The parse methods walk a received array, fill the matching fields, and return 0 on
 * success or a negative value on malformed input. Many layouts are tagged fields built by
 * encodeInt, encodeShort and encodeString. Region and ratio payloads are fixed-offset records that
 * carry floats as their raw int bits, with byte order left to ByteUtils.
 */
package com.evlerio.airkan.protocol;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoInfo;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import com.evlerio.airkan.common.aidl.photo.ParcelSliderType;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends DataPacket; its data field holds the encoded payload that the constructors and build
 * methods write and that the byte[] constructor copies.
 */
public final class PhotoCtrlData extends DataPacket {
    /**
     * Single "on" value shared by state, the query flags and the clean marker; the show defaults
     * and the clean payload also use it.
     */
    private static final byte PBON = 1;

    /**
     * Tags for the offer fields. parseConfig accepts only these four, and each tag fixes the size
     * of the value after it: 4 bytes for port and version, 2 for width and height.
     */
    private static final byte SUBCODE_TCP_PORT = 1;
    private static final byte SUBCODE_WIDTH = 2;
    private static final byte SUBCODE_HEIGHT = 3;
    private static final byte SUBCODE_SDK_VERSION = 4;

    /**
     * FILE_HANDLE always precedes a 2-byte value and is reused as the short tag in show, pull,
     * clean and query payloads; FILE_TITLE precedes a one-byte length and that many bytes.
     */
    private static final byte SUBCODE_FILE_HANDLE = 10;
    private static final byte SUBCODE_FILE_TITLE = 11;
    private static final byte SUBCODE_FILE_TYPE = 12;
    private static final byte SUBCODE_DEVICE_NAME = 13;
    private static final byte SUBCODE_MOBILE_IP = 14;

    /**
     * Top-level markers in query and query-result payloads; they share numeric values with the
     * subcodes above, so a byte's meaning depends on which parse method reads it.
     */
    private static final byte QUERY_TYPE = 1;
    private static final byte ORDER_TYPE = 2;
    private static final byte HIDDEN_TYPE = 3;

    /**
     * Marker written only in query results, followed by a FILE_HANDLE-tagged short that
     * parseQueryResult stores in pageSize.
     */
    private static final byte CHECK_HANDLE = 4;

    /**
     * ctrlType values that select the show layout: NORMAL carries a handle, ALL carries a slider
     * show type.
     */
    private static final byte STATUS_NORMAL = 1;
    private static final byte STATUS_ALL = 2;

    public byte sliderShowType = 0;
    public byte kind = 0;
    public int tcpPort = 0;
    public ParcelSliderType[] sliderTypes = null;
    public String label = null;
    /**
     * Tag passed to AirkanLog with every error message.
     */
    public String logTag = "PhotoCtrlData";
    public short screenWidth = 0;
    public short screenHeight = 0;
    public int sdkVersion = 100;
    public short handle = 0;
    /**
     * ctrlType defaults to PBON, the same value as STATUS_NORMAL, so getShowHandle returns handle
     * on a fresh instance; state defaults to PBON, so isStateOn starts true.
     */
    public byte ctrlType = PBON;
    public byte state = PBON;
    public boolean clean = false;
    /**
     * Stays -1 until parseClean reads a handle from a 4-byte non-clean payload.
     */
    public short checkHandle = -1;
    public String deviceName = null;
    public String mobileIp = null;
    public int[] pullHandles = null;
    public ParcelPhotoQueryData queryData = null;
    public boolean enabled = false;
    public float ratio = 0;

    private float scale = 1;
    private int timestamp = 0;
    private int queryHandle = 0;
    private int[] region = null;

    public short sessionId = 0;
    /**
     * Written first in region payloads. The default 256 (0x100) makes parseRegion stop after the
     * scale, while 0x101 or higher makes it read a trailing timestamp.
     */
    public short protocolVersion = 256;

    private ParcelPhotoInfo[] photoInfos = null;

    /**
     * Empty instance that the parse methods fill from received bytes.
     */
    public PhotoCtrlData() {
    }

    /**
     * 构造offer data: [SUBCODE_TCP_PORT:tcp_port][SUBCODE_WIDTH:screen_width][SUBCODE_HEIGHT:screen_height][SUBCODE_SDK_VERSION:sdk_version]
     */
    private PhotoCtrlData(int tcpPort, short width, short height, int version) {
        // Offer layout is 5 + 3 + 3 + 5 = 16 bytes. Port and version are int fields, width and
        // height are short fields, and parseConfig reads this layout back in any field order.
        this.tcpPort = tcpPort;
        this.screenWidth = width;
        this.screenHeight = height;
        this.sdkVersion = version;
        this.data = ByteUtils.concat(encodeInt(SUBCODE_TCP_PORT, tcpPort), encodeShort(SUBCODE_WIDTH, width), encodeShort(SUBCODE_HEIGHT,
                height), encodeInt(SUBCODE_SDK_VERSION, version));
        new StringBuilder("make offer data success. len:").append(data.length);
    }

    /**
     * 构造region data
     */
    public PhotoCtrlData(int sessionId, int[] region, float scale, int timestamp) {
        // With fewer than six region entries nothing is stored and no payload is written; entries
        // after the sixth are ignored.
        if (region.length >= 6) {
            // The timed form forces version 0x101 so that parseRegion reads the timestamp at
            // offset 20.
            this.protocolVersion = 0x101;
            this.sessionId = (short) sessionId;
            this.region = region;
            this.scale = scale;
            this.timestamp = timestamp;
            // The size is 2 for version, 2 for session, six 2-byte region values written as 4*2 +
            // 2*4 = 16, 4 for scale and 4 for timestamp, giving 24 bytes.
            this.data = new byte[2 + 2 + 4 * 2 + 2 * 4 + 4];
            System.arraycopy(ByteUtils.shortToBytes(this.protocolVersion), 0, this.data, 0, 2);
            System.arraycopy(ByteUtils.shortToBytes(this.sessionId), 0, this.data, 2, 2);
            // Each region value is cut to 16 bits; for example 70000 is sent as 4464 (70000 -
            // 65536), and parseRegion reads back a sign-extended short.
            System.arraycopy(ByteUtils.shortToBytes((short) this.region[0]), 0, this.data, 4, 2);
            System.arraycopy(ByteUtils.shortToBytes((short) this.region[1]), 0, this.data, 6, 2);
            System.arraycopy(ByteUtils.shortToBytes((short) this.region[2]), 0, this.data, 8, 2);
            System.arraycopy(ByteUtils.shortToBytes((short) this.region[3]), 0, this.data, 10, 2);
            System.arraycopy(ByteUtils.shortToBytes((short) this.region[4]), 0, this.data, 12, 2);
            System.arraycopy(ByteUtils.shortToBytes((short) this.region[5]), 0, this.data, 14, 2);
            // The float travels as its IEEE 754 bit pattern, for example 1.0f as 0x3F800000, and
            // parseRegion restores it with Float.intBitsToFloat.
            System.arraycopy(ByteUtils.intToBytes(Float.floatToIntBits(this.scale)), 0, this.data, 16, 4);
            System.arraycopy(ByteUtils.intToBytes(this.timestamp), 0, this.data, 20, 4);
        }
    }

    /**
     * Untimed form, 20 bytes. protocolVersion keeps its default of 256, so parseRegion accepts the
     * payload without a timestamp.
     */
    public PhotoCtrlData(int sessionId, int[] region, float scale) {
        if (region.length >= 6) {
            this.sessionId = (short) sessionId;
            this.region = region;
            this.scale = scale;
            this.data = new byte[2 + 2 + 4 * 2 + 2 * 4];
            System.arraycopy(ByteUtils.shortToBytes(this.protocolVersion), 0, this.data, 0, 2);
            System.arraycopy(ByteUtils.shortToBytes(this.sessionId), 0, this.data, 2, 2);
            System.arraycopy(ByteUtils.shortToBytes((short) this.region[0]), 0, this.data, 4, 2);
            System.arraycopy(ByteUtils.shortToBytes((short) this.region[1]), 0, this.data, 6, 2);
            System.arraycopy(ByteUtils.shortToBytes((short) this.region[2]), 0, this.data, 8, 2);
            System.arraycopy(ByteUtils.shortToBytes((short) this.region[3]), 0, this.data, 10, 2);
            System.arraycopy(ByteUtils.shortToBytes((short) this.region[4]), 0, this.data, 12, 2);
            System.arraycopy(ByteUtils.shortToBytes((short) this.region[5]), 0, this.data, 14, 2);
            System.arraycopy(ByteUtils.intToBytes(Float.floatToIntBits(this.scale)), 0, this.data, 16, 4);
        }
    }

    /**
     * Ratio payload is 8 bytes: session id at offset 0, a flag byte at 2, a zero byte at 3, and
     * the ratio's float bits at 4.
     */
    public PhotoCtrlData(int sessionId, boolean enabled, float ratio) {
        this.sessionId = (short) sessionId;
        this.enabled = enabled;
        this.ratio = ratio;
        this.data = new byte[2 + 1 + 1 + 4];
        System.arraycopy(ByteUtils.shortToBytes(this.sessionId), 0, this.data, 0, 2);
        // Only mask 0x80 of byte 2 carries enabled. The array is new, so the OR sets exactly that
        // bit, and parseRatioInfo tests the same mask.
        this.data[2] |= this.enabled ? (byte) 0x80 : 0;
        System.arraycopy(ByteUtils.intToBytes(Float.floatToIntBits(this.ratio)), 0, this.data, 4, 4);
    }

    /**
     * 构造show data
     */
    public PhotoCtrlData(short ctrlType, short sliderShowType, short handle, short state) {
        // The arguments are shorts, but only their low byte is kept; for example a ctrlType of 257
        // becomes 1 and selects the NORMAL layout.
        this.handle = handle;
        this.sliderShowType = (byte) (sliderShowType & 0xff);
        this.ctrlType = (byte) (ctrlType & 0xff);
        this.state = (byte) (state & 0xff);

        byte[] bytes;
        // NORMAL gives [ctrlType][state][FILE_HANDLE][2-byte handle], 5 bytes. ALL gives
        // [ctrlType][state][FILE_TYPE][sliderShowType], 4 bytes. Any other ctrlType writes no new
        // payload. parseShow reads both layouts.
        if (this.ctrlType == STATUS_NORMAL) {
            bytes = encodeShort(SUBCODE_FILE_HANDLE, this.handle);
            this.data = new byte[2 + 3];
            this.data[0] = this.ctrlType;
            this.data[1] = this.state;
            System.arraycopy(bytes, 0, this.data, 2, 3);
        } else if (this.ctrlType == STATUS_ALL) {
            this.data = new byte[2 + 2];
            this.data[0] = this.ctrlType;
            this.data[1] = this.state;
            this.data[2] = SUBCODE_FILE_TYPE;
            this.data[3] = this.sliderShowType;
        }

        new StringBuilder("make show data success. len:").append(this.data.length).append(data[0]).append(", ").append(data[1]).append(", ").append(data[2]);
    }

    /**
     * 构造push data
     */
    public PhotoCtrlData(ParcelPhotoInfo[] photoInfos) {
        // Push layout is a count byte followed, for each photo, by a length byte and its fields.
        // For example, one photo with index 5 and the 5-byte path "a.jpg" gives a 7-byte title
        // field and infolen 10, so the entry is 11 bytes and the payload 12.
        this.photoInfos = photoInfos;
        // The count is a signed byte and parsePhotoInfos rejects a negative count, so the array
        // must hold at most 127 photos.
        final byte showNum = (byte) this.photoInfos.length;
        ArrayList<byte[]> infoDatas = new ArrayList<byte[]>(showNum);

        byte[] iddata, titledata;
        for (byte i = 0; i < showNum; ++i) {
            final byte[] infolen = new byte[1];
            iddata = encodeShort(SUBCODE_FILE_HANDLE, this.photoInfos[i].index);
            if (this.photoInfos[i].path != null) {
                final byte[] pathBytes = this.photoInfos[i].path.getBytes();
                // Path bytes are capped at Byte.MAX_VALUE - 5 = 122, so the title length and
                // infolen stay positive: 122 + 2 + 3 = 127. Longer paths are cut at the byte
                // level.
                final byte titlelen = (byte) Math.min(pathBytes.length, Byte.MAX_VALUE - 5);
                titledata = new byte[titlelen + 2];
                titledata[0] = SUBCODE_FILE_TITLE;
                titledata[1] = titlelen;
                System.arraycopy(pathBytes, 0, titledata, 2, titlelen);
                // infolen covers the 3-byte handle field plus the title field, but not the length
                // byte itself.
                infolen[0] = (byte) (titledata.length + 3);
                infoDatas.add(i, ByteUtils.concat(infolen, iddata, titledata));
            } else {
                // Without a path the entry is only the 3-byte handle field, so infolen is 3.
                infolen[0] = (byte) iddata.length;
                infoDatas.add(i, ByteUtils.concat(infolen, iddata));
            }
        }

        // The count byte comes first, then each entry is appended in photo order.
        this.data = new byte[]{showNum};
        for (byte[] infoData : infoDatas) {
            this.data = ByteUtils.concat(this.data, infoData);
        }

        new StringBuilder("make push data success. len:").append(this.data.length);
    }

    /**
     * 构造pull data
     */
    private PhotoCtrlData(int[] pullHandles) {
        // The array is cloned, so later writes to the caller's array do not change this instance
        // or its payload.
        this.pullHandles = pullHandles.clone();
        // Each handle is cut to 16 bits. The count is a signed byte, and parsePullHandles rejects
        // a negative count.
        byte pullNum = (byte) this.pullHandles.length;
        byte[] data;
        ArrayList<byte[]> datas = new ArrayList<byte[]>(pullNum);
        for (byte i = 0; i < pullNum; ++i) {
            data = encodeShort(SUBCODE_FILE_HANDLE, (short) this.pullHandles[i]);
            datas.add(i, data);
        }

        // Layout is 1 + 3n bytes, with handle i at offset 1 + 3i; for example, handles {7, 9} give
        // 7 bytes: [2][FILE_HANDLE,7][FILE_HANDLE,9].
        this.data = new byte[1 + 3 * pullNum];
        this.data[0] = pullNum;
        for (byte i = 0; i < pullNum; i++) {
            System.arraycopy(datas.get(i), 0, this.data, 1 + 3 * i, 3);
        }

        new StringBuilder("make pull data success. len:").append(this.data.length);
    }

    /* A PhotoCtrlData object was constructed for clean data */
    public PhotoCtrlData(boolean isClean, int pageSize) {
        // pageSize is kept in handle and becomes the short value of the non-clean form.
        this.clean = isClean;
        this.handle = (short) pageSize;

        // The clean form is the single byte PBON. Otherwise it is a zero byte and a
        // FILE_HANDLE-tagged short, 4 bytes, which parseClean reads as a non-clean message and
        // stores in checkHandle.
        if (this.clean) {
            this.data = new byte[1];
            this.data[0] = PBON;
        } else {
            byte[] bytes = new byte[1];
            byte[] sliderTypeData = encodeShort(SUBCODE_FILE_HANDLE, this.handle);
            this.data = ByteUtils.concat(bytes, sliderTypeData);
            new StringBuilder("make clean data success. len:").append(this.data.length);
        }
    }

    public PhotoCtrlData(byte[] data) {
        // Keeps a copy of the received bytes. The parse methods work on their own argument, not on
        // this field.
        this.data = data.clone();
    }

    /**
     * 构造query data
     */
    public PhotoCtrlData(ParcelPhotoQueryData queryData, List<?> sliderTypes, int handle) {
        // Query layout is an optional QUERY_TYPE, an optional ORDER_TYPE plus a FILE_HANDLE-tagged
        // pageSize, and an optional HIDDEN_TYPE. That is at most 1 + 4 + 1 = 6 bytes, hence the
        // scratch size.
        this.queryData = queryData;
        this.queryHandle = handle;
        // Every element of the list must be a ParcelSliderType, or the cast throws
        // ClassCastException.
        this.sliderTypes = ParcelSliderType.CREATOR.newArray(sliderTypes.size());
        for (int i = 0; i < sliderTypes.size(); i++) {
            this.sliderTypes[i] = (ParcelSliderType) sliderTypes.get(i);
        }

        byte[] data = new byte[6];
        int offset = 0;
        if (PBON == this.queryData.sortType) {
            data[offset++] = QUERY_TYPE;
        }
        if (PBON == this.queryData.orderType) {
            data[offset++] = ORDER_TYPE;
            System.arraycopy(encodeShort(SUBCODE_FILE_HANDLE, this.queryData.pageSize), 0, data, offset, 3);
            offset += 3;
        }
        if (PBON == this.queryData.showHidden) {
            data[offset++] = HIDDEN_TYPE;
        }

        // If none of the three flags equals PBON, the error is logged and data is not assigned.
        // For example, sortType 1, orderType 0 and showHidden 1 give [QUERY_TYPE][HIDDEN_TYPE], 2
        // bytes.
        if (offset == 0) {
            AirkanLog.logError(logTag, "error of query data");
        } else {
            this.data = new byte[offset];
            System.arraycopy(data, 0, this.data, 0, offset);
        }
    }

    /**
     * 构造label data
     */
    public PhotoCtrlData(String label) {
        // Label layout is the kind byte, always 0 here, followed by the label's bytes in the
        // default charset with no length prefix; parseLabel takes every byte after the first as
        // the label.
        this.kind = 0;
        this.label = label;
        byte[] kind = {this.kind};
        if (null != this.label) {
            this.data = ByteUtils.concat(kind, this.label.getBytes());
        } else {
            this.data = kind.clone();
        }
    }

    /**
     * PhotoCtrlData for device_name or mobile_ip
     */
    public PhotoCtrlData(String s, boolean isDeviceType) {
        // The flag picks the field and the subcode. A null string gives an empty payload;
        // otherwise the payload is [subcode][2-byte length][bytes], which parseDeviceName or
        // parseClose read back.
        if (isDeviceType) {
            this.deviceName = s;
            new StringBuilder("device name:").append(this.deviceName);
            byte[] data = new byte[]{};
            data = this.deviceName != null ? encodeString(SUBCODE_DEVICE_NAME, this.deviceName) : data;
            this.data = data.clone();
        } else {
            this.mobileIp = s;
            byte[] data = new byte[]{};
            data = this.mobileIp != null ? encodeString(SUBCODE_MOBILE_IP, this.mobileIp) : data;
            this.data = data.clone();
        }
    }

    /**
     * 构建offer data
     */
    private byte[] buildOffer() {
        // Same 16-byte offer layout as the constructor, built from the current field values; the
        // array is stored in data and also returned.
        this.data = ByteUtils.concat(encodeInt(SUBCODE_TCP_PORT, this.tcpPort), encodeShort(SUBCODE_WIDTH, this.screenWidth),
                encodeShort(SUBCODE_HEIGHT, this.screenHeight), encodeInt(SUBCODE_SDK_VERSION, this.sdkVersion));
        new StringBuilder("make offer data success. len:").append(this.data.length);
        return this.data;
    }

    /* [subcode][4-byte value] */
    private static byte[] encodeInt(byte subcode, int value) {
        // The result is always 5 bytes: the subcode, then the four bytes from
        // ByteUtils.intToBytes.
        byte[] valueData = ByteUtils.intToBytes(value);
        byte[] result = new byte[5];
        result[0] = subcode;
        System.arraycopy(valueData, 0, result, 1, 4);
        return result;
    }

    /* [subcode][2-byte length][string bytes] */
    private static byte[] encodeString(byte subcode, String value) {
        // A null value encodes as an empty string, 3 bytes in total. The length is the byte count
        // in the default charset, not the char count.
        byte[] bytes;
        if (value != null) {
            bytes = value.getBytes();
        } else {
            bytes = new byte[0];
        }
        // The length is a signed short, and parseDeviceName and parseClose reject a negative
        // length, so encoded strings must stay within 32767 bytes.
        byte[] lengthData = ByteUtils.shortToBytes((short) bytes.length);
        byte[] result = new byte[bytes.length + 3];
        result[0] = subcode;
        System.arraycopy(lengthData, 0, result, 1, 2);
        System.arraycopy(bytes, 0, result, 3, bytes.length);
        return result;
    }

    /* [subcode][2-byte value] */
    private static byte[] encodeShort(byte subcode, short value) {
        // The result is always 3 bytes: the subcode, then two bytes from ByteUtils.shortToBytes.
        byte[] valueData = ByteUtils.shortToBytes(value);
        byte[] result = new byte[3];
        result[0] = subcode;
        System.arraycopy(valueData, 0, result, 1, 2);
        return result;
    }

    /**
     * 构建clean data
     */
    private byte[] buildClean() {
        // Same two shapes as the clean constructor, taken from the current clean and handle
        // fields: 1 byte when clean, 4 bytes otherwise.
        if (this.clean) {
            this.data = new byte[1];
            this.data[0] = PBON;
        } else {
            byte[] bytes = new byte[1];
            byte[] sliderTypeData = encodeShort(SUBCODE_FILE_HANDLE, this.handle);
            this.data = ByteUtils.concat(bytes, sliderTypeData);
            new StringBuilder("make clean data success. len:").append(this.data.length);
        }
        return this.data;
    }

    /**
     * 构建push data
     */
    private byte[] buildPush() {
        // Each entry has the same [length][handle field][optional title field] shape as in the
        // push constructor; the method returns the current data field.
        final byte showNum = (byte) this.photoInfos.length;
        ArrayList<byte[]> infoDatas = new ArrayList<byte[]>(showNum);

        byte[] iddata, titledata;
        for (byte i = 0; i < showNum; ++i) {
            final byte[] infolen = new byte[1];
            iddata = encodeShort(SUBCODE_FILE_HANDLE, this.photoInfos[i].index);
            if (this.photoInfos[i].path != null) {
                final byte titlelen = (byte) this.photoInfos[i].path.length();
                titledata = new byte[titlelen + 2];
                titledata[0] = SUBCODE_FILE_TITLE;
                titledata[1] = titlelen;
                System.arraycopy(this.photoInfos[i].path.getBytes(), 0, titledata, 2, titlelen);
                infolen[0] = (byte) (titledata.length + 3);
                infoDatas.add(i, ByteUtils.concat(infolen, iddata, titledata));
            } else {
                infoDatas.add(i, ByteUtils.concat(infolen, iddata));
            }
        }

        new StringBuilder("make push data success. len:").append(this.data.length);
        return this.data;
    }

    /**
     * 构建show data
     */
    private byte[] buildShow() {
        byte[] bytes;
        // Same NORMAL and ALL layouts as the show constructor, built from the current ctrlType,
        // state, handle and sliderShowType.
        if (this.ctrlType == STATUS_NORMAL) {
            bytes = encodeShort(SUBCODE_FILE_HANDLE, this.handle);
            this.data = new byte[2 + 3];
            this.data[0] = this.ctrlType;
            this.data[1] = this.state;
            System.arraycopy(bytes, 0, this.data, 2, 3);
        } else if (this.ctrlType == STATUS_ALL) {
            this.data = new byte[2 + 2];
            this.data[0] = this.ctrlType;
            this.data[1] = this.state;
            this.data[2] = SUBCODE_FILE_TYPE;
            this.data[3] = this.sliderShowType;
        }

        new StringBuilder("make show data success. len:").append(this.data.length).append(data[0]).append(", ").append(data[1]).append(", ").append(data[2]);
        return this.data;
    }

    /**
     * 构建设备名消息具体内容
     */
    private byte[] buildDeviceName() {
        // Null deviceName gives an empty array; otherwise the payload is the encodeString layout
        // that parseDeviceName reads.
        byte[] data = new byte[]{};
        data = deviceName != null ? encodeString(SUBCODE_DEVICE_NAME, deviceName) : data;
        this.data = data.clone();
        return this.data;
    }

    /**
     * 构建本地IP消息具体内容
     */
    private byte[] buildLocalIp() {
        // Null mobileIp gives an empty array; otherwise the payload is the encodeString layout
        // that parseClose reads.
        byte[] data = new byte[]{};
        data = mobileIp != null ? encodeString(SUBCODE_MOBILE_IP, mobileIp) : data;
        this.data = data.clone();
        return this.data;
    }

    /**
     * 构建label消息具体内容
     */
    private int buildLabel() {
        // Rewrites data as the kind byte plus the label bytes and always returns 0.
        byte[] kind = {this.kind};
        if (null != this.label) {
            this.data = ByteUtils.concat(kind, this.label.getBytes());
        } else {
            this.data = kind.clone();
        }
        return 0;
    }

    /**
     * 构建pull data
     */
    private byte[] buildPull() {
        // Same 1 + 3n layout as the pull constructor; pullHandles must be non-null.
        byte pullNum = (byte) this.pullHandles.length;
        byte[] data;
        ArrayList<byte[]> datas = new ArrayList<byte[]>(pullNum);
        for (byte i = 0; i < pullNum; ++i) {
            data = encodeShort(SUBCODE_FILE_HANDLE, (short) this.pullHandles[i]);
            datas.add(i, data);
        }

        this.data = new byte[1 + 3 * pullNum];
        this.data[0] = pullNum;
        for (byte i = 0; i < pullNum; i++) {
            System.arraycopy(datas.get(i), 0, this.data, 1 + 3 * i, 3);
        }

        new StringBuilder("make pull data success. len:").append(this.data.length);
        return this.data;
    }

    private static int parseDetail() {
        return 0;
    }

    /**
     * 构建region data
     */
    private int buildRegion() {
        // Untimed 20-byte region record using the currently held protocolVersion. region must be
        // non-null and hold at least six entries.
        this.data = new byte[2 + 2 + 4 * 2 + 2 * 4];
        System.arraycopy(ByteUtils.shortToBytes(this.protocolVersion), 0, this.data, 0, 2);
        System.arraycopy(ByteUtils.shortToBytes(this.sessionId), 0, this.data, 2, 2);
        System.arraycopy(ByteUtils.shortToBytes((short) this.region[0]), 0, this.data, 4, 2);
        System.arraycopy(ByteUtils.shortToBytes((short) this.region[1]), 0, this.data, 6, 2);
        System.arraycopy(ByteUtils.shortToBytes((short) this.region[2]), 0, this.data, 8, 2);
        System.arraycopy(ByteUtils.shortToBytes((short) this.region[3]), 0, this.data, 10, 2);
        System.arraycopy(ByteUtils.shortToBytes((short) this.region[4]), 0, this.data, 12, 2);
        System.arraycopy(ByteUtils.shortToBytes((short) this.region[5]), 0, this.data, 14, 2);
        System.arraycopy(ByteUtils.intToBytes(Float.floatToIntBits(this.scale)), 0, this.data, 16, 4);
        return 0;
    }

    private int buildRatio() {
        // Same 8-byte layout as the ratio constructor, with the enabled bit at mask 0x80 of byte
        // 2.
        this.data = new byte[2 + 1 + 1 + 4];
        System.arraycopy(ByteUtils.shortToBytes(this.sessionId), 0, this.data, 0, 2);
        this.data[2] |= this.enabled ? (byte) 0x80 : 0;
        System.arraycopy(ByteUtils.intToBytes(Float.floatToIntBits(this.ratio)), 0, this.data, 4, 4);
        return 0;
    }

    private int buildTimedRegion() {
        // Timed 24-byte record. It writes the held protocolVersion rather than forcing 0x101, so
        // parseRegion only reads the timestamp if that field is already 0x101 or higher.
        this.data = new byte[2 + 2 + 4 * 2 + 2 * 4 + 4];
        System.arraycopy(ByteUtils.shortToBytes(this.protocolVersion), 0, this.data, 0, 2);
        System.arraycopy(ByteUtils.shortToBytes(this.sessionId), 0, this.data, 2, 2);
        System.arraycopy(ByteUtils.shortToBytes((short) this.region[0]), 0, this.data, 4, 2);
        System.arraycopy(ByteUtils.shortToBytes((short) this.region[1]), 0, this.data, 6, 2);
        System.arraycopy(ByteUtils.shortToBytes((short) this.region[2]), 0, this.data, 8, 2);
        System.arraycopy(ByteUtils.shortToBytes((short) this.region[3]), 0, this.data, 10, 2);
        System.arraycopy(ByteUtils.shortToBytes((short) this.region[4]), 0, this.data, 12, 2);
        System.arraycopy(ByteUtils.shortToBytes((short) this.region[5]), 0, this.data, 14, 2);
        System.arraycopy(ByteUtils.intToBytes(Float.floatToIntBits(this.scale)), 0, this.data, 16, 4);
        System.arraycopy(ByteUtils.intToBytes(this.timestamp), 0, this.data, 20, 4);
        return 0;
    }

    /**
     * 构建query data
     */
    private int buildQuery() {
        // Same optional-marker layout as the query constructor. It returns -1 and leaves data as
        // it was when no flag equals PBON.
        byte[] data = new byte[6];
        int offset = 0;
        if (PBON == this.queryData.sortType) {
            data[offset++] = QUERY_TYPE;
        }
        if (PBON == this.queryData.orderType) {
            data[offset++] = ORDER_TYPE;
            System.arraycopy(encodeShort(SUBCODE_FILE_HANDLE, this.queryData.pageSize), 0, data, offset, 3);
            offset += 3;
        }
        if (PBON == this.queryData.showHidden) {
            data[offset++] = HIDDEN_TYPE;
        }

        if (offset == 0) {
            AirkanLog.logError(logTag, "error of query data");
            return -1;
        } else {
            this.data = new byte[offset];
            System.arraycopy(data, 0, this.data, 0, offset);
        }
        return 0;
    }

    /**
     * 构建query result data
     */
    private int buildQueryResult() {
        // Sections are written into a 1490-byte scratch buffer and then trimmed, so the whole
        // result must fit in 1490 bytes.
        byte[] data = new byte[1490];
        int offset = 0;
        // QUERY_TYPE section is the marker plus a FILE_HANDLE-tagged pageIndex, 4 bytes;
        // parseQueryResult stores it back in pageIndex.
        if (PBON == this.queryData.sortType) {
            data[offset++] = QUERY_TYPE;
            System.arraycopy(encodeShort(SUBCODE_FILE_HANDLE, this.queryData.pageIndex), 0, data, offset, 3);
            offset += 3;
            new StringBuilder("add showing handle:").append(this.queryData.pageIndex).append(" datalen:").append(offset);
        }
        // ORDER_TYPE section is the marker plus the photoType byte, 2 bytes; parseQueryResult
        // resets pageSize to -1 when it reads this section.
        if (PBON == this.queryData.orderType) {
            data[offset++] = ORDER_TYPE;
            data[offset++] = this.queryData.photoType;
            new StringBuilder("add check availability:").append(this.queryData.photoType).append(" datalen:").append(offset);
        }

        AirkanLog.logError(logTag, "add checked handle in query result: " + this.queryHandle);

        // Added only when queryHandle exceeds 1 << 24 = 16777216 and orderType is on; for example,
        // queryHandle 16777217 adds 4 bytes. It follows the ORDER_TYPE section, so the pageSize it
        // carries overrides that section's -1 reset when parsed.
        if (this.queryHandle > (1 << 24) && PBON == this.queryData.orderType) {
            data[offset++] = CHECK_HANDLE;
            System.arraycopy(encodeShort(SUBCODE_FILE_HANDLE, this.queryData.pageSize), 0, data, offset, 3);
            offset += 3;
            new StringBuilder("add check availability handle:").append(this.queryData.pageSize).append(" datalen:").append(offset);
        }

        // HIDDEN_TYPE section is the marker, a count byte, and for each slider
        // [len][FILE_TYPE][type], optionally followed by [FILE_TITLE][titlelen][title bytes].
        if (PBON == this.queryData.showHidden) {
            byte[] typeData = null;
            byte sliderNum = (byte) this.sliderTypes.length;
            data[offset++] = HIDDEN_TYPE;
            data[offset++] = sliderNum;

            for (byte i = 0; i < sliderNum; ++i) {
                new StringBuilder("query result make, parcelSliderType :").append(i).append("; Title: ").append(this.sliderTypes[i].value);
                byte[] sliderLen = new byte[1];
                typeData = new byte[] { SUBCODE_FILE_TYPE, this.sliderTypes[i].type };
                if (null != this.sliderTypes[i].value) {
                    byte[] titleData;
                    // The title byte count is stored in a signed byte, so titles must stay within
                    // 127 bytes; parseQueryResult rejects a negative title length.
                    final byte titlelen = (byte) this.sliderTypes[i].value.getBytes().length;
                    titleData = new byte[titlelen + 2];
                    titleData[0] = SUBCODE_FILE_TITLE;
                    titleData[1] = titlelen;
                    System.arraycopy(this.sliderTypes[i].value.getBytes(), 0, titleData, 2, titlelen);
                    // sliderLen counts the type and title fields but not itself; for example, type
                    // 3 with title "ab" gives 2 + 4 = 6, a 7-byte entry.
                    sliderLen[0] = (byte) (typeData.length + titleData.length);
                    typeData = ByteUtils.concat(sliderLen, typeData, titleData);
                    System.arraycopy(typeData, 0, data, offset, sliderLen[0] + 1);
                } else {
                    // Without a title the entry holds only the 2-byte type field, so the length is
                    // 2 and the entry 3 bytes.
                    sliderLen[0] = 2;
                    typeData = ByteUtils.concat(sliderLen, typeData);
                    System.arraycopy(typeData, 0, data, offset, sliderLen[0] + 1);
                }

                // Moves past the length byte and the sliderLen bytes after it.
                offset = sliderLen[0] + offset + 1;
            }
        }

        // An offset of 0 means no section was written, so the error is logged, -1 is returned and
        // data stays unchanged.
        if (offset == 0) {
            AirkanLog.logError(logTag, "no query result.");
            return -1;
        } else {
            this.data = new byte[offset];
            System.arraycopy(data, 0, this.data, 0, offset);
        }
        return 0;
    }

    /**
     * True only when offset and count are non-negative and the span [offset, offset + count) lies
     * inside data; for example, with length 5, offset 2 and count 3 it is true, and with count 4
     * it is false.
     */
    private static boolean hasBytes(byte[] data, int offset, int count) {
        return offset >= 0 && count >= 0 && offset + count <= data.length;
    }

    /**
     * Reads tagged fields in any order, and a repeated tag overwrites the earlier value. An
     * unknown tag or a cut-off field returns -1 with the fields read so far already stored; an
     * empty array returns 0 and changes nothing.
     */
    public final int parseConfig(byte[] data) {
        int offset;
        for (offset = 0; offset < data.length; ) {
            switch (data[offset]) {
                case SUBCODE_TCP_PORT:
                    // Five bytes are needed: the tag and a 4-byte int.
                    if (!hasBytes(data, offset, 5)) {
                        AirkanLog.logError(logTag, "data length error during parsing config");
                        return -1;
                    }
                    byte[] tcpData = new byte[4];
                    System.arraycopy(data, offset + 1, tcpData, 0, 4);
                    this.tcpPort = ByteUtils.bytesToInt(tcpData);
                    new StringBuilder("tcp port:").append(this.tcpPort);
                    offset += 5;
                    break;

                case SUBCODE_WIDTH:
                    // Three bytes are needed: the tag and a 2-byte short.
                    if (!hasBytes(data, offset, 3)) {
                        AirkanLog.logError(logTag, "data length error during parsing config");
                        return -1;
                    }
                    byte[] widthData = new byte[2];
                    System.arraycopy(data, offset + 1, widthData, 0, 2);
                    this.screenWidth = ByteUtils.bytesToShort(widthData);
                    new StringBuilder("screen width:").append(this.screenWidth);
                    offset += 3;
                    break;

                case SUBCODE_HEIGHT:
                    if (!hasBytes(data, offset, 3)) {
                        AirkanLog.logError(logTag, "data length error during parsing config");
                        return -1;
                    }
                    byte[] HeightData = new byte[2];
                    System.arraycopy(data, offset + 1, HeightData, 0, 2);
                    this.screenHeight = ByteUtils.bytesToShort(HeightData);
                    new StringBuilder("screen height:").append(this.screenHeight);
                    offset += 3;
                    break;

                case SUBCODE_SDK_VERSION:
                    if (!hasBytes(data, offset, 5)) {
                        AirkanLog.logError(logTag, "data length error during parsing config");
                        return -1;
                    }
                    byte[] sdkVersionData = new byte[4];
                    System.arraycopy(data, offset + 1, sdkVersionData, 0, 4);
                    this.sdkVersion = ByteUtils.bytesToInt(sdkVersionData);
                    new StringBuilder("photo sdk version:").append(this.sdkVersion);
                    offset += 5;
                    break;

                default:
                    AirkanLog.logError(logTag, "subcode error");
                    return -1;
            }
        }

        return 0;
    }

    /**
     * Reads a count byte, then for each photo a length byte and tagged fields. The array gets
     * photoNum slots. If data ends before photoNum entries, the loop stops and the remaining slots
     * stay null while 0 is still returned.
     */
    public final int parsePhotoInfos(byte[] data) {
        if (data.length < 1 || data[0] < 0) {
            AirkanLog.logError(logTag, "data length error during parsing photo infos");
            return -1;
        }
        byte photoNum = data[0];
        this.photoInfos = ParcelPhotoInfo.CREATOR.newArray(photoNum);
        int offset = 1;
        int i = 0;
        while (offset < data.length && i < photoNum) {
            // infoLen counts the field bytes after the length byte; a length of zero or below
            // yields a photo with default fields.
            byte infoLen = data[offset];
            offset++;
            this.photoInfos[i] = new ParcelPhotoInfo();
            int j = 0;
            for (; j < infoLen; ) {
                if (i >= photoNum || !hasBytes(data, offset + j, 1)) {
                    AirkanLog.logError(logTag, "data length error during parsing photo infos");
                    return -1;
                }
                // Fields inside an entry can come in any order; an unknown tag aborts the whole
                // parse with -1.
                switch (data[offset + j]) {
                    case SUBCODE_FILE_HANDLE:
                        if (!hasBytes(data, offset + j, 3)) {
                            AirkanLog.logError(logTag, "data length error during parsing photo infos");
                            return -1;
                        }
                        byte[] indexData = new byte[2];
                        System.arraycopy(data, offset + j + 1, indexData, 0, 2);
                        this.photoInfos[i].index = ByteUtils.bytesToShort(indexData);
                        new StringBuilder("file handle:").append(this.photoInfos[i].index);
                        j += 3;
                        break;

                    case SUBCODE_FILE_TITLE:
                        if (!hasBytes(data, offset + j, 2)) {
                            AirkanLog.logError(logTag, "data length error during parsing photo infos");
                            return -1;
                        }
                        // The title length is signed; a negative value fails hasBytes and the
                        // parse returns -1.
                        byte titLen = data[offset + j + 1];
                        if (!hasBytes(data, offset + j + 2, titLen)) {
                            AirkanLog.logError(logTag, "data length error during parsing photo infos");
                            return -1;
                        }
                        byte[] pathData = new byte[titLen];
                        System.arraycopy(data, offset + j + 2, pathData, 0, titLen);
                        this.photoInfos[i].path = new String(pathData);
                        new StringBuilder("file title:").append(this.photoInfos[i].path);
                        j += (2 + titLen);
                        break;

                    default:
                        AirkanLog.logError(logTag, "subcode error");
                        return -1;
                }
            }
            // offset advances by the bytes actually consumed, which can pass infoLen if the last
            // field runs past it.
            offset += j;
            i++;
        }

        return 0;
    }

    /**
     * Checks up front that the count is non-negative and that all 3n bytes are present. An entry
     * whose tag is not FILE_HANDLE is left as 0 without an error.
     */
    public final int parsePullHandles(byte[] data) {
        if (data.length < 1 || data[0] < 0 || !hasBytes(data, 1, 3 * data[0])) {
            AirkanLog.logError(logTag, "data length error during parsing pull handles");
            return -1;
        }
        this.pullHandles = new int[data[0]];
        for (int i = 0; i < data[0]; i++) {
            if (data[i * 3 + 1] == SUBCODE_FILE_HANDLE) {
                byte[] handleData = {data[i * 3 + 2], data[i * 3 + 3]};
                // The short is sign-extended into an int; for example, handle 40000, sent by the
                // pull constructor as -25536, comes back as -25536.
                this.pullHandles[i] = ByteUtils.bytesToShort(handleData);
            }
        }
        return 0;
    }

    /**
     * Needs at least 3 bytes. ctrlType and state are stored before the layout checks, so a call
     * that returns -1 can still have changed them.
     */
    private int parseShow(byte[] data) {
        int result = 0;
        if (data.length < 3) {
            AirkanLog.logError(logTag, "data length error during parsing show");
            return -1;
        }
        this.ctrlType = data[0];
        this.state = data[1];
        new StringBuilder("photo ctrl data type:").append(this.ctrlType);
        switch (this.ctrlType) {
            case STATUS_NORMAL:
                // A NORMAL payload with a tag other than FILE_HANDLE leaves handle unchanged and
                // still returns 0; the ALL branch treats a tag other than FILE_TYPE the same way.
                if (data[2] == SUBCODE_FILE_HANDLE) {
                    if (data.length < 5) {
                        AirkanLog.logError(logTag, "data length error during parsing show");
                        return -1;
                    }
                    byte[] handleData = new byte[2];
                    System.arraycopy(data, 3, handleData, 0, 2);
                    this.handle = ByteUtils.bytesToShort(handleData);
                    new StringBuilder("handle:").append(this.handle);
                }
                break;
            case STATUS_ALL:
                if (data[2] == SUBCODE_FILE_TYPE) {
                    if (data.length < 4) {
                        AirkanLog.logError(logTag, "data length error during parsing show");
                        return -1;
                    }
                    this.sliderShowType = data[3];
                    new StringBuilder("SliderShowType:").append(this.sliderShowType);
                }
                break;
            default:
                AirkanLog.logError(logTag, "subcode error");
                result = -1;
                break;
        }
        return result;
    }

    /**
     * Creates a new queryData on every call and turns on one flag per marker, so an empty array
     * yields defaults and returns 0.
     */
    public final int parseQuery(byte[] data) {
        this.queryData = new ParcelPhotoQueryData();
        int offset = 0;
        while (offset < data.length) {
            switch (data[offset]) {
                case QUERY_TYPE:
                    this.queryData.sortType = PBON;
                    offset++;
                    break;
                case ORDER_TYPE:
                    // orderType is set before the length check, so a cut-off ORDER_TYPE section
                    // still leaves that flag on when -1 is returned.
                    this.queryData.orderType = PBON;
                    if (!hasBytes(data, offset, 4)) {
                        AirkanLog.logError(logTag, "data length error during parsing query");
                        return -1;
                    }
                    final byte handleType = data[offset + 1];
                    if (SUBCODE_FILE_HANDLE == handleType) {
                        byte[] handleData = new byte[2];
                        System.arraycopy(data, offset + 2, handleData, 0, 2);
                        this.queryData.pageSize = ByteUtils.bytesToShort(handleData);
                        new StringBuilder("check handle:").append(this.queryData.pageSize);
                        offset += 4;
                    } else {
                        AirkanLog.logError(logTag, "not supported data type:" + handleType);
                        return -1;
                    }
                    break;
                case HIDDEN_TYPE:
                    this.queryData.showHidden = PBON;
                    offset++;
                    break;
                default:
                    AirkanLog.logError(logTag, "subcode error");
                    return -1;
            }
        }

        return 0;
    }

    /**
     * Reads [MOBILE_IP][2-byte length][bytes] into mobileIp. Bytes past the declared length are
     * ignored; any other leading subcode returns -1.
     */
    private int parseClose(byte[] data) {
        if (data.length < 1) {
            AirkanLog.logError(logTag, "data length error during parsing local ip");
            return -1;
        }
        final byte subcode = data[0];
        if (SUBCODE_MOBILE_IP == subcode) {
            if (data.length < 3) {
                AirkanLog.logError(logTag, "data length error during parsing local ip");
                return -1;
            }
            final short datalen = ByteUtils.bytesToShort(new byte[]{data[1], data[2]});
            // A declared length of 4 needs at least 7 bytes; a negative length, which a short can
            // hold, is rejected.
            if (datalen < 0 || datalen + 3 > data.length) {
                AirkanLog.logError(logTag, "data length error during parsing local ip");
                return -1;
            }

            byte[] mobileData = new byte[datalen];
            System.arraycopy(data, 3, mobileData, 0, datalen);
            this.mobileIp = new String(mobileData);
            new StringBuilder("photo mobile ip: ").append(this.mobileIp);
        } else {
            AirkanLog.logError(logTag, "photo close subcode error");
            return -1;
        }

        return 0;
    }

    /**
     * Reads [DEVICE_NAME][2-byte length][bytes] into deviceName with the same length rules as
     * parseClose.
     */
    private int parseDeviceName(byte[] data) {
        if (data.length < 1) {
            AirkanLog.logError(logTag, "data length error during parsing device name");
            return -1;
        }
        final byte subcode = data[0];
        if (SUBCODE_DEVICE_NAME == subcode) {
            if (data.length < 3) {
                AirkanLog.logError(logTag, "data length error during parsing device name");
                return -1;
            }
            byte[] datalenData = new byte[2];
            System.arraycopy(data, 1, datalenData, 0, 2);
            final short datalen = ByteUtils.bytesToShort(datalenData);

            if (datalen < 0 || datalen + 3 > data.length) {
                AirkanLog.logError(logTag, "data length error during parsing device name");
                return -1;
            }

            byte[] deviceNameData = new byte[datalen];
            System.arraycopy(data, 3, deviceNameData, 0, datalen);
            this.deviceName = new String(deviceNameData);
            new StringBuilder("photo deviceName: ").append(this.deviceName);
        } else {
            AirkanLog.logError(logTag, "photo request subcode error");
            return -1;
        }
        return 0;
    }

    /**
     * Fills a new queryData from markers in any order. ORDER_TYPE resets pageSize to -1, so the
     * result depends on order: a CHECK_HANDLE after it sets pageSize, while one before it is
     * overwritten.
     */
    public final int parseQueryResult(byte[] data) {
        this.queryData = new ParcelPhotoQueryData();
        int offset = 0;
        while (offset < data.length) {
            switch (data[offset]) {
                case QUERY_TYPE:
                    this.queryData.sortType = PBON;
                    if (!hasBytes(data, offset, 4)) {
                        AirkanLog.logError(logTag, "data length error during parsing query result");
                        return -1;
                    }
                    final byte handleType = data[offset + 1];
                    if (SUBCODE_FILE_HANDLE == handleType) {
                        byte[] handleData = new byte[2];
                        System.arraycopy(data, offset + 2, handleData, 0, 2);

                        this.queryData.pageIndex = ByteUtils.bytesToShort(handleData);
                        new StringBuilder("showing handle:").append(this.queryData.pageIndex);
                        offset += 4;
                    } else {
                        AirkanLog.logError(logTag, "not supported data type:" + handleType);
                        return -1;
                    }
                    break;
                case ORDER_TYPE:
                    this.queryData.orderType = PBON;
                    if (!hasBytes(data, offset, 2)) {
                        AirkanLog.logError(logTag, "data length error during parsing query result");
                        return -1;
                    }
                    this.queryData.photoType = data[offset + 1];
                    this.queryData.pageSize = -1;
                    new StringBuilder("status:").append(this.queryData.photoType);
                    offset += 2;
                    break;
                case HIDDEN_TYPE:
                    this.queryData.showHidden = PBON;
                    // A negative slider count is rejected. The count is also stored in reverse,
                    // and it sizes sliderTypes.
                    if (!hasBytes(data, offset, 2) || data[offset + 1] < 0) {
                        AirkanLog.logError(logTag, "data length error during parsing query result");
                        return -1;
                    }
                    final byte typeNum = data[offset + 1];
                    this.queryData.reverse = typeNum;
                    this.sliderTypes = ParcelSliderType.CREATOR.newArray(typeNum);
                    offset += 2;
                    // Stops at the end of data even when fewer than typeNum entries were read,
                    // leaving the remaining slots null.
                    for (int i = 0; offset < data.length && i < typeNum; ++i) {
                        final byte subLen = data[offset];
                        int subOffset = offset + 1;
                        ParcelSliderType sliderType = new ParcelSliderType();
                        for (int j = 0; j < subLen; ) {
                            // Every field needs at least its tag and one more byte present, which
                            // covers the 2-byte type field and the title length byte.
                            if (!hasBytes(data, subOffset + j, 2)) {
                                AirkanLog.logError(logTag, "data length error during parsing query result");
                                return -1;
                            }
                            switch (data[subOffset + j]) {
                                case SUBCODE_FILE_TYPE:
                                    sliderType.type = data[subOffset + j + 1];
                                    new StringBuilder("type handle:").append(sliderType.type);
                                    j += 2;
                                    break;
                                case SUBCODE_FILE_TITLE:
                                    byte titleLen = data[subOffset + j + 1];
                                    if (!hasBytes(data, subOffset + j + 2, titleLen)) {
                                        AirkanLog.logError(logTag, "data length error during parsing query result");
                                        return -1;
                                    }
                                    byte[] titleData = new byte[titleLen];
                                    System.arraycopy(data, subOffset + j + 2, titleData, 0, titleLen);
                                    sliderType.value = new String(titleData);
                                    new StringBuilder("file title:").append(sliderType.value);
                                    j += (2 + titleLen);
                                    break;
                                default:
                                    AirkanLog.logError(logTag, "queyr result subcode error");
                                    return -1;
                            }
                        }
                        this.sliderTypes[i] = sliderType;
                        // Moves by the declared subLen plus its length byte, not by the bytes that
                        // were actually parsed.
                        offset += subLen + 1;
                    }
                    break;
                case CHECK_HANDLE:
                    // CHECK_HANDLE also turns on orderType and stores its FILE_HANDLE-tagged short
                    // in pageSize.
                    this.queryData.orderType = PBON;
                    if (!hasBytes(data, offset, 4)) {
                        AirkanLog.logError(logTag, "data length error during parsing query result");
                        return -1;
                    }
                    final byte photoType = data[offset + 1];
                    if (SUBCODE_FILE_HANDLE == photoType) {
                        byte[] handleData = new byte[2];
                        System.arraycopy(data, offset + 2, handleData, 0, 2);
                        this.queryData.pageSize = ByteUtils.bytesToShort(handleData);
                        new StringBuilder("check availability handle:").append(this.queryData.pageSize);
                        offset += 4;
                    } else {
                        AirkanLog.logError(logTag, "not supported data type:" + photoType);
                        return -1;
                    }
                    break;
                default:
                    AirkanLog.logError(logTag, "subcode error");
                    return -1;
            }
        }

        return 0;
    }

    /**
     * An empty array returns -1. A first byte of 1 sets clean. A 4-byte payload starting with 0
     * clears clean and, when the tag is FILE_HANDLE, reads checkHandle; otherwise it returns -2.
     * Any other shape returns 0 with the fields unchanged.
     */
    private int parseClean(byte[] data) {
        new StringBuilder("parse clean data:").append(data.length);
        if (4 == data.length) {
            new StringBuilder("parse clean data:").append(data[0]).append(", ").append(data[1]).append(", ").append(data[2])
                    .append(", ").append(data[3]);
        }

        if (data.length > 0) {
            boolean oneMore = 1 == data[0];
            // Only the exact 4-byte shape that the clean constructor writes when isClean is false
            // counts as a non-clean message.
            boolean realOne = 0 == data[0] && 4 == data.length;
            if (oneMore) {
                this.clean = true;
            } else if (realOne) {
                this.clean = false;
                if (data[1] == SUBCODE_FILE_HANDLE) {
                    this.checkHandle = ByteUtils.bytesToShort(new byte[]{data[2], data[3]});
                } else {
                    return -2;
                }
            }
        } else {
            return -1;
        }

        return 0;
    }

    /**
     * The first byte goes to kind. Any further bytes become label in the default charset; with
     * only one byte, label keeps its previous value.
     */
    private int parseLabel(byte[] data) {
        if (data.length < 1) {
            AirkanLog.logError(logTag, "data length error during parsing label");
            return -1;
        }
        this.kind = data[0];
        if (data.length > 1) {
            byte[] titleData = new byte[data.length - 1];
            System.arraycopy(data, 1, titleData, 0, data.length - 1);
            this.label = new String(titleData);
        }
        return 0;
    }

    /**
     * Needs at least 20 bytes. The six region values are sign-extended shorts, and scale is
     * rebuilt from its int bits.
     */
    public final int parseRegion(byte[] data) {
        int ret = 0;

        if (20 > data.length) {
            ret = -1;
        } else {
            this.region = new int[6];
            byte shortData[] = new byte[2];
            byte intData[] = new byte[4];

            System.arraycopy(data, 0, shortData, 0, shortData.length);
            this.protocolVersion = ByteUtils.bytesToShort(shortData);
            System.arraycopy(data, 2, shortData, 0, shortData.length);
            this.sessionId = ByteUtils.bytesToShort(shortData);
            System.arraycopy(data, 4, shortData, 0, shortData.length);
            this.region[0] = ByteUtils.bytesToShort(shortData);
            System.arraycopy(data, 6, shortData, 0, shortData.length);
            this.region[1] = ByteUtils.bytesToShort(shortData);
            System.arraycopy(data, 8, shortData, 0, shortData.length);
            this.region[2] = ByteUtils.bytesToShort(shortData);
            System.arraycopy(data, 10, shortData, 0, shortData.length);
            this.region[3] = ByteUtils.bytesToShort(shortData);
            System.arraycopy(data, 12, shortData, 0, shortData.length);
            this.region[4] = ByteUtils.bytesToShort(shortData);
            System.arraycopy(data, 14, shortData, 0, shortData.length);
            this.region[5] = ByteUtils.bytesToShort(shortData);
            System.arraycopy(data, 16, intData, 0, intData.length);
            this.scale = Float.intBitsToFloat(ByteUtils.bytesToInt(intData));

            // A payload from the untimed constructor (version 0x100) stops before this point. A
            // version of 0x101 or higher also needs bytes 20 to 23; when they are missing, -1 is
            // returned even though the region fields are already stored.
            if (this.protocolVersion >= 0x101) {
                if (24 > data.length) {
                    ret = -1;
                } else {
                    System.arraycopy(data, 20, intData, 0, intData.length);
                    this.timestamp = ByteUtils.bytesToInt(intData);
                }
            }
        }

        return ret;
    }

    /**
     * Needs at least 8 bytes. Only mask 0x80 of byte 2 is read, and byte 3 is ignored.
     */
    private int parseRatioInfo(byte[] data) {
        int ret = 0;

        if (8 > data.length) {
            ret = -1;
        } else {
            byte shortData[] = new byte[2];
            byte intData[] = new byte[4];

            System.arraycopy(data, 0, shortData, 0, shortData.length);
            this.sessionId = ByteUtils.bytesToShort(shortData);
            this.enabled = (data[2] & (byte) 0x80) != 0;
            System.arraycopy(data, 4, intData, 0, intData.length);
            this.ratio = Float.intBitsToFloat(ByteUtils.bytesToInt(intData));
        }

        return ret;
    }

    /**
     * Returns the first byte; an empty array throws ArrayIndexOutOfBoundsException.
     */
    private static byte peekCode(byte[] data) {
        return data[0];
    }

    private static byte peekSubcode(byte[] data) {
        return data[0];
    }

    /* reads the 4-byte value following the subcode byte */
    private static int decodeInt(byte[] data) {
        // The array needs at least 5 bytes: the tag and the int after it.
        byte[] valueData = new byte[4];
        System.arraycopy(data, 1, valueData, 0, 4);
        return ByteUtils.bytesToInt(valueData);
    }

    /* reads the 2-byte value following the subcode byte */
    private static short decodeShort(byte[] data) {
        // The array needs at least 3 bytes: the tag and the short after it.
        byte[] valueData = new byte[2];
        System.arraycopy(data, 1, valueData, 0, 2);
        return ByteUtils.bytesToShort(valueData);
    }

    /* reads the string following the subcode byte and the 2-byte length */
    private static String decodeString(byte[] data) {
        // The 2-byte length field is skipped, and every byte after it is taken as the string, so
        // the array needs at least 3 bytes.
        byte[] value = new byte[data.length - 3];
        System.arraycopy(data, 3, value, 0, value.length);
        return new String(value);
    }

    // /// GETTER FUNCTIONS /////////

    private int getTcpPort() {
        return this.tcpPort;
    }

    private short getScreenWidth() {
        return this.screenWidth;
    }

    private short getScreenHeight() {
        return this.screenHeight;
    }

    private int getSdkVersion() {
        return this.sdkVersion;
    }

    /**
     * Returns handle for NORMAL, sliderShowType widened to a short for ALL, and -1 for any other
     * ctrlType.
     */
    private short getShowHandle() {
        if (this.ctrlType == STATUS_NORMAL) {
            return this.handle;
        } else if (this.ctrlType == STATUS_ALL) {
            return this.sliderShowType;
        } else {
            return -1;
        }
    }

    private byte getKind() {
        return this.kind;
    }

    private String getLabel() {
        return this.label;
    }

    private ParcelPhotoInfo[] getPhotoInfos() {
        return this.photoInfos;
    }

    private ParcelPhotoQueryData getQueryData() {
        return this.queryData;
    }

    private ParcelSliderType[] getSliderTypes() {
        return this.sliderTypes;
    }

    private int[] getPullHandles() {
        return this.pullHandles;
    }

    private boolean isClean() {
        return this.clean;
    }

    private short getCheckHandle() {
        return this.checkHandle;
    }

    /**
     * True only when state equals PBON.
     */
    private boolean isStateOn() {
        return (PBON == this.state) ? true : false;
    }

    private String getDeviceName() {
        return this.deviceName;
    }

    private String getMobileIp() {
        return this.mobileIp;
    }

    private short getSessionId() {
        return this.sessionId;
    }

    /**
     * Returns the stored array itself, so a caller's writes to it change this instance.
     */
    private int[] getRegion() {
        return this.region;
    }

    private float getScale() {
        return this.scale;
    }

    private boolean isEnabled() {
        return this.enabled;
    }

    private float getRatio() {
        return this.ratio;
    }

    private int getCtrlType() {
        return this.ctrlType;
    }

    private int getTimestamp() {
        return this.timestamp;
    }

    private int getProtocolVersion() {
        return this.protocolVersion;
    }

}
