package com.xiaomi.mitv.social.sdk.proxy.protocol.message;

/**
 * Header of a parsed RPC message: the request id it answers or carries, the sender's timestamp and
 * its version code.
 */
public interface BaseMessage {
    public String name();

    public long timestamp();

    public int count();
}
