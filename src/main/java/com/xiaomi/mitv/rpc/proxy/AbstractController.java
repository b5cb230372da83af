/*
 * Declares a controller that takes raw responses and yields a typed result, a listener it uses to
 * start, send and stop, and a builder holding a session id, listener, packet and metadata. build
 * makes a RequestProxy from the session id, expected class and listener, then copies the packet
 * into its service field and the metadata into its targetProvider field.
 */
package com.xiaomi.mitv.rpc.proxy;

import com.xiaomi.mitv.social.Controller;
import com.xiaomi.mitv.social.Metadata;
import com.xiaomi.mitv.social.Packet;

public abstract class AbstractController<T> implements Controller<T> {
    public abstract void handleResponse(Object response, byte[] data);

    @Override
    public abstract T getResult();


    public interface ControllerListener {
        public abstract void start();

        public abstract boolean send(Object packet, byte[] data);

        public abstract void stop();

    }

    public static final class Builder {
        public Packet packet;
        public Metadata metadata;
        public long sessionId;
        public ControllerListener listener;

        public Builder(long sessionId, ControllerListener listener) {
            this.sessionId = sessionId;
            this.listener = listener;
        }

        private Builder setPacket(Packet packet) {
            this.packet = packet;
            return this;
        }

        private Builder setMetadata(Metadata metadata) {
            this.metadata = metadata;
            return this;
        }

        /**
         * Packet and metadata stay null unless setPacket and setMetadata ran before this call.
         */
        private <T> AbstractController<T> build(Class<T> expectClass) {
            RequestProxy rp = new RequestProxy<>(this.sessionId, expectClass, this.listener);
            rp.service = this.packet;
            rp.targetProvider = this.metadata;
            return rp;
        }
    }
}
