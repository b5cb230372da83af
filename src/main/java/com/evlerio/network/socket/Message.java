/*
 * Queue entry for sender threads: Exit stops them, Normal carries bytes.
 */
package com.evlerio.network.socket;

public final class Message {
    enum MessageType {
        Unknown,
        Exit,
        Normal
    }

    public MessageType type = MessageType.Unknown;
    public byte[] data = null;
}
