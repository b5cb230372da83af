/*
 * A protocol-buffer message with the same layout as StatusTransaction, a required message ID and a
 * required URL string, under its own type, with its Builder and binary adapter. Both decode and
 * direct building go through Builder.build(), which throws if either field is null. encode writes
 * tag 1, then tag 2, then unknown fields kept from decoding, and encodedSize must add up those
 * same parts. Instances are immutable, and newBuilder copies their values into a Builder for
 * edits.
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

public final class URLTransaction extends Message<URLTransaction, URLTransaction.Builder> {
  public static final ProtoAdapter<URLTransaction> ADAPTER = new ProtoAdapter_URLTransaction();

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_MESSAGEID = 0;

  public static final String DEFAULT_URL = "";

  /**
   * A UINT32 stored in a signed Integer: the wire value 4294967295 appears as -1.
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

  public URLTransaction(Integer messageID, String url) {
    this(messageID, url, ByteString.EMPTY);
  }

  public URLTransaction(Integer messageID, String url, ByteString unknownFields) {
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
    if (!(other instanceof URLTransaction)) return false;
    URLTransaction o = (URLTransaction) other;
    // The two fields are dereferenced without null checks, relying on the guarantee from build().
    return unknownFields().equals(o.unknownFields())
        && messageID.equals(o.messageID)
        && url.equals(o.url);
  }

  @Override
  public int hashCode() {
    // The hash is cached, with 0 meaning not yet computed, so a real hash of 0 is recomputed each
    // time.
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
    // The first ", " is swapped for "URLTransaction{" below, giving for example
    // "URLTransaction{messageID=3, url=...}".
    builder.append(", messageID=").append(messageID);
    builder.append(", url=").append(url);
    return builder.replace(0, 2, "URLTransaction{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<URLTransaction, Builder> {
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
    public URLTransaction build() {
      if (messageID == null
          || url == null) {
        // The thrown exception names each of the two fields that is missing.
        throw Internal.missingRequiredFields(messageID, "messageID",
            url, "url");
      }
      return new URLTransaction(messageID, url, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_URLTransaction extends ProtoAdapter<URLTransaction> {
    ProtoAdapter_URLTransaction() {
      super(FieldEncoding.LENGTH_DELIMITED, URLTransaction.class);
    }

    @Override
    public int encodedSize(URLTransaction value) {
      // The sizes must agree with encode, because a parent message writes this size before the
      // bytes.
      return ProtoAdapter.UINT32.encodedSizeWithTag(1, value.messageID)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.url)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, URLTransaction value) throws IOException {
      ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.messageID);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.url);
      // Unknown fields are written last, so fields this type does not recognise survive a round
      // trip.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public URLTransaction decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reading stops when nextTag returns -1 at the end of this message's span.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.messageID(ProtoAdapter.UINT32.decode(reader)); break;
          // A second tag 2 replaces the first, so the last URL read wins.
          case 2: builder.url(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Unrecognised tags are kept raw, in their own wire encoding, as unknown fields.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Missing tag 1 or tag 2 makes build() throw, so decoding fails.
      return builder.build();
    }

    @Override
    public URLTransaction redact(URLTransaction value) {
      // Redaction clears only the unknown fields; messageID and url are kept.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
