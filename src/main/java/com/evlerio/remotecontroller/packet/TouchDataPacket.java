/*
 * Converts an Android MotionEvent to and from a flat byte sequence of tagged records, held in the
 * inherited data field. Each record is a one-byte code followed by a fixed-width value: 8 bytes
 * for the two times, 4 for each int or float, and a 2-byte length plus bytes for a string. getData
 * walks the event and appends records in a fixed order. parse walks such bytes, fills the plain
 * fields record by record and builds a new MotionEvent from them. A second form, one code byte
 * followed by raw text, is built by the private (code, text) constructor and by encodeCodeAndText.
 */
package com.evlerio.remotecontroller.packet;

import android.os.SystemClock;
import android.view.MotionEvent;
import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.protocol.ByteUtils;
import com.evlerio.airkan.protocol.DataPacket;

public final class TouchDataPacket extends DataPacket {
    String tag = "SendTouchData";

    /**
     * code and text belong only to the code-plus-text form; that form has no length prefix, so the
     * text runs to the end of the array.
     */
    byte code = 0x0;
    String text = null;
    MotionEvent event = null;
    /**
     * Fields from here down to flags are written only by parse and then passed to
     * MotionEvent.obtain; getData reads the event directly and ignores them.
     */
    int pointerCount;
    MotionEvent.PointerProperties[] pointerProperties;
    MotionEvent.PointerCoords[] pointerCoords;
    long downTime;
    long eventTime;
    int action;
    int metaState;
    int pointerIndex;
    int buttonState;
    float xPrecision;
    float yPrecision;
    int deviceId;
    int edgeFlags;
    int source;
    int flags;
    /**
     * parse fills this from record 15; the constructor below only stores it, and getData writes no
     * record 15.
     */
    String extra;

    /**
     * The event must be non-null, because getData calls getPointerCount on it straight away.
     */
    private TouchDataPacket(MotionEvent event) {
        this.event = event;
        getData();
    }

    public TouchDataPacket(MotionEvent event, String extra)
    {
        this.event = event;
        this.extra = extra;

        getData();
    }

    /**
     * Builds a 2-byte record: the code, then one value byte.
     */
    private static byte[] packBytes(byte code, byte data) {
        byte[] tmp = new byte[2];
        tmp[0] = code;
        tmp[1] = data;
        return tmp;
    }

    /**
     * Builds a 5-byte record: the code, then the four bytes from ByteUtils.intToBytes; parse
     * expects this width for every int and float code.
     */
    private static byte[] packInt(byte code, int data) {
        byte[] data_i = ByteUtils.intToBytes(data);
        byte[] tmp = new byte[5];
        tmp[0] = code;
        System.arraycopy(data_i, 0, tmp, 1, 4);
        return tmp;
    }

    /**
     * Sends the float's raw IEEE 754 bits, so parse can rebuild the value with
     * Float.intBitsToFloat without any rounding.
     */
    private static byte[] packFloat(byte code, float data) {
        byte[] data_i = ByteUtils.intToBytes(Float.floatToIntBits(data));
        byte[] tmp = new byte[5];
        tmp[0] = code;
        System.arraycopy(data_i, 0, tmp, 1, 4);
        return tmp;
    }

    /**
     * Builds a 9-byte record; parse sets its "need" to 9 for codes 4 and 5 to match this width.
     */
    private static byte[] packLong(byte code, long data) {
        byte[] data_i = ByteUtils.longToBytes(data);
        byte[] tmp = new byte[9];
        tmp[0] = code;
        System.arraycopy(data_i, 0, tmp, 1, 8);
        return tmp;
    }

    /**
     * Layout is the code, a 2-byte length, then the string's bytes in the platform default
     * charset; for example, "ab" gives 5 bytes. A null string gives a 3-byte record with length 0.
     * The byte count is narrowed to short.
     */
    private static byte[] packString(byte code, String data) {
        byte[] tmp;
        byte[] byteString;

        if (data != null) {
            byteString = data.getBytes();
        } else {
            byteString = new byte[0];
        }


        // two-byte length prefix after the code
        byte[] src = ByteUtils.shortToBytes((short) byteString.length);
        tmp = new byte[3 + byteString.length];
        tmp[0] = code;
        System.arraycopy(src, 0, tmp, 1, 2);
        System.arraycopy(byteString, 0, tmp, 3, byteString.length);
        return tmp;
    }

    private byte getCode()
    {
        return code;
    }

    private String getText()
    {
        return text;
    }

