/*
 * A protocol-buffer message holding a message ID, an ordered list of RemoteSequence entries and a
 * target device type, together with its Builder and binary adapter. Instances come from the
 * Builder, which refuses to build without the ID and device type, or from decode, which reads
 * tagged fields into a Builder and then builds it. encode and encodedSize handle tags 1, 2 and 3
 * in that order and then append any unknown fields kept from decoding. Built instances are
 * immutable, and newBuilder copies their state back into a mutable Builder for edits.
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

public final class RemoteTransaction extends Message<RemoteTransaction, RemoteTransaction.Builder> {
  /**
   * The constructor hands this adapter to Message, so every instance is encoded, sized and
   * redacted through it.
   */
  public static final ProtoAdapter<RemoteTransaction> ADAPTER = new ProtoAdapter_RemoteTransaction();

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_MESSAGEID = 0;

  public static final TargetDeviceType DEFAULT_TARGETDEVICE = TargetDeviceType.UNKNOWN;

  /**
   * UINT32 is held in a signed Integer, so a wire value of 4294967295 reads back as -1.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer messageID;

  /**
   * Each element is written as its own tag-2 entry, and an empty list writes nothing at all.
   */
  @WireField(
      tag = 2,
      adapter = "co.ralderia.sensy.infrared.wifi.RemoteSequence#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<RemoteSequence> messages;

  @WireField(
      tag = 3,
      adapter = "co.ralderia.sensy.infrared.wifi.TargetDeviceType#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final TargetDeviceType targetDevice;

  public RemoteTransaction(Integer messageID, List<RemoteSequence> messages,
      TargetDeviceType targetDevice) {
    this(messageID, messages, targetDevice, ByteString.EMPTY);
  }

  public RemoteTransaction(Integer messageID, List<RemoteSequence> messages,
      TargetDeviceType targetDevice, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.messageID = messageID;
    // Holding an immutable copy means later changes to the caller's list do not alter this
    // message.
    this.messages = Internal.immutableCopyOf("messages", messages);
    this.targetDevice = targetDevice;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.messageID = messageID;
    // The builder gets a mutable copy, so editing its list leaves this message unchanged.
    builder.messages = Internal.copyOf("messages", messages);
    builder.targetDevice = targetDevice;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RemoteTransaction)) return false;
    RemoteTransaction o = (RemoteTransaction) other;
    // messageID and targetDevice are dereferenced directly, which relies on them being non-null;
    // build() enforces that.
    return unknownFields().equals(o.unknownFields())
        && messageID.equals(o.messageID)
        && messages.equals(o.messages)
        && targetDevice.equals(o.targetDevice);
  }

  @Override
  public int hashCode() {
    // hashCode is a cache field from Message in which 0 means not yet computed, so a hash that
    // really comes out as 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + messageID.hashCode();
      result = result * 37 + messages.hashCode();
      result = result * 37 + targetDevice.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Every part starts with ", ", and the replace turns that leading ", " into the class name,
    // giving for example "RemoteTransaction{messageID=5, targetDevice=TV}".
    builder.append(", messageID=").append(messageID);
    if (!messages.isEmpty()) builder.append(", messages=").append(messages);
    builder.append(", targetDevice=").append(targetDevice);
    return builder.replace(0, 2, "RemoteTransaction{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<RemoteTransaction, Builder> {
    public Integer messageID;

    public List<RemoteSequence> messages;

    public TargetDeviceType targetDevice;

    public Builder() {
      // The list starts empty and mutable so that decode can append tag-2 elements one at a time.
      messages = Internal.newMutableList();
    }

    public Builder messageID(Integer messageID) {
      this.messageID = messageID;
      return this;
    }

    public Builder messages(List<RemoteSequence> messages) {
      // The list is stored by reference, so caller edits made before build() are still seen; the
      // constructor copies it at build time.
      Internal.checkElementsNotNull(messages);
      this.messages = messages;
      return this;
    }

    public Builder targetDevice(TargetDeviceType targetDevice) {
      this.targetDevice = targetDevice;
      return this;
    }

    @Override
    public RemoteTransaction build() {
      if (messageID == null
          || targetDevice == null) {
        // The exception names each required field that is still null.
        throw Internal.missingRequiredFields(messageID, "messageID",
            targetDevice, "targetDevice");
      }
      return new RemoteTransaction(messageID, messages, targetDevice, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RemoteTransaction extends ProtoAdapter<RemoteTransaction> {
    ProtoAdapter_RemoteTransaction() {
      super(FieldEncoding.LENGTH_DELIMITED, RemoteTransaction.class);
    }

    @Override
    public int encodedSize(RemoteTransaction value) {
      // This sum must match exactly what encode writes, because the size of a nested
      // length-delimited message is written ahead of its bytes.
      return ProtoAdapter.UINT32.encodedSizeWithTag(1, value.messageID)
          + RemoteSequence.ADAPTER.asRepeated().encodedSizeWithTag(2, value.messages)
          + TargetDeviceType.ADAPTER.encodedSizeWithTag(3, value.targetDevice)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RemoteTransaction value) throws IOException {
      ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.messageID);
      RemoteSequence.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.messages);
      TargetDeviceType.ADAPTER.encodeWithTag(writer, 3, value.targetDevice);
      // Writing back the unknown fields kept from decode lets fields this type does not know
      // survive a decode-then-encode round trip.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RemoteTransaction decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 once the bytes between beginMessage and endMessage are used up.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.messageID(ProtoAdapter.UINT32.decode(reader)); break;
          case 2: builder.messages.add(RemoteSequence.ADAPTER.decode(reader)); break;
          case 3: {
            try {
              builder.targetDevice(TargetDeviceType.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // Unrecognised tags are read raw according to their wire encoding and kept, so encode
            // can write them back.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Because build() checks the required fields, input that lacks tag 1 or tag 3 makes decoding
      // fail with an exception.
      return builder.build();
    }

    @Override
    public RemoteTransaction redact(RemoteTransaction value) {
      Builder builder = value.newBuilder();
      // Each nested sequence is redacted by its own adapter and the unknown fields are dropped;
      // messageID and targetDevice are kept as they are.
      Internal.redactElements(builder.messages, RemoteSequence.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
