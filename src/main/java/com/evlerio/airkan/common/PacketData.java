package com.evlerio.airkan.common;

/**
 * One queued packet of PacketQueue: the result code it was queued with and a copy of its bytes.
 */
public final class PacketData {
    public byte resultCode;
    public byte[] payload;
}
