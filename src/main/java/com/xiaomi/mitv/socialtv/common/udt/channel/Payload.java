/*
 * Wraps the raw bytes of a message body; CHUNK_SIZE, 512 × 1024 = 524288 bytes, is the slice size
 * UdtMessage.split cuts large bodies into.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel;

public final class Payload {
    public static final long CHUNK_SIZE = 512 * 1024;

    byte[] bytes;

    public Payload(byte[] bytes) {
        this.bytes = bytes;
    }

    public static Payload empty() {
        return new Payload(new byte[0]);
    }

    // 获取bytes array
    private byte[] getBytes() {
        return this.bytes;
    }
}
