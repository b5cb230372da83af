/*
 * Wraps the raw bytes of a UdtMessage data region. getBytes substitutes an empty array when the
 * block was built with null.
 */
package com.xiaomi.mitv.social.core.protocol;

public final class DataBlock {
    private byte[] dataBytes;

    public DataBlock(byte[] bytes) {
        this.dataBytes = bytes;
    }

    public static DataBlock empty() {
        return new DataBlock(new byte[0]);
    }

    public final byte[] getBytes() {
        return this.dataBytes != null ? this.dataBytes : new byte[0];
    }
}
