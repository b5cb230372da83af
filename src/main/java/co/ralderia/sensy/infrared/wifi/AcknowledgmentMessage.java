/*
 * Holds one required unsigned 32-bit message ID and converts it to and from the protobuf wire
 * format through the shared ADAPTER. Instances are immutable, and changes go through newBuilder().
 * Both Builder.build() and decode() end in the same build(), so both reject a missing ID.
 * Unrecognised tags are kept as unknown fields and written back after the ID on encode.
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

public final class AcknowledgmentMessage extends Message<AcknowledgmentMessage, AcknowledgmentMessage.Builder> {
  /**
   * Single adapter instance that the Message base class uses for encoding, and that ControlMessage
   * uses for its tag 1 field.
   */
  public static final ProtoAdapter<AcknowledgmentMessage> ADAPTER = new ProtoAdapter_AcknowledgmentMessage();

  private static final long serialVersionUID = 0L;

  /**
   * Protobuf zero default for the field; build() does not substitute it, so a null ID still fails.
   */
  public static final Integer DEFAULT_MESSAGEID = 0;

  /**
   * Required UINT32 held in a Java Integer, so IDs above 2147483647 appear negative here but keep
   * their 32 bits on the wire.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer messageID;

  public AcknowledgmentMessage(Integer messageID) {
    this(messageID, ByteString.EMPTY);
  }

  public AcknowledgmentMessage(Integer messageID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.messageID = messageID;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.messageID = messageID;
    // Copying unknown fields lets a decoded-then-rebuilt message re-encode them.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AcknowledgmentMessage)) return false;
    AcknowledgmentMessage o = (AcknowledgmentMessage) other;
    // Calls messageID.equals directly, so it assumes a non-null ID, as build() guarantees.
    return Internal.equals(unknownFields(), o.unknownFields())
        && messageID.equals(o.messageID);
  }

  @Override
  public int hashCode() {
    // hashCode is the cache field inherited from Message, and 0 means not yet computed, so a
    // result that is itself 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + messageID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", messageID=").append(messageID);
    // The text begins ", messageID=", and swapping its first two characters for the prefix yields
    // e.g. AcknowledgmentMessage{messageID=5}.
    return builder.replace(0, 2, "AcknowledgmentMessage{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<AcknowledgmentMessage, Builder> {
    public Integer messageID;

    public Builder() {
    }

    public Builder messageID(Integer messageID) {
      this.messageID = messageID;
      return this;
    }

    @Override
    public AcknowledgmentMessage build() {
      if (messageID == null) {
        throw Internal.missingRequiredFields(messageID, "messageID");
      }
      return new AcknowledgmentMessage(messageID, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_AcknowledgmentMessage extends ProtoAdapter<AcknowledgmentMessage> {
    ProtoAdapter_AcknowledgmentMessage() {
      super(FieldEncoding.LENGTH_DELIMITED, AcknowledgmentMessage.class);
    }

    @Override
    public int encodedSize(AcknowledgmentMessage value) {
      // Must match encode() byte for byte, because a parent writes this size as a length prefix;
      // ID 5 costs one key byte plus one varint byte, 2 in total.
      return ProtoAdapter.UINT32.encodedSizeWithTag(1, value.messageID)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, AcknowledgmentMessage value) throws IOException {
      ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.messageID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public AcknowledgmentMessage decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token bounds this message so that nextTag() returns -1 at its end rather than reading
      // on into a parent's bytes.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag 1 overwrites the earlier value, so the last one wins.
          case 1: builder.messageID(ProtoAdapter.UINT32.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws if tag 1 never appeared.
      return builder.build();
    }

    @Override
    public AcknowledgmentMessage redact(AcknowledgmentMessage value) {
      Builder builder = value.newBuilder();
      // No field is marked for redaction, so only the unknown fields are dropped.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
