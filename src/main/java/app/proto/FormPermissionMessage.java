/*
 * Holds a protobuf-lite message of five optional fields, an int32 at number 1 and four strings at
 * numbers 2 to 5, and converts it to and from the wire format. presenceBits records which fields
 * were set, either by Builder setters or by parsing. Serialisation writes only those fields, in
 * field order, followed by any retained unknown fields. Builder setters copy the held instance
 * before writing, so built messages and the shared default stay as they were.
 */
package app.proto;

/**
 * The permissions of one form. Fields: 1 formInfoId, 2 viewPermission, 3 contributePermission,
 * 4 editPermission, 5 deletePermission.
 */
public final class FormPermissionMessage extends com.google.protobuf.GeneratedMessageLite<FormPermissionMessage, FormPermissionMessage.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  /**
   * Shared empty message, frozen in the static block. It backs getDefaultInstance, parser(),
   * parseFrom and newBuilder.
   */
  private static final FormPermissionMessage DEFAULT_INSTANCE;
  private static volatile com.google.protobuf.Parser<FormPermissionMessage> PARSER;
  /**
   * Bit 1 is formInfoId (field 1), and 2, 4, 8 and 16 are the four strings in field order. Bits
   * are only ORed in and never cleared.
   */
  private int presenceBits;
  private int formInfoId_ = 0;
  private String viewPermission_ = "";
  private String contributePermission_ = "";
  private String editPermission_ = "";
  private String deletePermission_ = "";
  private FormPermissionMessage() {}
  /**
   * Reports presence, not value: a formInfoId explicitly set to 0 makes this true.
   */
  public boolean hasFormInfoId() {
    return (presenceBits & 1) == 1;
  }
  public int getFormInfoId() {
    return formInfoId_;
  }
  private void setFormInfoId(int value) {
    presenceBits |= 1;
    formInfoId_ = value;
  }
  public boolean hasViewPermission() {
    return (presenceBits & 2) == 2;
  }
  /**
   * Returns the initial empty string until the field is set. Use hasViewPermission to tell an
   * unset field from one set to empty.
   */
  public String getViewPermission() {
    return viewPermission_;
  }
  private void setViewPermission(String value) {
    // Null is refused before the bit is set, so a rejected call leaves the message unchanged.
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 2;
    viewPermission_ = value;
  }
  public boolean hasContributePermission() {
    return (presenceBits & 4) == 4;
  }
  public String getContributePermission() {
    return contributePermission_;
  }
  private void setContributePermission(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 4;
    contributePermission_ = value;
  }
  public boolean hasEditPermission() {
    return (presenceBits & 8) == 8;
  }
  public String getEditPermission() {
    return editPermission_;
  }
  private void setEditPermission(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 8;
    editPermission_ = value;
  }
  public boolean hasDeletePermission() {
    return (presenceBits & 16) == 16;
  }
  public String getDeletePermission() {
    return deletePermission_;
  }
  private void setDeletePermission(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 16;
    deletePermission_ = value;
  }
  @Override
  public int getSerializedSize() {
    // -1 means the size has not been computed yet. Once it has been computed, the cached total is
    // returned.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((presenceBits & 1) == 1) {
      // For example, formInfoId 300 as field 1 takes one tag byte plus a two-byte varint, 3 bytes
      // in all.
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, getFormInfoId());
    }
    if ((presenceBits & 2) == 2) {
      // A string costs its tag, a length prefix and its UTF-8 bytes. For example, a four-letter
      // ASCII value as field 2 costs 1 + 1 + 4 = 6 bytes.
      size += com.google.protobuf.CodedOutputStream.computeStringSize(2, getViewPermission());
    }
    if ((presenceBits & 4) == 4) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(3, getContributePermission());
    }
    if ((presenceBits & 8) == 8) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(4, getEditPermission());
    }
    if ((presenceBits & 16) == 16) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(5, getDeletePermission());
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
    // Writes the same fields, in the same order, as getSerializedSize counted.
    if ((presenceBits & 1) == 1) {
      output.writeInt32(1, getFormInfoId());
    }
    if ((presenceBits & 2) == 2) {
      output.writeString(2, getViewPermission());
    }
    if ((presenceBits & 4) == 4) {
      output.writeString(3, getContributePermission());
    }
    if ((presenceBits & 8) == 8) {
      output.writeString(4, getEditPermission());
    }
    if ((presenceBits & 16) == 16) {
      output.writeString(5, getDeletePermission());
    }
    // Unknown fields kept from parsing follow the known ones.
    unknownFields.writeTo(output);
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg1, Object arg2) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new FormPermissionMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Nothing to freeze: every field is a scalar or a string.
        return null;
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        FormPermissionMessage other = (FormPermissionMessage) arg2;
        // Each field is combined through the visitor with both sides' has-flags, so for a merge
        // only the fields present in other are taken.
        formInfoId_ = visitor.visitInt(hasFormInfoId(), formInfoId_, other.hasFormInfoId(), other.formInfoId_);
        viewPermission_ = visitor.visitString(hasViewPermission(), viewPermission_, other.hasViewPermission(), other.viewPermission_);
        contributePermission_ = visitor.visitString(hasContributePermission(), contributePermission_, other.hasContributePermission(), other.contributePermission_);
        editPermission_ = visitor.visitString(hasEditPermission(), editPermission_, other.hasEditPermission(), other.editPermission_);
        deletePermission_ = visitor.visitString(hasDeletePermission(), deletePermission_, other.hasDeletePermission(), other.deletePermission_);
        // Only a merge ORs in other's presence bits, so taken fields also count as present here.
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
            // A tag is (field number << 3) | wire type. For example, 8 is field 1 as a varint, 18
            // is field 2 length-delimited (2*8+2), and 42 is field 5 (5*8+2).
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 8: {
                // If field 1 appears twice, the later value overwrites the earlier one.
                formInfoId_ = input.readInt32();
                presenceBits |= 1;
                break;
              }
              case 18: {
                viewPermission_ = input.readString();
                presenceBits |= 2;
                break;
              }
              case 26: {
                contributePermission_ = input.readString();
                presenceBits |= 4;
                break;
              }
              case 34: {
                editPermission_ = input.readString();
                presenceBits |= 8;
                break;
              }
              case 42: {
                deletePermission_ = input.readString();
                presenceBits |= 16;
                break;
              }
              default: {
                // Unrecognised tags are kept in unknownFields so they are written out again. A
                // false return ends the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wraps the error in an unchecked exception that carries this partly parsed message,
            // since dynamicMethod declares no checked exceptions.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // Other I/O failures are turned into the same exception type, so callers see one kind
            // of error.
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // The parser is created once, lazily, and only the first callers take the class lock.
        if (PARSER == null) {
          synchronized (FormPermissionMessage.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<FormPermissionMessage>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static {
    // Built and frozen at class load, before any builder or parser uses it.
    DEFAULT_INSTANCE = new FormPermissionMessage();
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static FormPermissionMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static com.google.protobuf.Parser<FormPermissionMessage> parser() {
    // Resolves through getParserForType to the GET_PARSER case.
    return DEFAULT_INSTANCE.getParserForType();
  }
  public static FormPermissionMessage parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Builder newBuilder() {
    // The builder's first setter copies the shared default before changing anything.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      FormPermissionMessage, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public Builder setFormInfoId(int value) {
      // copyOnWrite makes the held instance private to this builder before the value and its
      // presence bit are stored. The method returns the builder for chaining.
      copyOnWrite();
      instance.setFormInfoId(value);
      return this;
    }
    public Builder setViewPermission(String value) {
      // A null argument throws NullPointerException from the private setter, leaving the copied
      // instance's value and bits unchanged.
      copyOnWrite();
      instance.setViewPermission(value);
      return this;
    }
    public Builder setContributePermission(String value) {
      copyOnWrite();
      instance.setContributePermission(value);
      return this;
    }
    public Builder setEditPermission(String value) {
      copyOnWrite();
      instance.setEditPermission(value);
      return this;
    }
    public Builder setDeletePermission(String value) {
      copyOnWrite();
      instance.setDeletePermission(value);
      return this;
    }
  }
}
