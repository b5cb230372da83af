/*
 * Holds an ordered, repeated list of SequenceEntry messages under tag 1 and converts it to and
 * from protobuf bytes through the Wire runtime. The list is copied at each handoff: the
 * constructor keeps an immutable copy, newBuilder hands out a mutable copy, and build copies the
 * builder's list again. Decoding appends one entry for each tag-1 occurrence, in input order.
 * Encoding writes the entries back in list order, followed by any preserved unknown fields.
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
import java.util.List;

import okio.ByteString;

public final class RemoteSequence
        extends Message<RemoteSequence, RemoteSequence.Builder> {
    public static final ProtoAdapter<RemoteSequence> ADAPTER = new ProtoAdapter_RemoteSequence();

    private static final long serialVersionUID = 0L;

    @WireField(
            tag = 1,
            adapter = "co.ralderia.sensy.infrared.wifi.SequenceEntry#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<SequenceEntry> entries;

    public RemoteSequence(List<SequenceEntry> entries) {
        this(entries, ByteString.EMPTY);
    }

    public RemoteSequence(List<SequenceEntry> entries, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // Copying here cuts the message off from the caller's list, and the copy cannot be
        // modified, so the entries are fixed once the message is constructed.
        this.entries = Internal.immutableCopyOf("entries", entries);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        // A mutable copy lets the builder add or remove entries without touching this message's
        // list.
        builder.entries = Internal.copyOf("entries", entries);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RemoteSequence)) return false;
        RemoteSequence o = (RemoteSequence) other;
        return unknownFields().equals(o.unknownFields())
                && entries.equals(o.entries);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // The list's own hash depends on element order, so the same entries in a different
            // order usually give a different result.
            result = result * 37 + entries.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // An empty list is left out of the string entirely, which gives "RemoteSequence{}".
        if (!entries.isEmpty()) builder.append(", entries=").append(entries);
        return builder.replace(0, 2, "RemoteSequence{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<RemoteSequence, Builder> {
        public List<SequenceEntry> entries;

        public Builder() {
            // Starts with an empty mutable list so decode can append to it directly.
            entries = Internal.newMutableList();
        }

        public Builder entries(List<SequenceEntry> entries) {
            // Rejects a list containing null elements up front; the list is kept by reference, not
            // copied, until build copies it.
            Internal.checkElementsNotNull(entries);
            this.entries = entries;
            return this;
        }

        @Override
        public RemoteSequence build() {
            return new RemoteSequence(entries, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_RemoteSequence extends ProtoAdapter<RemoteSequence> {
        public ProtoAdapter_RemoteSequence() {
            super(FieldEncoding.LENGTH_DELIMITED, RemoteSequence.class);
        }

        @Override
        public int encodedSize(RemoteSequence value) {
            // Each entry is written as its own tag-1 length-delimited record, so the size is the
            // sum over all entries of key, length prefix and entry size; an empty list adds 0.
            return SequenceEntry.ADAPTER.asRepeated().encodedSizeWithTag(1, value.entries)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RemoteSequence value) throws IOException {
            SequenceEntry.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.entries);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RemoteSequence decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    // Each tag-1 occurrence decodes one entry and appends it, so order is kept and
                    // entries need not be next to each other in the input.
                    case 1: builder.entries.add(SequenceEntry.ADAPTER.decode(reader)); break;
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
        public RemoteSequence redact(RemoteSequence value) {
            Builder builder = value.newBuilder();
            // Replaces each entry in the builder's copy with its redacted form, leaving this
            // message's own list as it was.
            Internal.redactElements(builder.entries, SequenceEntry.ADAPTER);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
