/*
 * Converts between Java primitives and their big-endian byte arrays, most significant byte first,
 * and joins byte arrays. The protocol classes here use these helpers for fixed-width header and
 * body fields. Each decoder reads from index 0, and only bytesToInt checks the array length.
 */
package com.evlerio.airkan.protocol;

public final class ByteUtils {
    /**
     * Builds the value one byte at a time, and each mask keeps only the bytes already read. For
     * example, {0x12,0x34,0x56,0x78} gives 0x12345678, and a first byte of 0x80 or more gives a
     * negative int.
     */
    public static int bytesToInt(byte[] bytes) {
        // Any length other than 4 yields -1, which is the same value a valid array of four 0xFF
        // bytes decodes to.
        if (bytes.length != 4) {
            return -1;
        }

        int result;
        result = bytes[0] & 0xff;
        result = result << 8 & 0xff00 | (bytes[1] & 0xff);
        result = result << 8 & 0xffff00 | (bytes[2] & 0xff);
        result = result << 8 & 0xffffff00 | (bytes[3] & 0xff);
        return result;
    }

    public static byte[] intToBytes(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) ((n >> 24) & 0xff);
        b[1] = (byte) ((n >> 16) & 0xff);
        b[2] = (byte) ((n >> 8) & 0xff);
        b[3] = (byte)(n & 0xff);
        return b;
    }

    /**
     * Reinterprets the four bytes as raw IEEE 754 float bits; no numeric conversion takes place.
     */
    private static float bytesToFloat(byte[] bytes) {
        return Float.intBitsToFloat(bytesToInt(bytes));
    }

    private static byte[] floatToBytes(float f) {
        return intToBytes(Float.floatToIntBits(f));
    }

    /**
     * Reads bytes 0 to 7 with no length check, so a shorter array throws
     * ArrayIndexOutOfBoundsException and any extra bytes are ignored.
     */
    public static long bytesToLong(byte[] bytes) {
        long result;
        result = bytes[0] & 0xff;
        result = result << 8 & 0xff00 | (bytes[1] & 0xff);
        result = result << 8 & 0xffff00 | (bytes[2] & 0xff);
        result = result << 8 & 0xffffff00L | (bytes[3] & 0xff);
        long result1;
        result1 = result << 8 & 0xffffffff00L | (bytes[4] & 0xff);
        result1 = result1 << 8 & 0xffffffffff00L | (bytes[5] & 0xff);
        result1 = result1 << 8 & 0xffffffffffff00L | (bytes[6] & 0xff);
        result1 = result1 << 8 & 0xffffffffffffff00L | (bytes[7] & 0xff);
        return result1;
    }

    public static byte[] longToBytes(long n) {
        byte[] b = new byte[8];
        b[0] = (byte) ((n >> 56) & 0xff);
        b[1] = (byte) ((n >> 48) & 0xff);
        b[2] = (byte) ((n >> 40) & 0xff);
        b[3] = (byte) ((n >> 32) & 0xff);
        b[4] = (byte) ((n >> 24) & 0xff);
        b[5] = (byte) ((n >> 16) & 0xff);
        b[6] = (byte) ((n >> 8) & 0xff);
        b[7] = (byte) (n & 0xff);
        return b;
    }

    public static short bytesToShort(byte[] bytes) {
        // The sign extension of the first byte is cleared by the 0xff00 mask below, so {0xFF,0xFE}
        // decodes to -2 and {0x01,0x00} to 256.
        short result = bytes[0];
        result = (short) (result << 8 & 0xff00 | ((short) bytes[1] & 0xff));
        return result;
    }

    public static byte[] shortToBytes(short s) {
        byte[] b = new byte[2];
        b[0] = (byte) ((s >> 8) & 0xff);
        b[1] = (byte) (s & 0xff);
        return b;
    }

    /** The arrays joined in order into one new array. */
    public static byte[] concat(byte[]... parts) {
        // With no arguments the result is an empty array, and a null part throws
        // NullPointerException when its length is read.
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }
}