    private MotionEvent getEvent()
    {
        return event;
    }

    private String getExtra()
    {
        return extra;
    }

    /**
     * Both this and readCode return byte 0, the record code.
     */
    private static byte readHeaderByte(byte[] data){
        return data[0];
    }

    private static byte readCode(byte[] data) {
        return data[0];
    }


    /**
     * Skips the code at index 0, so data needs at least 5 bytes.
     */
    private static int readInt(byte[] data) {
        byte[] data_i = new byte[4];
        System.arraycopy(data, 1, data_i, 0, data_i.length);
        return ByteUtils.bytesToInt(data_i);
    }

    /**
     * Reads bytes 1 and 2, the length prefix that packString writes.
     */
    private static short readShort(byte[] data) {
        byte[] dataS = new byte[2];
        System.arraycopy(data, 1, dataS, 0, dataS.length);

        return ByteUtils.bytesToShort(dataS);
    }

    /**
     * Takes every byte after the 3-byte prefix and never checks the prefix value; input shorter
     * than 3 bytes throws NegativeArraySizeException.
     */
    private static String readString(byte[] data) {
        byte[] ver = new byte[data.length - 3];
        System.arraycopy(data, 3, ver, 0, ver.length);
        return new String(ver);
    }

    /**
     * Replaces data with the code byte followed by the text's default-charset bytes; it returns 0
     * in every case.
     */
    private int encodeCodeAndText()
    {
        byte[] tmp = new byte[1];
        tmp[0] = code;
        if (text != null)
            data = ByteUtils.concat(tmp, text.getBytes());
        else
            data = tmp.clone();
        return 0;
    }

    /**
     * Byte 0 becomes the code and any remaining bytes become text; a 1-byte input leaves text as
     * it was, and an empty array throws.
     */
    private int decodeCodeAndText(byte[] bData)
    {
        this.code = bData[0];

        if(bData.length > 1)
        {
            byte[] textByte = new byte[bData.length-1];
            System.arraycopy(bData, 1, textByte, 0, bData.length-1);
            text = new String(textByte);
        }

        return 0;
    }

