/*
 * Wraps four optional nested messages, under tags 1 to 4, in one envelope and converts it to and
 * from protobuf bytes through the Wire runtime. Nothing here requires exactly one of the four to
 * be set. A field that is not set is null and adds nothing to size, encoding, hash or string form.
 * Decoding reads each nested value with that type's own ADAPTER into a Builder and builds at the
 * end. Encoding and redaction go field by field through those same adapters. Unknown tags are kept
 * as raw bytes and written after the known fields.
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

public final class RemoteControlMessage
        extends Message<RemoteControlMessage, RemoteControlMessage.Builder> {
    public static final ProtoAdapter<RemoteControlMessage> ADAPTER = new ProtoAdapter_RemoteControlMessage();

    private static final long serialVersionUID = 0L;

    /**
     * Tag 1, a length-delimited nested message handled by ControlMessage.ADAPTER; null when the
     * encoded input did not contain it.
     */
    @WireField(
            tag = 1,
            adapter = "co.ralderia.sensy.infrared.wifi.ControlMessage#ADAPTER"
    )
    public final ControlMessage controlMessage;

    /**
     * Tag 2, handled by RemoteTransaction.ADAPTER; null when not present.
     */
    @WireField(
            tag = 2,
            adapter = "co.ralderia.sensy.infrared.wifi.RemoteTransaction#ADAPTER"
    )
    public final RemoteTransaction remoteTransaction;

    /**
     * Tag 3, handled by URLTransaction.ADAPTER; null when not present.
     */
    @WireField(
            tag = 3,
            adapter = "co.ralderia.sensy.infrared.wifi.URLTransaction#ADAPTER"
    )
    public final URLTransaction urlTransaction;

    /**
     * Tag 4, handled by StatusTransaction.ADAPTER; null when not present.
     */
    @WireField(
            tag = 4,
            adapter = "co.ralderia.sensy.infrared.wifi.StatusTransaction#ADAPTER"
    )
    public final StatusTransaction statusTransaction;

    public RemoteControlMessage(ControlMessage controlMessage, RemoteTransaction remoteTransaction, URLTransaction urlTransaction, StatusTransaction statusTransaction) {
        this(controlMessage, remoteTransaction, urlTransaction, statusTransaction, ByteString.EMPTY);
    }

    public RemoteControlMessage(ControlMessage controlMessage, RemoteTransaction remoteTransaction, URLTransaction urlTransaction, StatusTransaction statusTransaction, ByteString unknownFields) {
        // The adapter passed up here is the one the inherited encoding methods use for this
        // message.
        super(ADAPTER, unknownFields);
        this.controlMessage = controlMessage;
        this.remoteTransaction = remoteTransaction;
        this.urlTransaction = urlTransaction;
        this.statusTransaction = statusTransaction;
    }

    @Override
    public Builder newBuilder() {
        // Copies the field references into a fresh Builder, so setting fields on it leaves this
        // message unchanged; the nested messages themselves are shared, not copied.
        Builder builder = new Builder();
        builder.controlMessage = controlMessage;
        builder.remoteTransaction = remoteTransaction;
        builder.urlTransaction = urlTransaction;
        builder.statusTransaction = statusTransaction;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RemoteControlMessage)) return false;
        RemoteControlMessage o = (RemoteControlMessage) other;
        // Internal.equals counts two nulls as equal, so a field that is not set matches only
        // another field that is not set.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(controlMessage, o.controlMessage)
                && Internal.equals(remoteTransaction, o.remoteTransaction)
                && Internal.equals(urlTransaction, o.urlTransaction)
                && Internal.equals(statusTransaction, o.statusTransaction);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // A null field adds 0 before the next multiply: with only statusTransaction set, the
            // result is u*37^4 + s, that is u*1874161 + s, in wrapping int arithmetic.
            result = result * 37 + (controlMessage != null ? controlMessage.hashCode() : 0);
            result = result * 37 + (remoteTransaction != null ? remoteTransaction.hashCode() : 0);
            result = result * 37 + (urlTransaction != null ? urlTransaction.hashCode() : 0);
            result = result * 37 + (statusTransaction != null ? statusTransaction.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (controlMessage != null) builder.append(", controlMessage=").append(controlMessage);
        if (remoteTransaction != null) builder.append(", remoteTransaction=").append(remoteTransaction);
        if (urlTransaction != null) builder.append(", urlTransaction=").append(urlTransaction);
        if (statusTransaction != null) builder.append(", statusTransaction=").append(statusTransaction);
        // With no field set the builder is empty, and replace clamps its end to the length, so the
        // result is just "RemoteControlMessage{}".
        return builder.replace(0, 2, "RemoteControlMessage{").append('}').toString();
    }

    /**
     * Mutable staging object used by callers and by decode; build does no validation, so any mix
     * of set and null fields is accepted.
     */
    public static final class Builder extends Message.Builder<RemoteControlMessage, Builder> {
        public ControlMessage controlMessage;

        public RemoteTransaction remoteTransaction;

        public URLTransaction urlTransaction;

        public StatusTransaction statusTransaction;

        public Builder() {
        }

        public Builder controlMessage(ControlMessage controlMessage) {
            this.controlMessage = controlMessage;
            return this;
        }

        public Builder remoteTransaction(RemoteTransaction remoteTransaction) {
            this.remoteTransaction = remoteTransaction;
            return this;
        }

        public Builder urlTransaction(URLTransaction urlTransaction) {
            this.urlTransaction = urlTransaction;
            return this;
        }

        public Builder statusTransaction(StatusTransaction statusTransaction) {
            this.statusTransaction = statusTransaction;
            return this;
        }

        @Override
        public RemoteControlMessage build() {
            // Unknown fields gathered on the builder are frozen into bytes here and travel with
            // the new message.
            return new RemoteControlMessage(controlMessage, remoteTransaction, urlTransaction, statusTransaction, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_RemoteControlMessage extends ProtoAdapter<RemoteControlMessage> {
        public ProtoAdapter_RemoteControlMessage() {
            super(FieldEncoding.LENGTH_DELIMITED, RemoteControlMessage.class);
        }

        @Override
        public int encodedSize(RemoteControlMessage value) {
            // Each field that is set costs its key, a length prefix and the nested message's own
            // encoded size, all computed by encodedSizeWithTag.
            return (value.controlMessage != null ? ControlMessage.ADAPTER.encodedSizeWithTag(1, value.controlMessage) : 0)
                    + (value.remoteTransaction != null ? RemoteTransaction.ADAPTER.encodedSizeWithTag(2, value.remoteTransaction) : 0)
                    + (value.urlTransaction != null ? URLTransaction.ADAPTER.encodedSizeWithTag(3, value.urlTransaction) : 0)
                    + (value.statusTransaction != null ? StatusTransaction.ADAPTER.encodedSizeWithTag(4, value.statusTransaction) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RemoteControlMessage value) throws IOException {
            // Writes the fields in tag order and then the preserved unknown bytes, matching the
            // total that encodedSize computes.
            if (value.controlMessage != null) ControlMessage.ADAPTER.encodeWithTag(writer, 1, value.controlMessage);
            if (value.remoteTransaction != null) RemoteTransaction.ADAPTER.encodeWithTag(writer, 2, value.remoteTransaction);
            if (value.urlTransaction != null) URLTransaction.ADAPTER.encodeWithTag(writer, 3, value.urlTransaction);
            if (value.statusTransaction != null) StatusTransaction.ADAPTER.encodeWithTag(writer, 4, value.statusTransaction);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RemoteControlMessage decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // If a tag repeats in the input, the later value replaces the earlier one, because
            // each case calls the setter rather than merging into what is already there.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.controlMessage(ControlMessage.ADAPTER.decode(reader)); break;
                    case 2: builder.remoteTransaction(RemoteTransaction.ADAPTER.decode(reader)); break;
                    case 3: builder.urlTransaction(URLTransaction.ADAPTER.decode(reader)); break;
                    case 4: builder.statusTransaction(StatusTransaction.ADAPTER.decode(reader)); break;
                    // Any other tag is decoded raw with its wire encoding and stored, so
                    // re-encoding emits it unchanged.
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
        public RemoteControlMessage redact(RemoteControlMessage value) {
            Builder builder = value.newBuilder();
            // Redaction recurses into each nested message that is set, through that type's
            // adapter, then drops the unknown fields at this level.
            if (builder.controlMessage != null) builder.controlMessage = ControlMessage.ADAPTER.redact(builder.controlMessage);
            if (builder.remoteTransaction != null) builder.remoteTransaction = RemoteTransaction.ADAPTER.redact(builder.remoteTransaction);
            if (builder.urlTransaction != null) builder.urlTransaction = URLTransaction.ADAPTER.redact(builder.urlTransaction);
            if (builder.statusTransaction != null) builder.statusTransaction = StatusTransaction.ADAPTER.redact(builder.statusTransaction);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
