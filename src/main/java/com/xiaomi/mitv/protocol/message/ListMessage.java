package com.xiaomi.mitv.protocol.message;

import com.xiaomi.mitv.social.sdk.proxy.protocol.message.BaseMessage;

/**
 * A method call from the peer: text() is the method name and items() its arguments.
 */
public interface ListMessage extends BaseMessage {
    public String text();

    public Object[] items();
}
