/*
 * Holds the thirteen optional fields of one dictionary entry (ints, strings, booleans and a
 * double) and encodes and decodes them with protobuf lite. Each field has a presence bit; private
 * setters set the bit and the value, and builders reach them only after copyOnWrite has given them
 * their own instance. getSerializedSize and writeTo walk the fields in number order and skip any
 * whose bit is clear, while the MERGE_FROM_STREAM case of dynamicMethod maps each wire tag back to
 * a field and sets its bit. Unknown tags survive a read-write round trip through unknownFields.
 */
package app.proto;

/**
 * One value of a data dictionary (a DataDictionaryItem row). Fields: 1 id, 2 dataDictionaryId,
 * 3 title, 4 description, 5-8 isPoint/isLine/isPolygon/isPicture, 9 iconId, 10 color, 11 fillColor,
 * 12 width, 13 style.
 */
public final class DictionaryEntryMessage extends com.google.protobuf.GeneratedMessageLite<DictionaryEntryMessage, DictionaryEntryMessage.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private static final DictionaryEntryMessage DEFAULT_INSTANCE;
  private static volatile com.google.protobuf.Parser<DictionaryEntryMessage> PARSER;
  /**
   * Field k uses bit 1 << (k-1), so id (field 1) is 1 and style (field 13) is 4096 = 1 << 12; bits
   * are only ever added, never cleared.
   */
  private int presenceBits;
  private int id_ = 0;
  private int dataDictionaryId_ = 0;
  /**
   * String fields start empty rather than null, so their getters never return null; only the has
   * methods tell an unset string from one set to the same value.
   */
  private String title_ = "";
  private String description_ = "";
  private boolean isPoint_ = false;
  private boolean isLine_ = false;
  private boolean isPolygon_ = false;
  private boolean isPicture_ = false;
  private int iconId_ = 0;
  private String color_ = "";
  private String fillColor_ = "";
  /**
   * hasWidth is the only way to tell a width explicitly set to 0 from one never set, since both
   * read back as 0.
   */
  private double width_ = 0D;
  private String style_ = "";
  private DictionaryEntryMessage() {}
  public boolean hasId() {
    return (presenceBits & 1) == 1;
  }
  public int getId() {
    return id_;
  }
  private void setId(int value) {
    presenceBits |= 1;
    id_ = value;
  }
  public boolean hasDataDictionaryId() {
    return (presenceBits & 2) == 2;
  }
  public int getDataDictionaryId() {
    return dataDictionaryId_;
  }
  private void setDataDictionaryId(int value) {
    presenceBits |= 2;
    dataDictionaryId_ = value;
  }
  public boolean hasTitle() {
    return (presenceBits & 4) == 4;
  }
  public String getTitle() {
    return title_;
  }
  private void setTitle(String value) {
    // A null is refused before the bit is touched, so a failed call leaves both the bit and the
    // old value unchanged.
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
  public boolean hasIsPoint() {
    return (presenceBits & 16) == 16;
  }
  public boolean getIsPoint() {
    return isPoint_;
  }
  private void setIsPoint(boolean value) {
    presenceBits |= 16;
    isPoint_ = value;
  }
  public boolean hasIsLine() {
    return (presenceBits & 32) == 32;
  }
  public boolean getIsLine() {
    return isLine_;
  }
  private void setIsLine(boolean value) {
    presenceBits |= 32;
    isLine_ = value;
  }
  public boolean hasIsPolygon() {
    return (presenceBits & 64) == 64;
  }
  public boolean getIsPolygon() {
    return isPolygon_;
  }
  private void setIsPolygon(boolean value) {
    presenceBits |= 64;
    isPolygon_ = value;
  }
  public boolean hasIsPicture() {
    return (presenceBits & 128) == 128;
  }
  public boolean getIsPicture() {
    return isPicture_;
  }
  private void setIsPicture(boolean value) {
    presenceBits |= 128;
    isPicture_ = value;
  }
  public boolean hasIconId() {
    return (presenceBits & 256) == 256;
  }
  public int getIconId() {
    return iconId_;
  }
  private void setIconId(int value) {
    presenceBits |= 256;
    iconId_ = value;
  }
  public boolean hasColor() {
    return (presenceBits & 512) == 512;
  }
  public String getColor() {
    return color_;
  }
  private void setColor(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 512;
    color_ = value;
  }
  public boolean hasFillColor() {
    return (presenceBits & 1024) == 1024;
  }
  public String getFillColor() {
    return fillColor_;
  }
  private void setFillColor(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 1024;
    fillColor_ = value;
  }
  public boolean hasWidth() {
    return (presenceBits & 2048) == 2048;
  }
  public double getWidth() {
    return width_;
  }
  private void setWidth(double value) {
    presenceBits |= 2048;
    width_ = value;
  }
  public boolean hasStyle() {
    return (presenceBits & 4096) == 4096;
  }
  public String getStyle() {
    return style_;
  }
  private void setStyle(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 4096;
    style_ = value;
  }
  @Override
  public int getSerializedSize() {
    // -1 means not yet computed; the cached total is reused on later calls, so fields must not
    // change once the size has been taken.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((presenceBits & 1) == 1) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, getId());
    }
    if ((presenceBits & 2) == 2) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(2, getDataDictionaryId());
    }
    if ((presenceBits & 4) == 4) {
      // computeStringSize adds the one-byte tag, a varint length and the UTF-8 byte count, so a
      // title "Road" in field 3 costs 1 + 1 + 4 = 6 bytes.
      size += com.google.protobuf.CodedOutputStream.computeStringSize(3, getTitle());
    }
    if ((presenceBits & 8) == 8) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(4, getDescription());
    }
    if ((presenceBits & 16) == 16) {
      // A set boolean costs 2 bytes (tag plus a one-byte varint) even when false, because the
      // presence bit, not the value, decides whether it is sent.
      size += com.google.protobuf.CodedOutputStream.computeBoolSize(5, getIsPoint());
    }
    if ((presenceBits & 32) == 32) {
      size += com.google.protobuf.CodedOutputStream.computeBoolSize(6, getIsLine());
    }
    if ((presenceBits & 64) == 64) {
      size += com.google.protobuf.CodedOutputStream.computeBoolSize(7, getIsPolygon());
    }
    if ((presenceBits & 128) == 128) {
      size += com.google.protobuf.CodedOutputStream.computeBoolSize(8, getIsPicture());
    }
    if ((presenceBits & 256) == 256) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(9, getIconId());
    }
    if ((presenceBits & 512) == 512) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(10, getColor());
    }
    if ((presenceBits & 1024) == 1024) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(11, getFillColor());
    }
    if ((presenceBits & 2048) == 2048) {
      // A double is always 8 fixed bytes plus a one-byte tag, 9 bytes in all, whatever its value.
      size += com.google.protobuf.CodedOutputStream.computeDoubleSize(12, getWidth());
    }
    if ((presenceBits & 4096) == 4096) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(13, getStyle());
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
    // Fields go out in ascending field number and only when their bit is set, so the bytes written
    // match the size counted above; unknown fields come last.
    if ((presenceBits & 1) == 1) {
      output.writeInt32(1, getId());
    }
    if ((presenceBits & 2) == 2) {
      output.writeInt32(2, getDataDictionaryId());
    }
    if ((presenceBits & 4) == 4) {
      output.writeString(3, getTitle());
    }
    if ((presenceBits & 8) == 8) {
      output.writeString(4, getDescription());
    }
    if ((presenceBits & 16) == 16) {
      output.writeBool(5, getIsPoint());
    }
    if ((presenceBits & 32) == 32) {
      output.writeBool(6, getIsLine());
    }
    if ((presenceBits & 64) == 64) {
      output.writeBool(7, getIsPolygon());
    }
    if ((presenceBits & 128) == 128) {
      output.writeBool(8, getIsPicture());
    }
    if ((presenceBits & 256) == 256) {
      output.writeInt32(9, getIconId());
    }
    if ((presenceBits & 512) == 512) {
      output.writeString(10, getColor());
    }
    if ((presenceBits & 1024) == 1024) {
      output.writeString(11, getFillColor());
    }
    if ((presenceBits & 2048) == 2048) {
      output.writeDouble(12, getWidth());
    }
    if ((presenceBits & 4096) == 4096) {
      output.writeString(13, getStyle());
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
        return new DictionaryEntryMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      // No field is required, so every message returns the non-null default instance for this
      // check.
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        DictionaryEntryMessage other = (DictionaryEntryMessage) arg2;
        id_ = visitor.visitInt(hasId(), id_, other.hasId(), other.id_);
        dataDictionaryId_ = visitor.visitInt(hasDataDictionaryId(), dataDictionaryId_, other.hasDataDictionaryId(), other.dataDictionaryId_);
        // visitString, like the other visit calls, decides per field from both has flags; when
        // merging, a value the other message has set replaces this one.
        title_ = visitor.visitString(hasTitle(), title_, other.hasTitle(), other.title_);
        description_ = visitor.visitString(hasDescription(), description_, other.hasDescription(), other.description_);
        isPoint_ = visitor.visitBoolean(hasIsPoint(), isPoint_, other.hasIsPoint(), other.isPoint_);
        isLine_ = visitor.visitBoolean(hasIsLine(), isLine_, other.hasIsLine(), other.isLine_);
        isPolygon_ = visitor.visitBoolean(hasIsPolygon(), isPolygon_, other.hasIsPolygon(), other.isPolygon_);
        isPicture_ = visitor.visitBoolean(hasIsPicture(), isPicture_, other.hasIsPicture(), other.isPicture_);
        iconId_ = visitor.visitInt(hasIconId(), iconId_, other.hasIconId(), other.iconId_);
        color_ = visitor.visitString(hasColor(), color_, other.hasColor(), other.color_);
        fillColor_ = visitor.visitString(hasFillColor(), fillColor_, other.hasFillColor(), other.fillColor_);
        width_ = visitor.visitDouble(hasWidth(), width_, other.hasWidth(), other.width_);
        style_ = visitor.visitString(hasStyle(), style_, other.hasStyle(), other.style_);
        // Presence bits are combined only for a merge; other visitors compare or hash and leave
        // them as they are.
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
            // A tag is field number times 8 plus wire type: varints use type 0 (id is 8), strings
            // type 2 (title is 26 = 3*8+2) and the double type 1 (width is 97 = 12*8+1); a field
            // arriving with another wire type, such as width as type 5 (tag 101), falls to the
            // default case.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              // When a scalar field appears more than once in the input, each read overwrites the
              // last, so the final occurrence wins.
              case 8: {
                id_ = input.readInt32();
                presenceBits |= 1;
                break;
              }
              case 16: {
                dataDictionaryId_ = input.readInt32();
                presenceBits |= 2;
                break;
              }
              case 26: {
                // readString reads a varint length and then that many bytes as text; the field
                // counts as present even if that length is zero.
                title_ = input.readString();
                presenceBits |= 4;
                break;
              }
              case 34: {
                description_ = input.readString();
                presenceBits |= 8;
                break;
              }
              case 40: {
                isPoint_ = input.readBool();
                presenceBits |= 16;
                break;
              }
              case 48: {
                isLine_ = input.readBool();
                presenceBits |= 32;
                break;
              }
              case 56: {
                isPolygon_ = input.readBool();
                presenceBits |= 64;
                break;
              }
              case 64: {
                isPicture_ = input.readBool();
                presenceBits |= 128;
                break;
              }
              case 72: {
                iconId_ = input.readInt32();
                presenceBits |= 256;
                break;
              }
              case 82: {
                color_ = input.readString();
                presenceBits |= 512;
                break;
              }
              case 90: {
                fillColor_ = input.readString();
                presenceBits |= 1024;
                break;
              }
              // Width is read as a fixed 8-byte double, matching the wire type encoded in tag 97.
              case 97: {
                width_ = input.readDouble();
                presenceBits |= 2048;
                break;
              }
              case 106: {
                style_ = input.readString();
                presenceBits |= 4096;
                break;
              }
              default: {
                // Unrecognised tags are stored in unknownFields for writeTo; a false return from
                // parseUnknownField, on an end-group tag, ends the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Both kinds of failure leave as a RuntimeException with the partly parsed message
            // attached; an IOException is turned into InvalidProtocolBufferException first.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // The stream case has no return, so after its loop ends control falls through here and the
      // call returns the default instance.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile PARSER creates the shared parser at most once,
        // however many threads ask.
        if (PARSER == null) {
          synchronized (DictionaryEntryMessage.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<DictionaryEntryMessage>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static {
    // Freezing the default instance matters because every new builder and the parser start from
    // this one shared object.
    DEFAULT_INSTANCE = new DictionaryEntryMessage();
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static DictionaryEntryMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static com.google.protobuf.Parser<DictionaryEntryMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  public static DictionaryEntryMessage parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      DictionaryEntryMessage, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    /**
     * A new builder points at the shared default instance; its first setter call makes the private
     * copy it then changes.
     */
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public Builder setId(int value) {
      // copyOnWrite copies the instance before the change, so a message already returned by build
      // keeps its values.
      copyOnWrite();
      instance.setId(value);
      return this;
    }
    public Builder setDataDictionaryId(int value) {
      copyOnWrite();
      instance.setDataDictionaryId(value);
      return this;
    }
    public Builder setTitle(String value) {
      copyOnWrite();
      // A null title throws from the instance setter after copyOnWrite has already run, leaving
      // the copy's fields unchanged.
      instance.setTitle(value);
      return this;
    }
    public Builder setDescription(String value) {
      copyOnWrite();
      instance.setDescription(value);
      return this;
    }
    public Builder setIsPoint(boolean value) {
      copyOnWrite();
      instance.setIsPoint(value);
      return this;
    }
    public Builder setIsLine(boolean value) {
      copyOnWrite();
      instance.setIsLine(value);
      return this;
    }
    public Builder setIsPolygon(boolean value) {
      copyOnWrite();
      instance.setIsPolygon(value);
      return this;
    }
    public Builder setIsPicture(boolean value) {
      copyOnWrite();
      instance.setIsPicture(value);
      return this;
    }
    public Builder setIconId(int value) {
      copyOnWrite();
      instance.setIconId(value);
      return this;
    }
    public Builder setColor(String value) {
      copyOnWrite();
      instance.setColor(value);
      return this;
    }
    public Builder setFillColor(String value) {
      copyOnWrite();
      instance.setFillColor(value);
      return this;
    }
    public Builder setWidth(double value) {
      copyOnWrite();
      instance.setWidth(value);
      return this;
    }
    public Builder setStyle(String value) {
      copyOnWrite();
      instance.setStyle(value);
      return this;
    }
  }
}
