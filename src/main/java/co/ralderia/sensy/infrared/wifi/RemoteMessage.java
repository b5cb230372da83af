/*
 * Defines a message type with no declared fields. Every tag it reads is treated as unknown and
 * kept as raw bytes, and encoding writes those bytes back unchanged. Its encoded size is therefore
 * exactly the length of the preserved bytes, and redaction gives an empty message.
 */
package co.ralderia.sensy.infrared.wifi;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class RemoteMessage
        extends Message<RemoteMessage, RemoteMessage.Builder> {
    public static final ProtoAdapter<RemoteMessage> ADAPTER = new ProtoAdapter_RemoteMessage();

    private static final long serialVersionUID = 0L;

    public RemoteMessage() {
        this(ByteString.EMPTY);
    }

    /**
     * The only state is the unknown-field bytes, which may be empty.
     */
    public RemoteMessage(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RemoteMessage;
    }

    @Override
    public int hashCode() {
        // The hash comes straight from the preserved unknown bytes and is recomputed on each call.
        return unknownFields().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The builder is always empty here, so replace clamps its range to nothing and the result
        // is always "RemoteMessage{}".
        return builder.replace(0, 2, "RemoteMessage{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<RemoteMessage, Builder> {
        public Builder() {
        }

        @Override
        public RemoteMessage build() {
            return new RemoteMessage(super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_RemoteMessage extends ProtoAdapter<RemoteMessage> {
        public ProtoAdapter_RemoteMessage() {
            super(FieldEncoding.LENGTH_DELIMITED, RemoteMessage.class);
        }

        @Override
        public int encodedSize(RemoteMessage value) {
            // An empty message encodes to zero bytes; one holding a single unknown varint field
            // with tag 2 and value 1 is 2 bytes, one key byte and one value byte.
            return value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RemoteMessage value) throws IOException {
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RemoteMessage decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // The switch has only a default branch, so every field, whatever its tag, goes into
            // the unknown-field store.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public RemoteMessage redact(RemoteMessage value) {
            Builder builder = value.newBuilder();
            // Clearing the unknown fields removes all content, so the redacted result always
            // encodes to zero bytes.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