    /**
     * Returns 0 after building event, or -1 on the first malformed record. Fields already written
     * before a failure keep their new values.
     */
    private int parse(byte[] data)
    {
        byte subcode = 0x0;
        int index = 0;
        int pci;
        byte[] dataI, dataS;
        while (index < data.length) {

            subcode = data[index];
            // Bounds-checks the whole record before reading it; for example, code 2 at index 120
            // of a 124-byte array needs 5 bytes, so 125 > 124 fails. Unknown codes are checked at
            // 5 too and then rejected by the default branch.
            int need = (subcode == 4 || subcode == 5) ? 9 : (subcode == 15 ? 3 : 5);
            if (index + need > data.length) {
                AirkanLog.logError(tag, "data length error during parsing");
                return -1;
            }
            switch (subcode) {
                case 1:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    metaState = ByteUtils.bytesToInt(dataI);
                    index += 5;
                    break;
                case 2:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    action = ByteUtils.bytesToInt(dataI);
                    index += 5;
                    break;
                case 3:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    flags = ByteUtils.bytesToInt(dataI);
                    index += 5;
                    break;
                case 4:
                    dataI = new byte[8];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    downTime = ByteUtils.bytesToLong(dataI);
                    index += 9;
                    break;
                case 5:
                    dataI = new byte[8];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    eventTime = ByteUtils.bytesToLong(dataI);
                    index += 9;
                    break;
                case 6:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    deviceId = ByteUtils.bytesToInt(dataI);
                    index += 5;
                    break;
                case 7:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    source = ByteUtils.bytesToInt(dataI);
                    index += 5;
                    break;
                case 8:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    buttonState = ByteUtils.bytesToInt(dataI);
                    index += 5;
                    break;
                case 9:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    xPrecision = Float.intBitsToFloat(ByteUtils.bytesToInt(dataI));
                    index += 5;
                    break;
                case 10:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    yPrecision = Float.intBitsToFloat(ByteUtils.bytesToInt(dataI));
                    index += 5;
                    break;
                case 11:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    edgeFlags = ByteUtils.bytesToInt(dataI);
                    index += 5;
                    break;
                // Record 15 is variable length: 3 bytes of code and length, then len bytes of
                // text.
                case 15:
                {
                    dataS = new byte[2];
                    System.arraycopy(data, index+1, dataS, 0, dataS.length);
                    int len = ByteUtils.bytesToShort(dataS);
                    byte[] text;
                    index += 3;
                    // Guards against a length that ByteUtils.bytesToShort returns as negative, so
                    // no negative array size is used below.
                    if(len<0)
                    {
                        AirkanLog.logError(tag, "invalid data length error during parsing extra");
                        return -1;
                    }

                    // The declared text must fit in the bytes that remain; index already points
                    // past the 3-byte prefix.
                    if(index+len>data.length)
                    {
                        AirkanLog.logError(tag, "data length error during parsing extra");
                        return -1;
                    }

                    text = new byte[len];
                    System.arraycopy(data, index, text, 0, len);
                    extra = new String(text);
                    index += len;
                }
                    break;
                // Allocates fresh pointer arrays, so a later record 16 discards every per-pointer
                // value read before it.
                case 16:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    pointerCount = ByteUtils.bytesToInt(dataI);
                    index += 5;
                    // Rejects a count below 1 or larger than the number of bytes left; for
                    // example, a count of 2 with 100 bytes left passes.
                    if (pointerCount < 1 || pointerCount > data.length - index) {
                        AirkanLog.logError(tag, "invalid pointer count during parsing");
                        return -1;
                    }
                    pointerProperties = new MotionEvent.PointerProperties[pointerCount];
                    for (int i = 0; i < pointerProperties.length; i++) {
                        pointerProperties[i] = new MotionEvent.PointerProperties();
                    }
                    pointerCoords = new MotionEvent.PointerCoords[pointerCount];
                    for (int i = 0; i < pointerCoords.length; i++) {
                        pointerCoords[i] = new MotionEvent.PointerCoords();
                    }
                    break;
                // Chooses which pointer the following records 18–28 write to, so each pointer's
                // records must come after its index record.
                case 17:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    pointerIndex = ByteUtils.bytesToInt(dataI);
                    index += 5;
                    break;
                case 18:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    pci = ByteUtils.bytesToInt(dataI);
                    index += 5;
                    // Records 18–28 that arrive before record 16, or after an out-of-range index,
                    // still advance index but are dropped.
                    if (hasPointer()) {
                        pointerProperties[pointerIndex].id = pci;
                    }
                    break;
                case 19:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    pci = ByteUtils.bytesToInt(dataI);
                    index += 5;
                    if (hasPointer()) {
                        pointerProperties[pointerIndex].toolType = pci;
                    }
                    break;
                case 20:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    float pcf = Float.intBitsToFloat(ByteUtils.bytesToInt(dataI));
                    index += 5;
                    if (hasPointer()) {
                        pointerCoords[pointerIndex].orientation = pcf;
                    }
                    break;
                case 21:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    pcf = Float.intBitsToFloat(ByteUtils.bytesToInt(dataI));
                    index += 5;
                    if (hasPointer()) {
                        pointerCoords[pointerIndex].pressure = pcf;
                    }
                    break;
                case 22:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    pcf = Float.intBitsToFloat(ByteUtils.bytesToInt(dataI));
                    index += 5;
                    if (hasPointer()) {
                        pointerCoords[pointerIndex].size = pcf;
                    }
                    break;
                case 23:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    pcf = Float.intBitsToFloat(ByteUtils.bytesToInt(dataI));
                    index += 5;
                    if (hasPointer()) {
                        pointerCoords[pointerIndex].toolMajor = pcf;
                    }
                    break;
                case 24:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    pcf = Float.intBitsToFloat(ByteUtils.bytesToInt(dataI));
                    index += 5;
                    if (hasPointer()) {
                        pointerCoords[pointerIndex].toolMinor = pcf;
                    }
                    break;
                case 25:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    pcf = Float.intBitsToFloat(ByteUtils.bytesToInt(dataI));
                    index += 5;
                    if (hasPointer()) {
                        pointerCoords[pointerIndex].touchMajor = pcf;
                    }
                    break;
                case 26:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    pcf = Float.intBitsToFloat(ByteUtils.bytesToInt(dataI));
                    index += 5;
                    if (hasPointer()) {
                        pointerCoords[pointerIndex].touchMinor = pcf;
                    }
                    break;
                case 27:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    pcf = Float.intBitsToFloat(ByteUtils.bytesToInt(dataI));
                    index += 5;
                    if (hasPointer()) {
                        pointerCoords[pointerIndex].x = pcf;
                    }
                    break;
                case 28:
                    dataI = new byte[4];
                    System.arraycopy(data, index + 1, dataI, 0, dataI.length);
                    pcf = Float.intBitsToFloat(ByteUtils.bytesToInt(dataI));
                    index += 5;
                    if (hasPointer()) {
                        pointerCoords[pointerIndex].y = pcf;
                    }
                    break;
                // Any unknown code stops the parse, because its length cannot be known.
                default:
                    AirkanLog.logError(tag, "subcode error");
                    return -1;
            }
        }

        // At least one record 16 is required; without it, MotionEvent.obtain would get null
        // arrays.
        if (pointerProperties == null || pointerCoords == null) {
            AirkanLog.logError(tag, "pointer count missing during parsing");
            return -1;
        }

        // The new event's down time and event time are both the current uptime, not the decoded
        // downTime and eventTime.
        event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                pointerCount, pointerProperties, pointerCoords, metaState,
                buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
        return 0;
    }

