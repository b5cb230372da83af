/*
 * A protocol-buffer message with two required fields, a message ID and a URL string, along with
 * its Builder and binary adapter. The Builder throws unless both fields are set, and decode goes
 * through the Builder, so bytes missing either tag fail to decode. encode writes tag 1, then tag
 * 2, then any unknown fields kept from decoding, and encodedSize adds up the same parts. Built
 * instances are immutable, and newBuilder copies their values back into a Builder for changes.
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

public final class StatusTransaction extends Message<StatusTransaction, StatusTransaction.Builder> {
  public static final ProtoAdapter<StatusTransaction> ADAPTER = new ProtoAdapter_StatusTransaction();

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_MESSAGEID = 0;

  public static final String DEFAULT_URL = "";

  /**
   * UINT32 is held in a signed Integer, so wire values above 2147483647 come back negative;
   * 4294967295 reads as -1.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer messageID;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String url;

  public StatusTransaction(Integer messageID, String url) {
    this(messageID, url, ByteString.EMPTY);
  }

  public StatusTransaction(Integer messageID, String url, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.messageID = messageID;
    this.url = url;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.messageID = messageID;
    builder.url = url;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof StatusTransaction)) return false;
    StatusTransaction o = (StatusTransaction) other;
    // Both fields are dereferenced directly, which relies on build() having rejected nulls.
    return unknownFields().equals(o.unknownFields())
        && messageID.equals(o.messageID)
        && url.equals(o.url);
  }

  @Override
  public int hashCode() {
    // The result is cached in Message's hashCode field, where 0 means not computed, so a true hash
    // of 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + messageID.hashCode();
      result = result * 37 + url.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // The leading ", " is replaced with the class name below, for example
    // "StatusTransaction{messageID=3, url=...}".
    builder.append(", messageID=").append(messageID);
    builder.append(", url=").append(url);
    return builder.replace(0, 2, "StatusTransaction{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<StatusTransaction, Builder> {
    public Integer messageID;

    public String url;

    public Builder() {
    }

    public Builder messageID(Integer messageID) {
      this.messageID = messageID;
      return this;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    @Override
    public StatusTransaction build() {
      if (messageID == null
          || url == null) {
        // The exception lists whichever of the two fields is still null.
        throw Internal.missingRequiredFields(messageID, "messageID",
            url, "url");
      }
      return new StatusTransaction(messageID, url, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_StatusTransaction extends ProtoAdapter<StatusTransaction> {
    ProtoAdapter_StatusTransaction() {
      super(FieldEncoding.LENGTH_DELIMITED, StatusTransaction.class);
    }

    @Override
    public int encodedSize(StatusTransaction value) {
      // This total has to match what encode writes, because the enclosing writer uses it as the
      // length prefix.
      return ProtoAdapter.UINT32.encodedSizeWithTag(1, value.messageID)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.url)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, StatusTransaction value) throws IOException {
      ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.messageID);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.url);
      // Unknown fields kept from decode are appended so that a round trip preserves them.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public StatusTransaction decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // The loop ends when nextTag returns -1, at the end of this message's bytes.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.messageID(ProtoAdapter.UINT32.decode(reader)); break;
          // A repeated tag 2 simply overwrites, so the last URL read wins.
          case 2: builder.url(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Unrecognised tags are decoded raw according to their wire encoding and kept as
            // unknown fields.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // build() throws here if tag 1 or tag 2 never appeared.
      return builder.build();
    }

    @Override
    public StatusTransaction redact(StatusTransaction value) {
      // Only the unknown fields are removed; neither known field is redacted.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
