/*
 * A protocol-buffer message pairing an optional Gap with an optional Code, plus its Builder and
 * binary adapter. Either field may be null, and each place that dereferences a field checks for
 * null first. An absent field adds nothing to the encoded size, is skipped when encoding, and is
 * left out of toString. decode fills a Builder tag by tag and builds it, and redact passes each
 * present field through that field's own adapter.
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

public final class SequenceEntry extends Message<SequenceEntry, SequenceEntry.Builder> {
  public static final ProtoAdapter<SequenceEntry> ADAPTER = new ProtoAdapter_SequenceEntry();

  private static final long serialVersionUID = 0L;

  /**
   * A null value means tag 1 is absent on the wire.
   */
  @WireField(
      tag = 1,
      adapter = "co.ralderia.sensy.infrared.wifi.Gap#ADAPTER"
  )
  public final Gap gap;

  @WireField(
      tag = 2,
      adapter = "co.ralderia.sensy.infrared.wifi.Code#ADAPTER"
  )
  public final Code code;

  public SequenceEntry(Gap gap, Code code) {
    this(gap, code, ByteString.EMPTY);
  }

  public SequenceEntry(Gap gap, Code code, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.gap = gap;
    this.code = code;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.gap = gap;
    builder.code = code;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SequenceEntry)) return false;
    SequenceEntry o = (SequenceEntry) other;
    // Internal.equals treats two nulls as equal, so two entries with both fields absent differ
    // only if their unknown fields differ.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(gap, o.gap)
        && Internal.equals(code, o.code);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // A null field adds 0 to the hash, so an absent field and a field whose hash is 0 mix in the
      // same way.
      result = result * 37 + (gap != null ? gap.hashCode() : 0);
      result = result * 37 + (code != null ? code.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (gap != null) builder.append(", gap=").append(gap);
    if (code != null) builder.append(", code=").append(code);
    // When both fields are null the buffer is empty; replace then clamps its end to 0 and the
    // result is "SequenceEntry{}".
    return builder.replace(0, 2, "SequenceEntry{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<SequenceEntry, Builder> {
    public Gap gap;

    public Code code;

    public Builder() {
    }

    public Builder gap(Gap gap) {
      this.gap = gap;
      return this;
    }

    public Builder code(Code code) {
      this.code = code;
      return this;
    }

    @Override
    public SequenceEntry build() {
      // Neither field is required, so build never throws, and an untouched builder yields an entry
      // with both fields null.
      return new SequenceEntry(gap, code, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_SequenceEntry extends ProtoAdapter<SequenceEntry> {
    ProtoAdapter_SequenceEntry() {
      super(FieldEncoding.LENGTH_DELIMITED, SequenceEntry.class);
    }

    @Override
    public int encodedSize(SequenceEntry value) {
      // Null fields add zero bytes here, matching encode, which skips them.
      return (value.gap != null ? Gap.ADAPTER.encodedSizeWithTag(1, value.gap) : 0)
          + (value.code != null ? Code.ADAPTER.encodedSizeWithTag(2, value.code) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, SequenceEntry value) throws IOException {
      if (value.gap != null) Gap.ADAPTER.encodeWithTag(writer, 1, value.gap);
      if (value.code != null) Code.ADAPTER.encodeWithTag(writer, 2, value.code);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public SequenceEntry decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If tag 1 occurs more than once, the last decoded Gap replaces the earlier ones instead
          // of being merged with them.
          case 1: builder.gap(Gap.ADAPTER.decode(reader)); break;
          case 2: builder.code(Code.ADAPTER.decode(reader)); break;
          default: {
            // Unrecognised tags are read raw and kept, so encode can write them back after gap and
            // code.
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
    public SequenceEntry redact(SequenceEntry value) {
      Builder builder = value.newBuilder();
      // Nested messages are redacted by their own adapters; null fields stay null.
      if (builder.gap != null) builder.gap = Gap.ADAPTER.redact(builder.gap);
      if (builder.code != null) builder.code = Code.ADAPTER.redact(builder.code);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
