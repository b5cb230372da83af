/*
 * Holds three required values: an unsigned 32-bit type, an unsigned 64-bit data word and an
 * unsigned 32-bit length. These are serialised as protobuf fields 1, 2 and 3 through ADAPTER. New
 * instances come either from Builder.build() or from decode(), which fills a Builder and ends in
 * that same build(), so both reject a message that lacks any of the three. Unrecognised tags
 * survive as unknown fields and are appended after field 3 when encoding, and redact() discards
 * them.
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

public final class Code extends Message<Code, Code.Builder> {
  public static final ProtoAdapter<Code> ADAPTER = new ProtoAdapter_Code();

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_TYPE = 0;

  /**
   * Long.valueOf matches the boxed type of data; like the other defaults here, build() does not
   * apply it.
   */
  public static final Long DEFAULT_DATA = Long.valueOf(0L);

  public static final Integer DEFAULT_LENGTH = 0;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer type;

  /**
   * UINT64 held in a Long, so values above 9223372036854775807 read back negative but keep their
   * 64 bits.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64",
      label = WireField.Label.REQUIRED
  )
  public final Long data;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer length;

  public Code(Integer type, Long data, Integer length) {
    this(type, data, length, ByteString.EMPTY);
  }

  public Code(Integer type, Long data, Integer length, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.type = type;
    this.data = data;
    this.length = length;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.type = type;
    builder.data = data;
    builder.length = length;
    // Carrying the unknown fields over lets a rebuilt copy re-encode them.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Code)) return false;
    Code o = (Code) other;
    // Compares fields with equals() directly, relying on build() to have rejected any null.
    return Internal.equals(unknownFields(), o.unknownFields())
        && type.equals(o.type)
        && data.equals(o.data)
        && length.equals(o.length);
  }

  @Override
  public int hashCode() {
    // Cached in Message's inherited hashCode field, where 0 means uncomputed; each field folds in
    // as result * 37 + its hash, in declaration order.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + type.hashCode();
      result = result * 37 + data.hashCode();
      result = result * 37 + length.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", type=").append(type);
    builder.append(", data=").append(data);
    builder.append(", length=").append(length);
    // Swapping the leading ", " for the prefix yields e.g. Code{type=1, data=0, length=32}.
    return builder.replace(0, 2, "Code{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Code, Builder> {
    public Integer type;

    public Long data;

    public Integer length;

    public Builder() {
    }

    public Builder type(Integer type) {
      this.type = type;
      return this;
    }

    public Builder data(Long data) {
      this.data = data;
      return this;
    }

    public Builder length(Integer length) {
      this.length = length;
      return this;
    }

    @Override
    public Code build() {
      if (type == null
          || data == null
          || length == null) {
        throw Internal.missingRequiredFields(type, "type",
            data, "data",
            length, "length");
      }
      return new Code(type, data, length, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Code extends ProtoAdapter<Code> {
    ProtoAdapter_Code() {
      super(FieldEncoding.LENGTH_DELIMITED, Code.class);
    }

    @Override
    public int encodedSize(Code value) {
      // Must equal the bytes encode() writes, because parents use it as a length prefix. For type
      // 1, data 0 and length 32, each field is one key byte plus one varint byte, giving 6 plus
      // any unknown bytes; a large data value can take up to 10 varint bytes.
      return ProtoAdapter.UINT32.encodedSizeWithTag(1, value.type)
          + ProtoAdapter.UINT64.encodedSizeWithTag(2, value.data)
          + ProtoAdapter.UINT32.encodedSizeWithTag(3, value.length)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Code value) throws IOException {
      ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.type);
      ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.data);
      ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.length);
      // Unknown fields are written last, whatever their original position.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Code decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Fields may arrive in any order, and a repeated tag overwrites the earlier value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.type(ProtoAdapter.UINT32.decode(reader)); break;
          case 2: builder.data(ProtoAdapter.UINT64.decode(reader)); break;
          case 3: builder.length(ProtoAdapter.UINT32.decode(reader)); break;
          default: {
            // An unknown tag is read as a raw value of its own wire encoding and kept for
            // re-encoding.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws, naming each of type, data and length that never arrived.
      return builder.build();
    }

    @Override
    public Code redact(Code value) {
      Builder builder = value.newBuilder();
      // Nothing is marked redacted, so only the unknown fields are removed.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
