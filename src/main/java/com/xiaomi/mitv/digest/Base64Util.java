package com.xiaomi.mitv.digest;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Byte helpers of the social protocol and the HTTP cache: Base64 text of bytes, UTF-8 text of
 * bytes, and ints as four big-endian bytes.
 */
public final class Base64Util {
    private Base64Util() {
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static String bytesToString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    /** The cached text, stored as its UTF-8 bytes. */
    public static String asString(byte[] data) {
        return bytesToString(data);
    }

    public static int bytesToInt(byte[] data) {
        return ByteBuffer.wrap(data).getInt();
    }

    public static byte[] intToBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }
}
