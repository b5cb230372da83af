/*
 * Wraps two optional sub-messages, an AcknowledgmentMessage under tag 1 and a PingMessage under
 * tag 2, and encodes them as nested length-delimited protobuf fields through ADAPTER. Either
 * child, both or neither may be present, since nothing here makes them exclusive, and build()
 * never throws for an absent field. Size, encoding, decoding and redaction each delegate a present
 * child to that child's own ADAPTER. As a result, a child's required-field check fires while this
 * message is being decoded. Unknown tags are kept and written after both children.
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

public final class ControlMessage extends Message<ControlMessage, ControlMessage.Builder> {
  public static final ProtoAdapter<ControlMessage> ADAPTER = new ProtoAdapter_ControlMessage();

  private static final long serialVersionUID = 0L;

  /**
   * Optional: null means tag 1 is absent and nothing is written for it.
   */
  @WireField(
      tag = 1,
      adapter = "co.ralderia.sensy.infrared.wifi.AcknowledgmentMessage#ADAPTER"
  )
  public final AcknowledgmentMessage acknowledgement;

  @WireField(
      tag = 2,
      adapter = "co.ralderia.sensy.infrared.wifi.PingMessage#ADAPTER"
  )
  public final PingMessage pingMessage;

  public ControlMessage(AcknowledgmentMessage acknowledgement, PingMessage pingMessage) {
    this(acknowledgement, pingMessage, ByteString.EMPTY);
  }

  public ControlMessage(AcknowledgmentMessage acknowledgement, PingMessage pingMessage,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.acknowledgement = acknowledgement;
    this.pingMessage = pingMessage;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.acknowledgement = acknowledgement;
    builder.pingMessage = pingMessage;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ControlMessage)) return false;
    ControlMessage o = (ControlMessage) other;
    // Internal.equals treats two nulls as equal, so two messages that lack the same child still
    // compare equal.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(acknowledgement, o.acknowledgement)
        && Internal.equals(pingMessage, o.pingMessage);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // An absent child contributes 0 to the hash.
      result = result * 37 + (acknowledgement != null ? acknowledgement.hashCode() : 0);
      result = result * 37 + (pingMessage != null ? pingMessage.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (acknowledgement != null) builder.append(", acknowledgement=").append(acknowledgement);
    if (pingMessage != null) builder.append(", pingMessage=").append(pingMessage);
    // With both children null the builder is empty, so replace() clamps its end to length 0 and
    // the result is ControlMessage{}.
    return builder.replace(0, 2, "ControlMessage{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ControlMessage, Builder> {
    public AcknowledgmentMessage acknowledgement;

    public PingMessage pingMessage;

    public Builder() {
    }

    public Builder acknowledgement(AcknowledgmentMessage acknowledgement) {
      this.acknowledgement = acknowledgement;
      return this;
    }

    public Builder pingMessage(PingMessage pingMessage) {
      this.pingMessage = pingMessage;
      return this;
    }

    @Override
    public ControlMessage build() {
      // There is no required-field check, because both children are optional.
      return new ControlMessage(acknowledgement, pingMessage, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_ControlMessage extends ProtoAdapter<ControlMessage> {
    ProtoAdapter_ControlMessage() {
      super(FieldEncoding.LENGTH_DELIMITED, ControlMessage.class);
    }

    @Override
    public int encodedSize(ControlMessage value) {
      // An absent child costs 0 bytes. A present child costs a key byte, the varint length of its
      // body, and the body itself; an acknowledgement with ID 5 has a 2-byte body, so here it
      // costs 1 + 1 + 2 = 4.
      return (value.acknowledgement != null ? AcknowledgmentMessage.ADAPTER.encodedSizeWithTag(1, value.acknowledgement) : 0)
          + (value.pingMessage != null ? PingMessage.ADAPTER.encodedSizeWithTag(2, value.pingMessage) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ControlMessage value) throws IOException {
      // The write order fixes the byte layout: tag 1, then tag 2, then the unknown fields.
      if (value.acknowledgement != null) AcknowledgmentMessage.ADAPTER.encodeWithTag(writer, 1, value.acknowledgement);
      if (value.pingMessage != null) PingMessage.ADAPTER.encodeWithTag(writer, 2, value.pingMessage);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ControlMessage decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each child decode reads its own length-delimited body and throws if that child lacks a
          // required field. A second tag 1 replaces the first rather than merging with it.
          case 1: builder.acknowledgement(AcknowledgmentMessage.ADAPTER.decode(reader)); break;
          case 2: builder.pingMessage(PingMessage.ADAPTER.decode(reader)); break;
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
    public ControlMessage redact(ControlMessage value) {
      Builder builder = value.newBuilder();
      // Redaction recurses into each present child so that its unknown fields are dropped too.
      if (builder.acknowledgement != null) builder.acknowledgement = AcknowledgmentMessage.ADAPTER.redact(builder.acknowledgement);
      if (builder.pingMessage != null) builder.pingMessage = PingMessage.ADAPTER.redact(builder.pingMessage);
      // This message's own unknown fields are cleared after its children are redacted.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
