/*
 * Holds one picture record in protobuf-lite form: an id and position, a title and description,
 * three Anchor values, a Bounds, a Bounds2, a sort order, raw image bytes, a file name and a
 * 64-bit creation value, numbered 1 to 13 on the wire. One int bitmask records which of the
 * thirteen fields have been set. Size calculation, writing, the VISIT merge and stream parsing all
 * read or update that same mask, so a field is written only after a setter, a parse or a merge has
 * set its bit. Callers build instances through Builder, whose setters copy on write and then call
 * the private setters. Bytes are read through parseFrom or parser(), which end up in the
 * MERGE_FROM_STREAM branch of dynamicMethod.
 */
package app.proto;

import app.bounds.Anchor;
import app.bounds.Bounds;
import app.bounds.Bounds2;

/**
 * A picture as the server sends it inside a Catalog.
 */
public final class PicturePayload extends com.google.protobuf.GeneratedMessageLite<PicturePayload, PicturePayload.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  /**
   * Created and made immutable in the static block. It serves as the starting point for every
   * Builder and parser and is the value GET_DEFAULT_INSTANCE returns.
   */
  private static final PicturePayload DEFAULT_INSTANCE;
  /**
   * Created lazily in GET_PARSER under double-checked locking. The field is volatile so other
   * threads see the parser fully constructed once the reference is published.
   */
  private static volatile com.google.protobuf.Parser<PicturePayload> PARSER;
  /**
   * Field number n is tracked by bit 1 << (n - 1). For example, title (field 3) is bit 4 and
   * createdAt (field 13) is bit 4096. While a bit is clear, the matching getter returns the
   * initial value shown below.
   */
  private int presenceBits;
  private int id_ = 0;
  private int position_ = 0;
  private String title_ = "";
  private String description_ = "";
  /**
   * The five message fields stay null until they are set or parsed. Their getters return the
   * type's default instance in that case, so callers never get null.
   */
  private Anchor latitude_;
  private Anchor longitude_;
  private Anchor altitude_;
  private Bounds takenAt_;
  private Bounds2 address_;
  private int sortOrder_ = 0;
  private com.google.protobuf.ByteString imageData_ = com.google.protobuf.ByteString.EMPTY;
  private String fileName_ = "";
  private long createdAt_ = 0L;
  private PicturePayload() {}
  /**
   * Presence is read from the mask, not from the value, so an id explicitly set to 0 still reports
   * true, while an unset id also reads 0.
   */
  public boolean hasId() {
    return (presenceBits & 1) == 1;
  }
  public int getId() {
    return id_;
  }
  /**
   * These setters are private, so they can only be reached through Builder, which copies on write
   * first. Each setter marks the bit and stores the value together.
   */
  private void setId(int value) {
    presenceBits |= 1;
    id_ = value;
  }
  public boolean hasPosition() {
    return (presenceBits & 2) == 2;
  }
  public int getPosition() {
    return position_;
  }
  private void setPosition(int value) {
    presenceBits |= 2;
    position_ = value;
  }
  public boolean hasTitle() {
    return (presenceBits & 4) == 4;
  }
  public String getTitle() {
    return title_;
  }
  private void setTitle(String value) {
    // Null is rejected before the bit is set, so a marked field never holds null and
    // getSerializedSize and writeTo can use the value directly.
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 4;
    title_ = value;
  }
  public boolean hasDescription() {
    return (presenceBits & 8) == 8;
  }
  public String getDescription() {
    return description_;
  }
  private void setDescription(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 8;
    description_ = value;
  }
  public boolean hasLatitude() {
    return (presenceBits & 16) == 16;
  }
  public Anchor getLatitude() {
    // Returns the default Anchor when the field is unset, so hasLatitude is the only way to tell
    // "absent" from "present but empty".
    return latitude_ == null ? Anchor.getDefaultInstance() : latitude_;
  }
  private void setLatitude(Anchor value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 16;
    latitude_ = value;
  }
  public boolean hasLongitude() {
    return (presenceBits & 32) == 32;
  }
  public Anchor getLongitude() {
    return longitude_ == null ? Anchor.getDefaultInstance() : longitude_;
  }
  private void setLongitude(Anchor value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 32;
    longitude_ = value;
  }
  public boolean hasAltitude() {
    return (presenceBits & 64) == 64;
  }
  public Anchor getAltitude() {
    return altitude_ == null ? Anchor.getDefaultInstance() : altitude_;
  }
  private void setAltitude(Anchor value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 64;
    altitude_ = value;
  }
  public boolean hasTakenAt() {
    return (presenceBits & 128) == 128;
  }
  public Bounds getTakenAt() {
    return takenAt_ == null ? Bounds.getDefaultInstance() : takenAt_;
  }
  private void setTakenAt(Bounds value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 128;
    takenAt_ = value;
  }
  public boolean hasAddress() {
    return (presenceBits & 256) == 256;
  }
  public Bounds2 getAddress() {
    return address_ == null ? Bounds2.getDefaultInstance() : address_;
  }
  private void setAddress(Bounds2 value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 256;
    address_ = value;
  }
  public boolean hasSortOrder() {
    return (presenceBits & 512) == 512;
  }
  public int getSortOrder() {
    return sortOrder_;
  }
  private void setSortOrder(int value) {
    presenceBits |= 512;
    sortOrder_ = value;
  }
  public boolean hasImageData() {
    return (presenceBits & 1024) == 1024;
  }
  /**
   * Starts as the empty ByteString rather than null, so an unset image reads as zero bytes.
   */
  public com.google.protobuf.ByteString getImageData() {
    return imageData_;
  }
  private void setImageData(com.google.protobuf.ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 1024;
    imageData_ = value;
  }
  public boolean hasFileName() {
    return (presenceBits & 2048) == 2048;
  }
  public String getFileName() {
    return fileName_;
  }
  private void setFileName(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 2048;
    fileName_ = value;
  }
  public boolean hasCreatedAt() {
    return (presenceBits & 4096) == 4096;
  }
  public long getCreatedAt() {
    return createdAt_;
  }
  private void setCreatedAt(long value) {
    presenceBits |= 4096;
    createdAt_ = value;
  }
  @Override
  public int getSerializedSize() {
    // A value other than -1 is a total computed earlier. It is returned as it is, which assumes
    // the fields do not change after the first call.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((presenceBits & 1) == 1) {
      // Each entry counts a one-byte tag for fields 1 to 13 plus the encoded value. For example,
      // an id of 5 costs 1 + 1 = 2 bytes, while a negative int32 is sign-extended to a 10-byte
      // varint.
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, getId());
    }
    if ((presenceBits & 2) == 2) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(2, getPosition());
    }
    if ((presenceBits & 4) == 4) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(3, getTitle());
    }
    if ((presenceBits & 8) == 8) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(4, getDescription());
    }
    if ((presenceBits & 16) == 16) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(5, getLatitude());
    }
    if ((presenceBits & 32) == 32) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(6, getLongitude());
    }
    if ((presenceBits & 64) == 64) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(7, getAltitude());
    }
    if ((presenceBits & 128) == 128) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(8, getTakenAt());
    }
    if ((presenceBits & 256) == 256) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(9, getAddress());
    }
    if ((presenceBits & 512) == 512) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(10, getSortOrder());
    }
    if ((presenceBits & 1024) == 1024) {
      // Bytes cost the tag, a varint length and the data itself. For example, 300 bytes of image
      // cost 1 + 2 + 300 = 303.
      size += com.google.protobuf.CodedOutputStream.computeBytesSize(11, getImageData());
    }
    if ((presenceBits & 2048) == 2048) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(12, getFileName());
    }
    if ((presenceBits & 4096) == 4096) {
      size += com.google.protobuf.CodedOutputStream.computeInt64Size(13, getCreatedAt());
    }
    // Unknown fields kept from an earlier parse are counted too, so they survive being serialised
    // again.
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
    // Fields are written in number order using exactly the same bit tests as getSerializedSize.
    // The two methods must stay in step, because the output is sized from that total.
    if ((presenceBits & 1) == 1) {
      output.writeInt32(1, getId());
    }
    if ((presenceBits & 2) == 2) {
      output.writeInt32(2, getPosition());
    }
    if ((presenceBits & 4) == 4) {
      output.writeString(3, getTitle());
    }
    if ((presenceBits & 8) == 8) {
      output.writeString(4, getDescription());
    }
    if ((presenceBits & 16) == 16) {
      output.writeMessage(5, getLatitude());
    }
    if ((presenceBits & 32) == 32) {
      output.writeMessage(6, getLongitude());
    }
    if ((presenceBits & 64) == 64) {
      output.writeMessage(7, getAltitude());
    }
    if ((presenceBits & 128) == 128) {
      output.writeMessage(8, getTakenAt());
    }
    if ((presenceBits & 256) == 256) {
      output.writeMessage(9, getAddress());
    }
    if ((presenceBits & 512) == 512) {
      output.writeInt32(10, getSortOrder());
    }
    if ((presenceBits & 1024) == 1024) {
      output.writeBytes(11, getImageData());
    }
    if ((presenceBits & 2048) == 2048) {
      output.writeString(12, getFileName());
    }
    if ((presenceBits & 4096) == 4096) {
      output.writeInt64(13, getCreatedAt());
    }
    // Unknown fields read during parsing are appended after the known ones, unchanged.
    unknownFields.writeTo(output);
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg1, Object arg2) {
    // The library routes its generic operations (creation, merging, parsing, parser lookup)
    // through this switch, one case per MethodToInvoke value.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new PicturePayload();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        PicturePayload other = (PicturePayload) arg2;
        // For scalar, string and bytes fields, both presence flags are passed so the visitor can
        // decide per field which side's value to keep. The message fields below pass only their
        // references, with null standing for absent.
        id_ = visitor.visitInt(hasId(), id_, other.hasId(), other.id_);
        position_ = visitor.visitInt(hasPosition(), position_, other.hasPosition(), other.position_);
        title_ = visitor.visitString(hasTitle(), title_, other.hasTitle(), other.title_);
        description_ = visitor.visitString(hasDescription(), description_, other.hasDescription(), other.description_);
        latitude_ = visitor.visitMessage(latitude_, other.latitude_);
        longitude_ = visitor.visitMessage(longitude_, other.longitude_);
        altitude_ = visitor.visitMessage(altitude_, other.altitude_);
        takenAt_ = visitor.visitMessage(takenAt_, other.takenAt_);
        address_ = visitor.visitMessage(address_, other.address_);
        sortOrder_ = visitor.visitInt(hasSortOrder(), sortOrder_, other.hasSortOrder(), other.sortOrder_);
        imageData_ = visitor.visitByteString(hasImageData(), imageData_, other.hasImageData(), other.imageData_);
        fileName_ = visitor.visitString(hasFileName(), fileName_, other.hasFileName(), other.fileName_);
        createdAt_ = visitor.visitLong(hasCreatedAt(), createdAt_, other.hasCreatedAt(), other.createdAt_);
        // The merged fields are marked present only under the merge visitor. Any other visitor
        // leaves this message's mask as it was.
        if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          presenceBits |= other.presenceBits;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg1;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg2;
        boolean done = false;
        while (!done) {
          try {
            // readTag returns 0 at the end of input. A tag is the field number times 8 plus the
            // wire type. For example, 8 is field 1 as a varint, 26 is field 3 as a
            // length-delimited value (3 × 8 + 2), and 104 is field 13 as a varint.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 8: {
                id_ = input.readInt32();
                presenceBits |= 1;
                break;
              }
              case 16: {
                position_ = input.readInt32();
                presenceBits |= 2;
                break;
              }
              case 26: {
                title_ = input.readString();
                presenceBits |= 4;
                break;
              }
              case 34: {
                description_ = input.readString();
                presenceBits |= 8;
                break;
              }
              case 42: {
                Anchor.Builder subBuilder = null;
                // When latitude is already present, the existing value's builder is taken first.
                // The newly read message is then merged into it, so a field repeated in the stream
                // combines with the earlier value instead of replacing it.
                if ((presenceBits & 16) == 16) {
                  subBuilder = latitude_.toBuilder();
                }
                // The sub-message is read through Anchor's own parser and shares the caller's
                // extension registry.
                latitude_ = input.readMessage(Anchor.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(latitude_);
                  latitude_ = subBuilder.buildPartial();
                }
                // The bit is set only after the read succeeds. If the read throws, the flag stays
                // as it was.
                presenceBits |= 16;
                break;
              }
              case 50: {
                Anchor.Builder subBuilder = null;
                if ((presenceBits & 32) == 32) {
                  subBuilder = longitude_.toBuilder();
                }
                longitude_ = input.readMessage(Anchor.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(longitude_);
                  longitude_ = subBuilder.buildPartial();
                }
                presenceBits |= 32;
                break;
              }
              case 58: {
                Anchor.Builder subBuilder = null;
                if ((presenceBits & 64) == 64) {
                  subBuilder = altitude_.toBuilder();
                }
                altitude_ = input.readMessage(Anchor.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(altitude_);
                  altitude_ = subBuilder.buildPartial();
                }
                presenceBits |= 64;
                break;
              }
              case 66: {
                Bounds.Builder subBuilder = null;
                if ((presenceBits & 128) == 128) {
                  subBuilder = takenAt_.toBuilder();
                }
                takenAt_ = input.readMessage(Bounds.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(takenAt_);
                  takenAt_ = subBuilder.buildPartial();
                }
                presenceBits |= 128;
                break;
              }
              case 74: {
                Bounds2.Builder subBuilder = null;
                if ((presenceBits & 256) == 256) {
                  subBuilder = address_.toBuilder();
                }
                address_ = input.readMessage(Bounds2.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(address_);
                  address_ = subBuilder.buildPartial();
                }
                presenceBits |= 256;
                break;
              }
              case 80: {
                sortOrder_ = input.readInt32();
                presenceBits |= 512;
                break;
              }
              case 90: {
                imageData_ = input.readBytes();
                presenceBits |= 1024;
                break;
              }
              case 98: {
                fileName_ = input.readString();
                presenceBits |= 2048;
                break;
              }
              case 104: {
                createdAt_ = input.readInt64();
                presenceBits |= 4096;
                break;
              }
              default: {
                // Tags not listed above go to unknownFields. A false result ends the loop, as when
                // an end-group tag is reached.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Parse failures are wrapped in a RuntimeException, with this partly filled message
            // attached to show what had been read before the error.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // MERGE_FROM_STREAM has no return of its own. Once its loop ends, control falls into this
      // case, so a stream merge returns DEFAULT_INSTANCE.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking: the unsynchronised test skips the lock once the parser exists,
        // and the second test stops two threads that both saw null from each creating one.
        if (PARSER == null) {
          synchronized (PicturePayload.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<PicturePayload>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    // Any MethodToInvoke value without a case above ends here.
    throw new UnsupportedOperationException();
  }
  static {
    // The default instance is frozen here before any static method can return it. After that it
    // acts as a shared, read-only template.
    DEFAULT_INSTANCE = new PicturePayload();
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static PicturePayload getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static com.google.protobuf.Parser<PicturePayload> parser() {
    // Goes through the default instance, so this returns the same lazily created PARSER as
    // GET_PARSER.
    return DEFAULT_INSTANCE.getParserForType();
  }
  public static PicturePayload parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    // Parses a whole byte array starting from the default instance and throws
    // InvalidProtocolBufferException when the data is malformed.
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Builder newBuilder() {
    // Starts from the default instance, so every presence bit is clear until a setter runs.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      PicturePayload, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      // The builder starts out wrapping the shared default instance. The first setter's
      // copyOnWrite replaces it with a private copy.
      super(DEFAULT_INSTANCE);
    }
    public Builder setId(int value) {
      // copyOnWrite runs before every change so that the shared default, or a message already
      // built, is never modified in place.
      copyOnWrite();
      instance.setId(value);
      return this;
    }
    public Builder setPosition(int value) {
      copyOnWrite();
      instance.setPosition(value);
      return this;
    }
    public Builder setTitle(String value) {
      copyOnWrite();
      instance.setTitle(value);
      return this;
    }
    public Builder setDescription(String value) {
      copyOnWrite();
      instance.setDescription(value);
      return this;
    }
    public Builder setLatitude(Anchor value) {
      copyOnWrite();
      instance.setLatitude(value);
      return this;
    }
    public Builder setLongitude(Anchor value) {
      copyOnWrite();
      instance.setLongitude(value);
      return this;
    }
    public Builder setAltitude(Anchor value) {
      copyOnWrite();
      instance.setAltitude(value);
      return this;
    }
    public Builder setTakenAt(Bounds value) {
      copyOnWrite();
      instance.setTakenAt(value);
      return this;
    }
    public Builder setAddress(Bounds2 value) {
      copyOnWrite();
      instance.setAddress(value);
      return this;
    }
    public Builder setSortOrder(int value) {
      copyOnWrite();
      instance.setSortOrder(value);
      return this;
    }
    public Builder setImageData(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setImageData(value);
      return this;
    }
    public Builder setFileName(String value) {
      copyOnWrite();
      instance.setFileName(value);
      return this;
    }
    public Builder setCreatedAt(long value) {
      copyOnWrite();
      instance.setCreatedAt(value);
      return this;
    }
  }
}
