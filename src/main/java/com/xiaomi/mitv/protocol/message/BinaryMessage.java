package com.xiaomi.mitv.protocol.message;

import com.xiaomi.mitv.social.sdk.proxy.protocol.message.BaseMessage;

/**
 * A reply from the peer: token() is the text part, data() the binary body and enabled() whether
 * the reply is the last one.
 */
public interface BinaryMessage extends BaseMessage {
    public String token();

    public byte[] data();

    public boolean enabled();
}
