/*
 * Assembles a request controller for a class. create builds a SessionHandler that owns a
 * TransmitManager over the transport and hands it to an AbstractController.Builder. It then makes
 * a RequestProxy from the builder's session id and listener, carrying the callback packet and
 * codec. Incoming data flows from the TransmitManager's callback into the proxy's handleResponse.
 * Setters must run before create, which reads the fields at that moment.
 */
package com.xiaomi.mitv.request;

import com.xiaomi.mitv.social.Controller;
import com.xiaomi.mitv.social.Metadata;
import com.xiaomi.mitv.social.Packet;
import com.xiaomi.mitv.rpc.proxy.AbstractController;
import com.xiaomi.mitv.rpc.proxy.RequestProxy;
import com.xiaomi.mitv.udt.ConnectionCallback;
import com.xiaomi.mitv.udt.DataCallback;
import com.xiaomi.mitv.udt.UdtClient;
import com.xiaomi.mitv.udt.transmit.TransmitManager;
import com.xiaomi.mitv.log.Logger;

/**
 * Builds a Controller proxy whose requests travel over a TransmitManager channel. The timeout is
 * given at construction.
 */
public final class RequestBuilder {

    private Metadata codec;
    private ConnectionCallback transport;
    private long timeout;
    private int interval;
    private Packet callback;

    public RequestBuilder(long timeout) {
        this.timeout = timeout;
        // The interval is fixed at 10 * 1000 and passed on to each TransmitManager.
        this.interval = 10 * 1000;
    }

    private RequestBuilder setTransport(ConnectionCallback transport) {
        this.transport = transport;
        return this;
    }

    public final RequestBuilder setCallback(Packet packet) {
        this.callback = packet;
        return this;
    }

    public final RequestBuilder setCodec(Metadata codec) {
        this.codec = codec;
        return this;
    }

    public final <T> Controller<T> create(Class<T> clazz) {
        // Each create call builds its own handler and channel, so controllers share no transport
        // state.
        SessionHandler handler = new SessionHandler(transport, interval);
        AbstractController.Builder builder = new AbstractController.Builder(timeout, handler);
        builder.packet = callback;
        builder.metadata = codec;

        RequestProxy<T> proxy = new RequestProxy<>(builder.sessionId, clazz, builder.listener);
        proxy.service = builder.packet;
        proxy.targetProvider = builder.metadata;
        // Links the handler back to the proxy; onData reads session on every call, so this must
        // happen before data arrives.
        handler.setSession(proxy);

        return proxy;
    }

    private static final class SessionHandler implements AbstractController.ControllerListener {

        private TransmitManager channel;
        AbstractController session;

        public SessionHandler(ConnectionCallback transport, int interval) {
            // initialize channel
            DataCallback callback = new DataCallback() {
                @Override
                public void onData(UdtClient connection, byte[] data, int length) {
                    Logger.debug(" on data receive from remote( %s ) => localApp( %s )", connection.appId, length);
                    // Reads session through the outer instance at callback time, which is why the
                    // callback can be built before setSession runs.
                    SessionHandler.this.session.handleResponse(connection, data);
                }
            };

            this.channel = new TransmitManager(callback, transport, interval);
        }


        @Override
        public boolean send(Object target, byte[] data) {
            Logger.debug("send message to %s", target);
            // Targets that are not a UdtClient return false without touching the channel.
            return target instanceof UdtClient && channel.send((UdtClient) target, data);
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
            this.channel.stop();
        }

        private void setSession(AbstractController session) {
            this.session = session;
        }
    }
}
