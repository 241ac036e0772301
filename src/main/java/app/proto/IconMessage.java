/*
 * Describes one icon with four optional fields, an int id, a name, raw image bytes and a location,
 * encoded as a protobuf lite message. One int of presence bits records which fields were set, and
 * the size computation, writeTo, the merge visitor and the stream parser all consult it or update
 * it. Setting goes only through Builder, which copies the instance and then calls the private
 * setters; these set the field's bit and reject null for the object fields. Parsing fills the same
 * fields from tags 8, 18, 26 and 34 and marks each one present.
 */
package app.proto;

/**
 * One icon. Fields: 1 iconId, 2 name, 3 imageData, 4 location.
 */
public final class IconMessage extends com.google.protobuf.GeneratedMessageLite<IconMessage, IconMessage.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private static final IconMessage DEFAULT_INSTANCE;
  private static volatile com.google.protobuf.Parser<IconMessage> PARSER;
  /**
   * One bit per field: 1 iconId, 2 name, 4 imageData, 8 location; an icon with only a name and a
   * location holds 2 | 8 = 10.
   */
  private int presenceBits;
  /**
   * Unset fields hold the protobuf defaults 0, "" and empty bytes, so getters never return null.
   */
  private int iconId_ = 0;
  private String name_ = "";
  private com.google.protobuf.ByteString imageData_ = com.google.protobuf.ByteString.EMPTY;
  private String location_ = "";
  private IconMessage() {}
  /**
   * Tells an id that was never set from one set to 0, since getIconId returns 0 in both cases.
   */
  public boolean hasIconId() {
    return (presenceBits & 1) == 1;
  }
  public int getIconId() {
    return iconId_;
  }
  /**
   * The bit is set even when the value equals the default, so an explicit 0 id is still written.
   */
  private void setIconId(int value) {
    presenceBits |= 1;
    iconId_ = value;
  }
  /**
   * getName returns "" both when the name is absent and when it was set empty; only this check
   * separates the two.
   */
  public boolean hasName() {
    return (presenceBits & 2) == 2;
  }
  public String getName() {
    return name_;
  }
  private void setName(String value) {
    // Null is refused before the bit changes, so a failed call leaves the message unchanged.
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 2;
    name_ = value;
  }
  public boolean hasImageData() {
    return (presenceBits & 4) == 4;
  }
  public com.google.protobuf.ByteString getImageData() {
    return imageData_;
  }
  private void setImageData(com.google.protobuf.ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 4;
    imageData_ = value;
  }
  public boolean hasLocation() {
    return (presenceBits & 8) == 8;
  }
  public String getLocation() {
    return location_;
  }
  private void setLocation(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 8;
    location_ = value;
  }
  @Override
  public int getSerializedSize() {
    // The size is computed once and cached; -1 marks it as not yet known.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    // Only fields whose bit is set count toward the size, mirroring what writeTo emits.
    if ((presenceBits & 1) == 1) {
      // An int32 field costs its tag plus a varint; a negative id is written as a 10-byte varint,
      // so -1 takes 11 bytes.
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, getIconId());
    }
    if ((presenceBits & 2) == 2) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(2, getName());
    }
    if ((presenceBits & 4) == 4) {
      // Bytes cost the tag, a varint length and the raw bytes; 300 bytes of image data need a
      // 2-byte length, 1 + 2 + 300 = 303.
      size += com.google.protobuf.CodedOutputStream.computeBytesSize(3, getImageData());
    }
    if ((presenceBits & 8) == 8) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(4, getLocation());
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
    // Fields are written in field-number order and only when present, so a freshly created icon
    // encodes to no bytes besides its unknown fields.
    if ((presenceBits & 1) == 1) {
      output.writeInt32(1, getIconId());
    }
    if ((presenceBits & 2) == 2) {
      output.writeString(2, getName());
    }
    if ((presenceBits & 4) == 4) {
      output.writeBytes(3, getImageData());
    }
    if ((presenceBits & 8) == 8) {
      output.writeString(4, getLocation());
    }
    unknownFields.writeTo(output);
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg1, Object arg2) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new IconMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      // Every field is a primitive, a String or a ByteString, so there is nothing to freeze here.
      case MAKE_IMMUTABLE: {
        return null;
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        IconMessage other = (IconMessage) arg2;
        // Each visit call gets both presence flags so the visitor can decide whose value survives.
        iconId_ = visitor.visitInt(hasIconId(), iconId_, other.hasIconId(), other.iconId_);
        name_ = visitor.visitString(hasName(), name_, other.hasName(), other.name_);
        imageData_ = visitor.visitByteString(hasImageData(), imageData_, other.hasImageData(), other.imageData_);
        location_ = visitor.visitString(hasLocation(), location_, other.hasLocation(), other.location_);
        // The presence bits of the other message are merged in only for the merge visitor; other
        // visitors leave this message's bits as they are.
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
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              // Tags combine the field number and wire type as number << 3 | type: 8 is field 1 as
              // a varint, 18, 26 and 34 are fields 2, 3 and 4 as length-delimited values.
              case 8: {
                // A repeated occurrence of a tag overwrites the earlier value, so the last one in
                // the stream wins.
                iconId_ = input.readInt32();
                presenceBits |= 1;
                break;
              }
              case 18: {
                name_ = input.readString();
                presenceBits |= 2;
                break;
              }
              case 26: {
                imageData_ = input.readBytes();
                presenceBits |= 4;
                break;
              }
              case 34: {
                location_ = input.readString();
                presenceBits |= 8;
                break;
              }
              default: {
                // Unrecognised tags are kept in unknownFields and written back later; a false
                // result ends the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // The partial message rides along with the exception for whoever catches it.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // The stream case ends without a return and falls through here, so merging from a stream
      // also returns the default instance.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Lazily built parser: the lock is taken only while PARSER is still null.
        if (PARSER == null) {
          synchronized (IconMessage.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<IconMessage>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static {
    // The frozen default serves as the prototype for every builder and for the parser.
    DEFAULT_INSTANCE = new IconMessage();
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static IconMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static com.google.protobuf.Parser<IconMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  public static IconMessage parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      IconMessage, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public Builder setIconId(int value) {
      // The builder's instance is copied first, so messages returned by earlier builds are not
      // changed by this setter.
      copyOnWrite();
      instance.setIconId(value);
      return this;
    }
    public Builder setName(String value) {
      copyOnWrite();
      instance.setName(value);
      return this;
    }
    public Builder setImageData(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setImageData(value);
      return this;
    }
    public Builder setLocation(String value) {
      copyOnWrite();
      instance.setLocation(value);
      return this;
    }
  }
}
