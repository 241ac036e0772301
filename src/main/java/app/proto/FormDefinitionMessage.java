/*
 * Holds one form record with nine optional scalar, string and byte fields (numbers 1 to 9) plus a
 * repeated list of Event entries under field 10, and converts it to and from the protobuf wire
 * format. A bit mask records which optional fields were set, so a field set to its default can
 * still be told apart from one never set. The mask controls what getSerializedSize counts, what
 * writeTo emits and how merges combine. Values are written only through Builder, whose setters
 * copy the instance first. Parsing goes through dynamicMethod, which fills the fields and the mask
 * from each tag.
 */
package app.proto;

/**
 * One form definition. Fields: 1 formInfoId, 2 formCode, 3 formName, 4 formDescription, 5 version,
 * 6 sortOrder, 7 parentId, 8 active, 9 formData (the form XML), 10 repeated media files.
 */
public final class FormDefinitionMessage extends com.google.protobuf.GeneratedMessageLite<FormDefinitionMessage, FormDefinitionMessage.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private static final FormDefinitionMessage DEFAULT_INSTANCE;
  private static volatile com.google.protobuf.Parser<FormDefinitionMessage> PARSER;
  /**
   * One bit per optional field, in field order: 1 for formInfoId up to 256 for formData. Media has
   * no bit; it counts as present when the list is non-empty. Example: a mask of 3 means formInfoId
   * and formCode were set, and nothing else.
   */
  private int presenceBits;
  private int formInfoId_ = 0;
  private String formCode_ = "";
  private String formName_ = "";
  private String formDescription_ = "";
  private int version_ = 0;
  private int sortOrder_ = 0;
  private int parentId_ = 0;
  private boolean active_ = false;
  /**
   * Starts as the empty ByteString, so getFormData never returns null; hasFormData tells whether
   * it was ever set.
   */
  private com.google.protobuf.ByteString formData_ = com.google.protobuf.ByteString.EMPTY;
  /**
   * Starts on the library's shared empty list until the first add or parse swaps in a modifiable
   * copy.
   */
  private com.google.protobuf.Internal.ProtobufList<Event> media_;
  private FormDefinitionMessage() {
    media_ = emptyProtobufList();
  }
  public boolean hasFormInfoId() {
    // Presence comes from the bit, not the value, so a stored 0 still counts when it was set.
    return (presenceBits & 1) == 1;
  }
  public int getFormInfoId() {
    return formInfoId_;
  }
  private void setFormInfoId(int value) {
    presenceBits |= 1;
    formInfoId_ = value;
  }
  public boolean hasFormCode() {
    return (presenceBits & 2) == 2;
  }
  public String getFormCode() {
    return formCode_;
  }
  private void setFormCode(String value) {
    // Null is rejected before the bit is set, so a failed call leaves both the value and the mask
    // unchanged.
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 2;
    formCode_ = value;
  }
  public boolean hasFormName() {
    return (presenceBits & 4) == 4;
  }
  public String getFormName() {
    return formName_;
  }
  private void setFormName(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 4;
    formName_ = value;
  }
  public boolean hasFormDescription() {
    return (presenceBits & 8) == 8;
  }
  public String getFormDescription() {
    return formDescription_;
  }
  private void setFormDescription(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 8;
    formDescription_ = value;
  }
  public boolean hasVersion() {
    return (presenceBits & 16) == 16;
  }
  public int getVersion() {
    return version_;
  }
  private void setVersion(int value) {
    presenceBits |= 16;
    version_ = value;
  }
  public boolean hasSortOrder() {
    return (presenceBits & 32) == 32;
  }
  public int getSortOrder() {
    return sortOrder_;
  }
  private void setSortOrder(int value) {
    presenceBits |= 32;
    sortOrder_ = value;
  }
  public boolean hasParentId() {
    return (presenceBits & 64) == 64;
  }
  public int getParentId() {
    return parentId_;
  }
  private void setParentId(int value) {
    presenceBits |= 64;
    parentId_ = value;
  }
  public boolean hasActive() {
    return (presenceBits & 128) == 128;
  }
  public boolean getActive() {
    return active_;
  }
  private void setActive(boolean value) {
    presenceBits |= 128;
    active_ = value;
  }
  public boolean hasFormData() {
    return (presenceBits & 256) == 256;
  }
  public com.google.protobuf.ByteString getFormData() {
    return formData_;
  }
  private void setFormData(com.google.protobuf.ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 256;
    formData_ = value;
  }
  public java.util.List<Event> getMediaList() {
    return media_;
  }
  public int getMediaCount() {
    return media_.size();
  }
  public Event getMedia(int index) {
    return media_.get(index);
  }
  /**
   * Copies a frozen list before changing it, so an instance that has been shared never sees the
   * change.
   */
  private void ensureMediaIsMutable() {
    if (!media_.isModifiable()) {
      media_ = mutableCopy(media_);
    }
  }
  private void addMedia(Event value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureMediaIsMutable();
    media_.add(value);
  }
  private void addAllMedia(Iterable<? extends Event> values) {
    ensureMediaIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(values, media_);
  }
  @Override
  public int getSerializedSize() {
    // Cached after the first call; -1 means not yet computed.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    // Only fields whose bit is set are counted. For example, formInfoId 300 costs 1 tag byte plus
    // a 2-byte varint, 3 in all; a negative int32 takes 10 varint bytes.
    if ((presenceBits & 1) == 1) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, getFormInfoId());
    }
    if ((presenceBits & 2) == 2) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(2, getFormCode());
    }
    if ((presenceBits & 4) == 4) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(3, getFormName());
    }
    if ((presenceBits & 8) == 8) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(4, getFormDescription());
    }
    if ((presenceBits & 16) == 16) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(5, getVersion());
    }
    if ((presenceBits & 32) == 32) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(6, getSortOrder());
    }
    if ((presenceBits & 64) == 64) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(7, getParentId());
    }
    if ((presenceBits & 128) == 128) {
      size += com.google.protobuf.CodedOutputStream.computeBoolSize(8, getActive());
    }
    if ((presenceBits & 256) == 256) {
      size += com.google.protobuf.CodedOutputStream.computeBytesSize(9, getFormData());
    }
    // Each Event costs a tag byte, a varint length and its own size; there is no bit to test, so
    // an empty list adds nothing.
    for (int i = 0; i < media_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(10, media_.get(i));
    }
    // Includes unknown fields kept from parsing, so the total matches what writeTo emits.
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }
  /**
   * Tests the same bits in the same order as getSerializedSize, so the bytes written equal the
   * computed size.
   */
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
    if ((presenceBits & 1) == 1) {
      output.writeInt32(1, getFormInfoId());
    }
    if ((presenceBits & 2) == 2) {
      output.writeString(2, getFormCode());
    }
    if ((presenceBits & 4) == 4) {
      output.writeString(3, getFormName());
    }
    if ((presenceBits & 8) == 8) {
      output.writeString(4, getFormDescription());
    }
    if ((presenceBits & 16) == 16) {
      output.writeInt32(5, getVersion());
    }
    if ((presenceBits & 32) == 32) {
      output.writeInt32(6, getSortOrder());
    }
    if ((presenceBits & 64) == 64) {
      output.writeInt32(7, getParentId());
    }
    if ((presenceBits & 128) == 128) {
      output.writeBool(8, getActive());
    }
    if ((presenceBits & 256) == 256) {
      output.writeBytes(9, getFormData());
    }
    // Writes events in list order after field 9 and before the unknown fields.
    for (int i = 0; i < media_.size(); i++) {
      output.writeMessage(10, media_.get(i));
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
        return new FormDefinitionMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      // Returns the default instance for every query, as no field here is required.
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      // Only the list is frozen; the scalar fields can change only through the private setters.
      case MAKE_IMMUTABLE: {
        media_.makeImmutable();
        return null;
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        FormDefinitionMessage other = (FormDefinitionMessage) arg2;
        // Each call gets both presence flags, so a merge can take other's value only where other
        // has that field.
        formInfoId_ = visitor.visitInt(hasFormInfoId(), formInfoId_, other.hasFormInfoId(), other.formInfoId_);
        formCode_ = visitor.visitString(hasFormCode(), formCode_, other.hasFormCode(), other.formCode_);
        formName_ = visitor.visitString(hasFormName(), formName_, other.hasFormName(), other.formName_);
        formDescription_ = visitor.visitString(hasFormDescription(), formDescription_, other.hasFormDescription(), other.formDescription_);
        version_ = visitor.visitInt(hasVersion(), version_, other.hasVersion(), other.version_);
        sortOrder_ = visitor.visitInt(hasSortOrder(), sortOrder_, other.hasSortOrder(), other.sortOrder_);
        parentId_ = visitor.visitInt(hasParentId(), parentId_, other.hasParentId(), other.parentId_);
        active_ = visitor.visitBoolean(hasActive(), active_, other.hasActive(), other.active_);
        formData_ = visitor.visitByteString(hasFormData(), formData_, other.hasFormData(), other.formData_);
        media_ = visitor.visitList(media_, other.media_);
        // The mask is merged only for a merge-from visit; the OR marks every field either side
        // set, for example 5 | 2 = 7.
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
            // The tag is the field number shifted left by 3, combined with the wire type; 0 means
            // end of input.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              // Tag 8 is field 1 as a varint (1 << 3 | 0); each case sets the value first and then
              // its bit, matching the setters.
              case 8: {
                formInfoId_ = input.readInt32();
                presenceBits |= 1;
                break;
              }
              // Tag 18 is field 2, length-delimited (2 << 3 | 2); the strings for fields 3 and 4
              // follow the same pattern as 26 and 34.
              case 18: {
                formCode_ = input.readString();
                presenceBits |= 2;
                break;
              }
              case 26: {
                formName_ = input.readString();
                presenceBits |= 4;
                break;
              }
              case 34: {
                formDescription_ = input.readString();
                presenceBits |= 8;
                break;
              }
              case 40: {
                version_ = input.readInt32();
                presenceBits |= 16;
                break;
              }
              case 48: {
                sortOrder_ = input.readInt32();
                presenceBits |= 32;
                break;
              }
              case 56: {
                parentId_ = input.readInt32();
                presenceBits |= 64;
                break;
              }
              case 64: {
                active_ = input.readBool();
                presenceBits |= 128;
                break;
              }
              // Tag 74 is field 9 (9 << 3 | 2); the bytes are stored as read and not checked as
              // XML.
              case 74: {
                formData_ = input.readBytes();
                presenceBits |= 256;
                break;
              }
              // Tag 82 is field 10 (10 << 3 | 2); each occurrence appends one Event in arrival
              // order.
              case 82: {
                if (!media_.isModifiable()) {
                  media_ = mutableCopy(media_);
                }
                media_.add(input.readMessage(Event.parser(), extensionRegistry));
                break;
              }
              // Unknown tags are kept and written out again; the loop stops when parseUnknownField
              // returns false.
              default: {
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Parse failures leave the loop as unchecked exceptions that carry the partly filled
            // message.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // A finished stream parse falls through to here, since the case above has no break or return
      // after its loop.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Builds at most one parser, published through the volatile field.
        if (PARSER == null) {
          synchronized (FormDefinitionMessage.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<FormDefinitionMessage>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static {
    // Frozen once here; it is the start point for every builder and parser.
    DEFAULT_INSTANCE = new FormDefinitionMessage();
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static FormDefinitionMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static com.google.protobuf.Parser<FormDefinitionMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  public static FormDefinitionMessage parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /** True when the message carries the form XML. */
  public boolean hasForm() {
    return hasFormData();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      FormDefinitionMessage, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    /**
     * Each setter copies first and then sets the value and its bit, so setting 0 still makes
     * hasFormInfoId true.
     */
    public Builder setFormInfoId(int value) {
      copyOnWrite();
      instance.setFormInfoId(value);
      return this;
    }
    public Builder setFormCode(String value) {
      copyOnWrite();
      instance.setFormCode(value);
      return this;
    }
    public Builder setFormName(String value) {
      copyOnWrite();
      instance.setFormName(value);
      return this;
    }
    public Builder setFormDescription(String value) {
      copyOnWrite();
      instance.setFormDescription(value);
      return this;
    }
    public Builder setVersion(int value) {
      copyOnWrite();
      instance.setVersion(value);
      return this;
    }
    public Builder setSortOrder(int value) {
      copyOnWrite();
      instance.setSortOrder(value);
      return this;
    }
    public Builder setParentId(int value) {
      copyOnWrite();
      instance.setParentId(value);
      return this;
    }
    public Builder setActive(boolean value) {
      copyOnWrite();
      instance.setActive(value);
      return this;
    }
    /**
     * A null value throws from the instance setter after the copy, leaving the builder's fields
     * unchanged.
     */
    public Builder setFormData(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setFormData(value);
      return this;
    }
    /**
     * Events are appended; there is no setter here to replace or remove one.
     */
    public Builder addMedia(Event value) {
      copyOnWrite();
      instance.addMedia(value);
      return this;
    }
    public Builder addAllMedia(Iterable<? extends Event> values) {
      copyOnWrite();
      instance.addAllMedia(values);
      return this;
    }
  }
}
