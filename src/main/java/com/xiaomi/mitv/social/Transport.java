/*
 * Declares requests that return a ResponseFuture, subscription of a ResultCallback, and sending a
 * packet with a callback; the subscribe and send methods also have forms that take flags, and
 * request has one that takes an info object.
 */
package com.xiaomi.mitv.social;

public interface Transport {
    public ResponseFuture request();

    public ResponseFuture requestWith(Object info);

    public void subscribe(ResultCallback callback);

    public void subscribeWithFlags(ResultCallback callback, int flags);

    public void send(Object packet, ResultCallback callback);

    public void sendWithFlags(Object packet, ResultCallback callback, int flags);
}
