/*
 * Encodes and decodes a flat record of an int32 id, two strings named name and path, and two int32
 * values kind and parentId, under field numbers 1 to 5. Each field has a presence bit in
 * presenceBits, set by the private setters, by parsing and by merges, and only flagged fields are
 * sized and written. Builders copy the frozen default instance before calling the private setters,
 * and parsing fills a fresh instance through the stream case of dynamicMethod.
 */
package app.proto;

/**
 * One layer entry of a LayerList. Fields: 1 id, 2 name, 3 path, 4 kind, 5 parentId.
 */
public final class DataDictionaryProtoReader extends com.google.protobuf.GeneratedMessageLite<DataDictionaryProtoReader, DataDictionaryProtoReader.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private static final DataDictionaryProtoReader DEFAULT_INSTANCE;
  private static volatile com.google.protobuf.Parser<DataDictionaryProtoReader> PARSER;
  /**
   * Bits 1, 2, 4, 8 and 16 flag id, name, path, kind and parentId in field-number order.
   */
  private int presenceBits;
  private int id_ = 0;
  private String name_ = "";
  private String path_ = "";
  private int kind_ = 0;
  private int parentId_ = 0;
  /**
   * With no list fields, the constructor has nothing to set up; every field starts at 0 or an
   * empty string with its bit clear.
   */
  private DataDictionaryProtoReader() {}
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
  public boolean hasName() {
    return (presenceBits & 2) == 2;
  }
  public String getName() {
    return name_;
  }
  private void setName(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 2;
    name_ = value;
  }
  public boolean hasPath() {
    return (presenceBits & 4) == 4;
  }
  public String getPath() {
    return path_;
  }
  private void setPath(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 4;
    path_ = value;
  }
  public boolean hasKind() {
    // As with the other has* checks, kind is present only through its bit, so a stored 0 with the
    // bit clear counts as absent.
    return (presenceBits & 8) == 8;
  }
  public int getKind() {
    return kind_;
  }
  private void setKind(int value) {
    presenceBits |= 8;
    kind_ = value;
  }
  public boolean hasParentId() {
    return (presenceBits & 16) == 16;
  }
  public int getParentId() {
    return parentId_;
  }
  private void setParentId(int value) {
    presenceBits |= 16;
    parentId_ = value;
  }
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    // -1 means not yet computed; otherwise the cached total is returned without re-summing.
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((presenceBits & 1) == 1) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, getId());
    }
    if ((presenceBits & 2) == 2) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(2, getName());
    }
    if ((presenceBits & 4) == 4) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(3, getPath());
    }
    if ((presenceBits & 8) == 8) {
      // kind and parentId use int32 varints, so a negative value is sign-extended to ten bytes:
      // kind = -1 adds 1 tag byte + 10 = 11, while kind = 3 adds 2.
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(4, getKind());
    }
    if ((presenceBits & 16) == 16) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(5, getParentId());
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
    // Writes flagged fields in ascending field number, the same order and the same checks
    // getSerializedSize uses.
    if ((presenceBits & 1) == 1) {
      output.writeInt32(1, getId());
    }
    if ((presenceBits & 2) == 2) {
      output.writeString(2, getName());
    }
    if ((presenceBits & 4) == 4) {
      output.writeString(3, getPath());
    }
    if ((presenceBits & 8) == 8) {
      output.writeInt32(4, getKind());
    }
    if ((presenceBits & 16) == 16) {
      output.writeInt32(5, getParentId());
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
        return new DataDictionaryProtoReader();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Only scalar and string fields exist, so there is no list to freeze.
        return null;
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        DataDictionaryProtoReader other = (DataDictionaryProtoReader) arg2;
        // Each call passes both sides' presence and value and keeps whatever the visitor returns.
        id_ = visitor.visitInt(hasId(), id_, other.hasId(), other.id_);
        name_ = visitor.visitString(hasName(), name_, other.hasName(), other.name_);
        path_ = visitor.visitString(hasPath(), path_, other.hasPath(), other.path_);
        kind_ = visitor.visitInt(hasKind(), kind_, other.hasKind(), other.kind_);
        parentId_ = visitor.visitInt(hasParentId(), parentId_, other.hasParentId(), other.parentId_);
        // Presence is merged only for a merge visit, so afterwards a field is present if either
        // message had it.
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
              // Tag 8 is field 1 as a varint, (1 << 3) | 0.
              case 8: {
                id_ = input.readInt32();
                presenceBits |= 1;
                break;
              }
              // Tags 18 and 26 are fields 2 and 3 as length-delimited strings; a repeat overwrites
              // the earlier value.
              case 18: {
                name_ = input.readString();
                presenceBits |= 2;
                break;
              }
              case 26: {
                path_ = input.readString();
                presenceBits |= 4;
                break;
              }
              // Tags 32 and 40 are fields 4 and 5 as varints; a value arriving twice keeps the
              // last one, and its bit is set either way.
              case 32: {
                kind_ = input.readInt32();
                presenceBits |= 8;
                break;
              }
              case 40: {
                parentId_ = input.readInt32();
                presenceBits |= 16;
                break;
              }
              default: {
                // Unknown tags are saved in unknownFields; a false return, as for an end-group
                // tag, stops the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Parse errors are rethrown unchecked, carrying the partly read instance.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // Also reached by falling through from the stream case after tag 0 ends the loop.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Lazily built once under the class lock; the volatile field makes the unlocked first
        // check see a finished parser.
        if (PARSER == null) {
          synchronized (DataDictionaryProtoReader.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<DataDictionaryProtoReader>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static {
    DEFAULT_INSTANCE = new DataDictionaryProtoReader();
    // Frozen so builders must copy it before any setter runs.
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static DataDictionaryProtoReader getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static com.google.protobuf.Parser<DataDictionaryProtoReader> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  public static DataDictionaryProtoReader parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      DataDictionaryProtoReader, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public Builder setId(int value) {
      // Copies the instance first, then sets value and presence bit; the other setters follow the
      // same order.
      copyOnWrite();
      instance.setId(value);
      return this;
    }
    public Builder setName(String value) {
      copyOnWrite();
      instance.setName(value);
      return this;
    }
    public Builder setPath(String value) {
      copyOnWrite();
      instance.setPath(value);
      return this;
    }
    public Builder setKind(int value) {
      copyOnWrite();
      instance.setKind(value);
      return this;
    }
    public Builder setParentId(int value) {
      copyOnWrite();
      instance.setParentId(value);
      return this;
    }
  }
}
