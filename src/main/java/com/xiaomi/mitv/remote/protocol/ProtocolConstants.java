package com.xiaomi.mitv.remote.protocol;

import java.util.UUID;

public final class ProtocolConstants {
    public static final int PROTOCOL_VERSION = 1;
    public static final int BUILD_DATE = 20150915;
    public static final UUID SERVICE_UUID = UUID.fromString("8ce255c0-200a-11e0-ac64-0905200c1a6a");
    /**
     * Sent in header bytes 0-1 of every packet, and receive() keeps only packets carrying this id.
     */
    public static final int CLIENT_ID = 1;
}