    /**
     * True only when pointer arrays exist and pointerIndex is a valid slot in both of them.
     */
    private boolean hasPointer() {
        return pointerProperties != null && pointerCoords != null && pointerIndex >= 0
                && pointerIndex < pointerProperties.length && pointerIndex < pointerCoords.length;
    }

    /**
     * Record order is a header, a block for each pointer, then trailing scalars. One pointer gives
     * 28 + 60 + 40 = 128 bytes, and each extra pointer adds 60.
     */
    private byte[] getData() {
        // These scratch objects are refilled for each pointer, so only the copied values go into
        // data.
        MotionEvent.PointerProperties pointerProperties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
        int pointerCount = event.getPointerCount();
        // Codes 4, 5, 2 and 16 (9+9+5+5 = 28 bytes); the pointer count comes before any pointer
        // record, as parse requires.
        data = ByteUtils.concat(packLong((byte) 4, event.getDownTime()),
                packLong((byte) 5, event.getEventTime()),
                packInt((byte) 2, event.getAction()),
                packInt((byte) 16, pointerCount));
        for (int i = 0; i < pointerCount; i++) {
            event.getPointerProperties(i, pointerProperties);

            // Record 17 carries the pointer's position i, so parse sends the records after it to
            // slot i.
            data = ByteUtils.concat(data,
                    packInt((byte) 17, i),
                    packInt((byte) 18, pointerProperties.id),
                    packInt((byte) 19, pointerProperties.toolType));

            event.getPointerCoords(i, pointerCoords);

            data = ByteUtils.concat(data, packFloat((byte) 20, pointerCoords.orientation),
                    packFloat((byte) 21, pointerCoords.pressure),
                    packFloat((byte) 22, pointerCoords.size),
                    packFloat((byte) 23, pointerCoords.toolMajor),
                    packFloat((byte) 24, pointerCoords.toolMinor));

            data = ByteUtils.concat(data, packFloat((byte) 25, pointerCoords.touchMajor),
                    packFloat((byte) 26, pointerCoords.touchMinor),
                    packFloat((byte) 27, pointerCoords.x),
                    packFloat((byte) 28, pointerCoords.y));
        }
        // Eight 5-byte trailing records (codes 1, 8, 9, 10, 6, 11, 7, 3) make 40 bytes; parse
        // accepts them in any order.
        data = ByteUtils.concat(data, packInt((byte) 1, event.getMetaState()),
                packInt((byte) 8, event.getButtonState()),
                packFloat((byte) 9, event.getXPrecision()),
                packFloat((byte) 10, event.getYPrecision()));

        data = ByteUtils.concat(data, packInt((byte) 6, event.getDeviceId()),
                packInt((byte) 11, event.getEdgeFlags()),
                packInt((byte) 7, event.getSource()),
                packInt((byte) 3, event.getFlags()));

        new StringBuilder("make send data success. len:").append(data.length);

        return data;
    }

    /**
     * Only swaps the event; data is not re-encoded.
     */
    private void setEvent(MotionEvent event)
    {
        this.event = event;
    }

    /**
     * Leaves event and data unset; getData is not called.
     */
    public TouchDataPacket()
    {
    }

    /**
     * Produces the same layout as encodeCodeAndText: the code byte followed by the text bytes,
     * with no prefix.
     */
    private TouchDataPacket(byte code, String text)
    {
        byte[] tmp = new byte[1];
        this.code = code;
        this.text = text;
        tmp[0] = this.code;
        if (this.text != null)
            data = ByteUtils.concat(tmp, this.text.getBytes());
        else
            data = tmp.clone();

    }
}
