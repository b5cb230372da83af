package com.evlerio.airkan.protocol;

/**
 * Base of the airkan and remote-control packets: the bytes a packet was built into or parsed from.
 */
public class DataPacket {
    public byte[] data = null;
}
