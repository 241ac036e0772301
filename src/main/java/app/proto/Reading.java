/*
 * Decodes a protobuf lite message from bytes and can encode it again. parseFrom hands
 * DEFAULT_INSTANCE to the runtime, which fills a new instance and its presence bits through
 * dynamicMethod's MERGE_FROM_STREAM case. getSerializedSize and writeTo then emit only the fields
 * whose bit is set, in field-number order, with unknown fields from the input appended. The
 * Builder has no setters, so field values come only from parsing or from merging through the VISIT
 * case.
 */
package app.proto;

/**
 * Read-only message with three optional fields. Bits 1, 2 and 4 of presenceBits mark rowId, syncVersion
 * and formName, so an explicit zero or empty string can be told apart from a field that was absent.
 */
public final class Reading extends com.google.protobuf.GeneratedMessageLite<Reading, Reading.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private static final Reading DEFAULT_INSTANCE;
  private static volatile com.google.protobuf.Parser<Reading> PARSER;
  private int presenceBits;
  private int rowId;
  private String syncVersion_ = "";
  private String formName_ = "";
  private Reading() {}
  /**
   * Throws InvalidProtocolBufferException on malformed input; an empty array reads tag 0 at once
   * and yields a message with no field present, whose getters return 0 and empty strings.
   */
  public static Reading parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public String getFormName() {
    return formName_;
  }
  /**
   * Holds the value as a String; absent and empty both read as the empty string, so check
   * hasSyncVersion.
   */
  public String getSyncVersion() {
    return syncVersion_;
  }
  public int getRowId() {
    return rowId;
  }
  public boolean hasFormName() {
    return (presenceBits & 4) == 4;
  }
  public boolean hasSyncVersion() {
    return (presenceBits & 2) == 2;
  }
  public boolean hasRowId() {
    return (presenceBits & 1) == 1;
  }
  @Override
  public int getSerializedSize() {
    // -1 means the size is not yet computed. The first result is cached, so fields must not change
    // after this call. For example, rowId 5 costs 2 bytes: one tag byte and one varint byte. A
    // negative rowId costs 11 bytes, because int32 values are sign-extended to ten varint bytes.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((presenceBits & 1) == 1) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, rowId);
    }
    if ((presenceBits & 2) == 2) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(2, getSyncVersion());
    }
    if ((presenceBits & 4) == 4) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(3, getFormName());
    }
    size += unknownFields.getSerializedSize();
    this.memoizedSerializedSize = size;
    return size;
  }
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException, com.google.protobuf.InvalidProtocolBufferException {
    // Uses the same order and conditions as getSerializedSize, so the number of bytes written
    // matches the cached size.
    if ((presenceBits & 1) == 1) {
      output.writeInt32(1, rowId);
    }
    if ((presenceBits & 2) == 2) {
      output.writeString(2, getSyncVersion());
    }
    if ((presenceBits & 4) == 4) {
      output.writeString(3, getFormName());
    }
    unknownFields.writeTo(output);
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg1, Object arg2) {
    // Single entry point the protobuf lite runtime calls for each generic operation; parseFrom
    // reaches MERGE_FROM_STREAM here with the input stream in arg1.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Reading();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case IS_INITIALIZED: {
        // No field is required, so this case always returns a non-null value.
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        Reading other = (Reading) arg2;
        // Under the merge visitor a field present in other overwrites this one, so merging rowId 9
        // into rowId 4 gives 9, while a field absent in other keeps its value.
        rowId = visitor.visitInt(
            hasRowId(), rowId,
            other.hasRowId(), other.rowId);
        syncVersion_ = visitor.visitString(
            hasSyncVersion(), syncVersion_,
            other.hasSyncVersion(), other.syncVersion_);
        formName_ = visitor.visitString(
            hasFormName(), formName_,
            other.hasFormName(), other.formName_);
        // Only a merge changes presence: OR-ing the bits keeps every field set in either message
        // marked.
        if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
           presenceBits |= other.presenceBits;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input =
            (com.google.protobuf.CodedInputStream) arg1;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry =
            (com.google.protobuf.ExtensionRegistryLite) arg2;
        try {
          boolean done = false;
          while (!done) {
            try {
              // Tag 8 is field 1 as a varint; 18 and 26 are fields 2 and 3, each being the field
              // number times 8 plus wire type 2 for length-delimited strings.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                case 8: {
                  // Unlike the string cases, the bit is set before the read, so a failed readInt32
                  // leaves hasRowId true on the unfinished message.
                  presenceBits |= 1;
                  rowId = input.readInt32();
                  break;
                }
                case 18: {
                  // The string is read before its bit is set, so a read that throws leaves
                  // hasSyncVersion false.
                  String s = input.readString();
                  presenceBits |= 2;
                  syncVersion_ = s;
                  break;
                }
                case 26: {
                  String s = input.readString();
                  presenceBits |= 4;
                  formName_ = s;
                  break;
                }
                // Unknown tags are kept in unknownFields; an end-group tag makes parseUnknownField
                // return false, which ends the loop.
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
              }
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
              // Failures are wrapped in RuntimeException with this partly filled message attached
              // as the unfinished message.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (java.io.IOException e) {
              throw new RuntimeException(
                  new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
            }
          }
        } finally {
        }
      }
      // MERGE_FROM_STREAM has no return of its own: after its loop ends, control falls into this
      // case and returns the default instance.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // The recheck inside the lock means only one parser is created even when threads race
        // here.
        if (PARSER == null) {
          synchronized (Reading.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static {
    // Frozen right after construction, so parseFrom and the builder can share this one empty
    // instance.
    DEFAULT_INSTANCE = new Reading();
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      Reading, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    /**
     * Private, and no newBuilder is defined here, so a builder is made only through the runtime's
     * NEW_BUILDER case, starting from DEFAULT_INSTANCE.
     */
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}
