package com.xiaomi.mitv.socialtv.common.utils;

/**
 * Big-endian conversions between numbers and bytes of the UDT message framing.
 */
public final class TypeUtil {
    private TypeUtil() {
    }

    public static byte[] int2bytes(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static int bytes2int(byte[] b) {
        return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
    }

    public static byte[] short2bytes(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    public static short bytes2short(byte[] b) {
        return (short) ((b[0] & 0xff) << 8 | (b[1] & 0xff));
    }
}
