/*
 * Holds two required unsigned 32-bit values, frequency and duration, and converts them to and from
 * protobuf fields 1 and 2 through ADAPTER. Instances are immutable, and the Builder's build()
 * throws if either value is missing. decode() fills a Builder tag by tag and calls that same
 * build(). Unknown tags are preserved and re-emitted after the known fields.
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

public final class Gap extends Message<Gap, Gap.Builder> {
  public static final ProtoAdapter<Gap> ADAPTER = new ProtoAdapter_Gap();

  private static final long serialVersionUID = 0L;

  /**
   * Zero defaults from the schema; build() does not apply them, so a missing value still throws.
   */
  public static final Integer DEFAULT_FREQUENCY = 0;

  public static final Integer DEFAULT_DURATION = 0;

  /**
   * UINT32 held in an Integer, so values above 2147483647 appear negative in Java but encode with
   * their original bits.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer frequency;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer duration;

  public Gap(Integer frequency, Integer duration) {
    this(frequency, duration, ByteString.EMPTY);
  }

  public Gap(Integer frequency, Integer duration, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.frequency = frequency;
    this.duration = duration;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.frequency = frequency;
    builder.duration = duration;
    // Keeping the unknown fields lets a rebuilt copy re-encode them.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Gap)) return false;
    Gap o = (Gap) other;
    // Calls equals() on both fields directly, relying on build() to have rejected null.
    return Internal.equals(unknownFields(), o.unknownFields())
        && frequency.equals(o.frequency)
        && duration.equals(o.duration);
  }

  @Override
  public int hashCode() {
    // Lazily cached in the inherited hashCode field; a computed 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + frequency.hashCode();
      result = result * 37 + duration.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", frequency=").append(frequency);
    builder.append(", duration=").append(duration);
    // Produces e.g. Gap{frequency=38000, duration=9000}.
    return builder.replace(0, 2, "Gap{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Gap, Builder> {
    public Integer frequency;

    public Integer duration;

    public Builder() {
    }

    public Builder frequency(Integer frequency) {
      this.frequency = frequency;
      return this;
    }

    public Builder duration(Integer duration) {
      this.duration = duration;
      return this;
    }

    @Override
    public Gap build() {
      if (frequency == null
          || duration == null) {
        throw Internal.missingRequiredFields(frequency, "frequency",
            duration, "duration");
      }
      return new Gap(frequency, duration, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Gap extends ProtoAdapter<Gap> {
    ProtoAdapter_Gap() {
      super(FieldEncoding.LENGTH_DELIMITED, Gap.class);
    }

    @Override
    public int encodedSize(Gap value) {
      // Must match encode() exactly, because a parent uses it as the length prefix. Frequency
      // 38000 is a 3-byte varint and duration 9000 a 2-byte varint, each with a 1-byte key, so the
      // size is 4 + 3 = 7 bytes before unknown fields.
      return ProtoAdapter.UINT32.encodedSizeWithTag(1, value.frequency)
          + ProtoAdapter.UINT32.encodedSizeWithTag(2, value.duration)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Gap value) throws IOException {
      ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.frequency);
      ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.duration);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Gap decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Stops when nextTag() returns -1 at the end of this message's bytes; a repeated tag keeps
      // its last value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.frequency(ProtoAdapter.UINT32.decode(reader)); break;
          case 2: builder.duration(ProtoAdapter.UINT32.decode(reader)); break;
          default: {
            // An unknown tag is read in its own wire encoding and kept for re-encoding.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws, naming whichever of frequency and duration never arrived.
      return builder.build();
    }

    @Override
    public Gap redact(Gap value) {
      Builder builder = value.newBuilder();
      // Only the unknown fields are removed, because neither known field is marked for redaction.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
