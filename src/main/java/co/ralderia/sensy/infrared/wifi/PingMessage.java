/*
 * Represents a ping carrying one required unsigned 32-bit message ID under field tag 1, and
 * converts it to and from protobuf bytes through the Wire runtime. A message comes from a
 * constructor, from Builder, or from ADAPTER.decode, which feeds each field into a Builder and
 * then calls build, so input without the ID fails at that point. Fields with any other tag are
 * kept as unknown fields and written back after the ID on encoding, so they survive a decode and
 * re-encode. Equality and the cached hash both cover the ID and those unknown bytes.
 */
package co.ralderia.sensy.infrared.wifi;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class PingMessage
        extends Message<PingMessage, PingMessage.Builder> {
    /**
     * One shared codec for this type; it is handed to the superclass so the inherited encoding
     * methods go through it.
     */
    public static final ProtoAdapter<PingMessage> ADAPTER = new ProtoAdapter_PingMessage();

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_MESSAGEID = 0;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#UINT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer messageID;

    public PingMessage(Integer messageID) {
        // Convenience form for a message that carries no unknown fields.
        this(messageID, ByteString.EMPTY);
    }

    public PingMessage(Integer messageID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.messageID = messageID;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.messageID = messageID;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof PingMessage)) return false;
        PingMessage o = (PingMessage) other;
        return unknownFields().equals(o.unknownFields())
                && messageID.equals(o.messageID);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result, with 0 meaning not yet computed, so a
        // message whose real hash is 0 is recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Mixes the ID in with a multiplier of 37: unknown-field hash h and ID 5 give h*37+5,
            // in int arithmetic that wraps on overflow.
            result = result * 37 + messageID.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", messageID=").append(messageID);
        // Each field is appended with a leading comma and space, and replacing the first two
        // characters turns ", messageID=7" into "PingMessage{messageID=7}".
        return builder.replace(0, 2, "PingMessage{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<PingMessage, Builder> {
        public Integer messageID;

        public Builder() {
        }

        public Builder messageID(Integer messageID) {
            this.messageID = messageID;
            return this;
        }

        @Override
        public PingMessage build() {
            // A required field left unset stops the build with the library's missing-field error,
            // so no message with a null ID comes out of build.
            if (messageID == null) {
                throw Internal.missingRequiredFields(messageID, "messageID");
            }
            return new PingMessage(messageID, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_PingMessage extends ProtoAdapter<PingMessage> {
        public ProtoAdapter_PingMessage() {
            super(FieldEncoding.LENGTH_DELIMITED, PingMessage.class);
        }

        @Override
        public int encodedSize(PingMessage value) {
            // Size is the tagged varint plus any preserved unknown bytes: ID 5 takes one key byte
            // and one value byte, 2 in all, and ID 300 needs a two-byte varint, 3 in all.
            return ProtoAdapter.UINT32.encodedSizeWithTag(1, value.messageID)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PingMessage value) throws IOException {
            ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.messageID);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PingMessage decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 once the bytes scoped by beginMessage are used up, and endMessage
            // then closes that scope.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.messageID(ProtoAdapter.UINT32.decode(reader)); break;
                    default: {
                        // An unrecognised tag is read raw with its wire encoding and stored, so
                        // re-encoding reproduces it.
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
        public PingMessage redact(PingMessage value) {
            Builder builder = value.newBuilder();
            // Redaction here only drops the preserved unknown fields and keeps the ID.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
