/*
 * Carries twelve optional fields and converts them to and from the protocol buffer wire format
 * through the protobuf lite runtime: ints for form id, project id, form group and form type;
 * strings for self permission, group permission, action, form name, version and message; and
 * booleans for can-contribute and allowed. presenceBits gives field n the bit 1 << (n - 1), from 1
 * for formId through 2048 for message, and getSerializedSize and writeTo look only at fields whose
 * bit is on. Values are set only through Builder, which copies its instance before each change, or
 * by parsing in dynamicMethod; isAllowed is a second name for getAllowed.
 */
package app.proto;

/**
 * A form permission check: the request fields (1-10) and the answer (11 allowed, 12 message).
 */
public final class PermissionResponse extends com.google.protobuf.GeneratedMessageLite<PermissionResponse, PermissionResponse.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private static final PermissionResponse DEFAULT_INSTANCE;
  private static volatile com.google.protobuf.Parser<PermissionResponse> PARSER;
  /**
   * Example: a message with formId and allowed set holds 1 | 1024 = 1025.
   */
  private int presenceBits;
  /**
   * These starting values are the field defaults, so a getter on an unset field returns 0, an
   * empty string or false; only the has-methods tell unset apart from set to a default.
   */
  private int formId_ = 0;
  private int projectId_ = 0;
  private String selfPermission_ = "";
  private String groupPermission_ = "";
  private int formGroup_ = 0;
  private int formType_ = 0;
  private String action_ = "";
  private boolean canContribute_ = false;
  private String formName_ = "";
  private String version_ = "";
  private boolean allowed_ = false;
  private String message_ = "";
  private PermissionResponse() {}
  public boolean hasFormId() {
    return (presenceBits & 1) == 1;
  }
  public int getFormId() {
    return formId_;
  }
  /**
   * Private setters are reached only through the Builder; each turns on its bit and stores the
   * value together, so a set 0 still counts as present.
   */
  private void setFormId(int value) {
    presenceBits |= 1;
    formId_ = value;
  }
  public boolean hasProjectId() {
    return (presenceBits & 2) == 2;
  }
  public int getProjectId() {
    return projectId_;
  }
  private void setProjectId(int value) {
    presenceBits |= 2;
    projectId_ = value;
  }
  public boolean hasSelfPermission() {
    return (presenceBits & 4) == 4;
  }
  public String getSelfPermission() {
    return selfPermission_;
  }
  /**
   * The null check comes before the bit is set, so a null throws and leaves the message as it was.
   */
  private void setSelfPermission(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 4;
    selfPermission_ = value;
  }
  public boolean hasGroupPermission() {
    return (presenceBits & 8) == 8;
  }
  public String getGroupPermission() {
    return groupPermission_;
  }
  private void setGroupPermission(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 8;
    groupPermission_ = value;
  }
  public boolean hasFormGroup() {
    return (presenceBits & 16) == 16;
  }
  public int getFormGroup() {
    return formGroup_;
  }
  private void setFormGroup(int value) {
    presenceBits |= 16;
    formGroup_ = value;
  }
  public boolean hasFormType() {
    return (presenceBits & 32) == 32;
  }
  public int getFormType() {
    return formType_;
  }
  private void setFormType(int value) {
    presenceBits |= 32;
    formType_ = value;
  }
  public boolean hasAction() {
    return (presenceBits & 64) == 64;
  }
  public String getAction() {
    return action_;
  }
  private void setAction(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 64;
    action_ = value;
  }
  public boolean hasCanContribute() {
    return (presenceBits & 128) == 128;
  }
  public boolean getCanContribute() {
    return canContribute_;
  }
  /**
   * A stored false is still marked present, so hasCanContribute reports a false that was set on
   * purpose.
   */
  private void setCanContribute(boolean value) {
    presenceBits |= 128;
    canContribute_ = value;
  }
  public boolean hasFormName() {
    return (presenceBits & 256) == 256;
  }
  public String getFormName() {
    return formName_;
  }
  private void setFormName(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 256;
    formName_ = value;
  }
  public boolean hasVersion() {
    return (presenceBits & 512) == 512;
  }
  public String getVersion() {
    return version_;
  }
  private void setVersion(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 512;
    version_ = value;
  }
  public boolean hasAllowed() {
    return (presenceBits & 1024) == 1024;
  }
  public boolean getAllowed() {
    return allowed_;
  }
  private void setAllowed(boolean value) {
    presenceBits |= 1024;
    allowed_ = value;
  }
  public boolean hasMessage() {
    return (presenceBits & 2048) == 2048;
  }
  public String getMessage() {
    return message_;
  }
  private void setMessage(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 2048;
    message_ = value;
  }
  /**
   * Adds tag and value sizes for each field whose bit is on plus the kept unknown fields, and
   * caches the total, -1 meaning not yet computed. Example: formId 7 and allowed true give 1 + 1
   * bytes for field 1 and 1 + 1 for field 11, 4 bytes in all.
   */
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    // Int32 fields encode negative values as ten-byte varints, so a negative form id costs 11
    // bytes with its tag.
    if ((presenceBits & 1) == 1) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, getFormId());
    }
    if ((presenceBits & 2) == 2) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(2, getProjectId());
    }
    if ((presenceBits & 4) == 4) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(3, getSelfPermission());
    }
    if ((presenceBits & 8) == 8) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(4, getGroupPermission());
    }
    if ((presenceBits & 16) == 16) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(5, getFormGroup());
    }
    if ((presenceBits & 32) == 32) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(6, getFormType());
    }
    if ((presenceBits & 64) == 64) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(7, getAction());
    }
    if ((presenceBits & 128) == 128) {
      size += com.google.protobuf.CodedOutputStream.computeBoolSize(8, getCanContribute());
    }
    if ((presenceBits & 256) == 256) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(9, getFormName());
    }
    // Field 10 and up still fit a one-byte tag, because tags stay below 128 for fields up to 15.
    if ((presenceBits & 512) == 512) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(10, getVersion());
    }
    if ((presenceBits & 1024) == 1024) {
      size += com.google.protobuf.CodedOutputStream.computeBoolSize(11, getAllowed());
    }
    if ((presenceBits & 2048) == 2048) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(12, getMessage());
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }
  /**
   * Writes present fields in order 1 to 12, then the unknown fields; the checks mirror
   * getSerializedSize so the cached size equals the bytes written.
   */
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
    if ((presenceBits & 1) == 1) {
      output.writeInt32(1, getFormId());
    }
    if ((presenceBits & 2) == 2) {
      output.writeInt32(2, getProjectId());
    }
    if ((presenceBits & 4) == 4) {
      output.writeString(3, getSelfPermission());
    }
    if ((presenceBits & 8) == 8) {
      output.writeString(4, getGroupPermission());
    }
    if ((presenceBits & 16) == 16) {
      output.writeInt32(5, getFormGroup());
    }
    if ((presenceBits & 32) == 32) {
      output.writeInt32(6, getFormType());
    }
    if ((presenceBits & 64) == 64) {
      output.writeString(7, getAction());
    }
    if ((presenceBits & 128) == 128) {
      output.writeBool(8, getCanContribute());
    }
    if ((presenceBits & 256) == 256) {
      output.writeString(9, getFormName());
    }
    if ((presenceBits & 512) == 512) {
      output.writeString(10, getVersion());
    }
    if ((presenceBits & 1024) == 1024) {
      output.writeBool(11, getAllowed());
    }
    if ((presenceBits & 2048) == 2048) {
      output.writeString(12, getMessage());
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
        return new PermissionResponse();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      // Nothing to freeze: the message has no list or nested message fields.
      case MAKE_IMMUTABLE: {
        return null;
      }
      // Each field is combined by the visitor using both messages' presence; for a merge, a field
      // present in the other message takes the other's value.
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        PermissionResponse other = (PermissionResponse) arg2;
        formId_ = visitor.visitInt(hasFormId(), formId_, other.hasFormId(), other.formId_);
        projectId_ = visitor.visitInt(hasProjectId(), projectId_, other.hasProjectId(), other.projectId_);
        selfPermission_ = visitor.visitString(hasSelfPermission(), selfPermission_, other.hasSelfPermission(), other.selfPermission_);
        groupPermission_ = visitor.visitString(hasGroupPermission(), groupPermission_, other.hasGroupPermission(), other.groupPermission_);
        formGroup_ = visitor.visitInt(hasFormGroup(), formGroup_, other.hasFormGroup(), other.formGroup_);
        formType_ = visitor.visitInt(hasFormType(), formType_, other.hasFormType(), other.formType_);
        action_ = visitor.visitString(hasAction(), action_, other.hasAction(), other.action_);
        canContribute_ = visitor.visitBoolean(hasCanContribute(), canContribute_, other.hasCanContribute(), other.canContribute_);
        formName_ = visitor.visitString(hasFormName(), formName_, other.hasFormName(), other.formName_);
        version_ = visitor.visitString(hasVersion(), version_, other.hasVersion(), other.version_);
        allowed_ = visitor.visitBoolean(hasAllowed(), allowed_, other.hasAllowed(), other.allowed_);
        message_ = visitor.visitString(hasMessage(), message_, other.hasMessage(), other.message_);
        // Presence bits are united only for a merge; other visitors leave them unchanged.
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
              // Each tag is the field number times 8 plus the wire type: 8, 16, 40, 48, 64 and 88
              // carry varints for fields 1, 2, 5, 6, 8 and 11, while 26, 34, 58, 74, 82 and 98
              // carry length-prefixed strings for fields 3, 4, 7, 9, 10 and 12.
              case 8: {
                // A field that appears again in the stream overwrites the earlier value, so the
                // last occurrence wins.
                formId_ = input.readInt32();
                presenceBits |= 1;
                break;
              }
              case 16: {
                projectId_ = input.readInt32();
                presenceBits |= 2;
                break;
              }
              case 26: {
                selfPermission_ = input.readString();
                presenceBits |= 4;
                break;
              }
              case 34: {
                groupPermission_ = input.readString();
                presenceBits |= 8;
                break;
              }
              case 40: {
                formGroup_ = input.readInt32();
                presenceBits |= 16;
                break;
              }
              case 48: {
                formType_ = input.readInt32();
                presenceBits |= 32;
                break;
              }
              case 58: {
                action_ = input.readString();
                presenceBits |= 64;
                break;
              }
              // readBool treats any nonzero varint as true.
              case 64: {
                canContribute_ = input.readBool();
                presenceBits |= 128;
                break;
              }
              case 74: {
                formName_ = input.readString();
                presenceBits |= 256;
                break;
              }
              case 82: {
                version_ = input.readString();
                presenceBits |= 512;
                break;
              }
              case 88: {
                allowed_ = input.readBool();
                presenceBits |= 1024;
                break;
              }
              case 98: {
                message_ = input.readString();
                presenceBits |= 2048;
                break;
              }
              default: {
                // Unmatched tags, including a known field sent with another wire type, are kept in
                // unknownFields and written back by writeTo; a false return, as on an end-group
                // tag, stops the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // The partial message travels with the error inside a RuntimeException, because
            // dynamicMethod declares no checked exceptions.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // Other I/O failures become InvalidProtocolBufferException first, so callers see one
            // error type.
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // The end of parsing falls through to here, so MERGE_FROM_STREAM returns the default
      // instance.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile PARSER makes a single parser even if threads
        // race.
        if (PARSER == null) {
          synchronized (PermissionResponse.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<PermissionResponse>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static {
    // Created and frozen at class load; it backs getDefaultInstance, new builders and the parser.
    DEFAULT_INSTANCE = new PermissionResponse();
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static PermissionResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static com.google.protobuf.Parser<PermissionResponse> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  /**
   * Decodes a complete byte array; malformed input throws InvalidProtocolBufferException, and a
   * field that never arrived reads as its default.
   */
  public static PermissionResponse parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Returns the same value as getAllowed: false both when the answer was no and when field 11
   * never arrived, which only hasAllowed tells apart.
   */
  public boolean isAllowed() {
    return getAllowed();
  }
  /**
   * Each setter calls copyOnWrite before the private setter, so a message already returned by
   * build is not changed, and returns the builder for chaining.
   */
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      PermissionResponse, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public Builder setFormId(int value) {
      copyOnWrite();
      instance.setFormId(value);
      return this;
    }
    public Builder setProjectId(int value) {
      copyOnWrite();
      instance.setProjectId(value);
      return this;
    }
    public Builder setSelfPermission(String value) {
      copyOnWrite();
      instance.setSelfPermission(value);
      return this;
    }
    public Builder setGroupPermission(String value) {
      copyOnWrite();
      instance.setGroupPermission(value);
      return this;
    }
    public Builder setFormGroup(int value) {
      copyOnWrite();
      instance.setFormGroup(value);
      return this;
    }
    public Builder setFormType(int value) {
      copyOnWrite();
      instance.setFormType(value);
      return this;
    }
    public Builder setAction(String value) {
      copyOnWrite();
      instance.setAction(value);
      return this;
    }
    public Builder setCanContribute(boolean value) {
      copyOnWrite();
      instance.setCanContribute(value);
      return this;
    }
    public Builder setFormName(String value) {
      copyOnWrite();
      instance.setFormName(value);
      return this;
    }
    public Builder setVersion(String value) {
      copyOnWrite();
      instance.setVersion(value);
      return this;
    }
    /**
     * Marks field 11 present even when the value is false.
     */
    public Builder setAllowed(boolean value) {
      copyOnWrite();
      instance.setAllowed(value);
      return this;
    }
    public Builder setMessage(String value) {
      copyOnWrite();
      instance.setMessage(value);
      return this;
    }
  }
}
