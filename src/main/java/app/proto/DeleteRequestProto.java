/*
 * Holds the two optional integer fields of a delete message and moves them to and from the
 * protobuf wire format on top of GeneratedMessageLite. A builder writes each field through
 * copyOnWrite into its own instance and sets that field's presence bit; getSerializedSize and
 * writeTo then emit only fields whose bit is set, followed by any unknown fields kept from
 * parsing. Parsing runs through the MERGE_FROM_STREAM case of dynamicMethod, reached from
 * parseFrom or parser(), which reads tags until the input ends. One immutable default instance,
 * built in the static block, backs getDefaultInstance, newBuilder and the lazily created parser.
 */
package app.proto;

/**
 * A delete of a map object sent to or received from the server. Fields: 1 serverId, 2 objectType
 * (1 point, 2 line, 3 polygon, 4 picture).
 */
public final class DeleteRequestProto extends com.google.protobuf.GeneratedMessageLite<DeleteRequestProto, DeleteRequestProto.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private static final DeleteRequestProto DEFAULT_INSTANCE;
  private static volatile com.google.protobuf.Parser<DeleteRequestProto> PARSER;
  /**
   * Bit 1 marks serverId as set and bit 2 objectType; bits are only ever added with |=, so a field
   * once set stays present even if it is later set to 0.
   */
  private int presenceBits;
  private int serverId_ = 0;
  private int objectType_ = 0;
  private DeleteRequestProto() {}
  public boolean hasServerId() {
    return (presenceBits & 1) == 1;
  }
  public int getServerId() {
    return serverId_;
  }
  private void setServerId(int value) {
    presenceBits |= 1;
    serverId_ = value;
  }
  public boolean hasObjectType() {
    return (presenceBits & 2) == 2;
  }
  public int getObjectType() {
    return objectType_;
  }
  private void setObjectType(int value) {
    presenceBits |= 2;
    objectType_ = value;
  }
  @Override
  public int getSerializedSize() {
    // A value of -1 means the size has not been computed yet; the first result is cached, so
    // fields must not change after this call, which is why builders change their own copy.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((presenceBits & 1) == 1) {
      // computeInt32Size counts the one-byte tag plus the varint of the value; a negative int32
      // takes ten varint bytes, so serverId 5 costs 2 bytes but -1 costs 11.
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, getServerId());
    }
    if ((presenceBits & 2) == 2) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(2, getObjectType());
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
    // Fields are written in field-number order and only when their bit is set, matching exactly
    // what getSerializedSize counted.
    if ((presenceBits & 1) == 1) {
      output.writeInt32(1, getServerId());
    }
    if ((presenceBits & 2) == 2) {
      output.writeInt32(2, getObjectType());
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
        return new DeleteRequestProto();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case IS_INITIALIZED: {
        // No required-field check exists here; every message returns the non-null default instance
        // for this query.
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        DeleteRequestProto other = (DeleteRequestProto) arg2;
        // visitInt chooses between this value and the other's using the has flags; for a merge the
        // other's value replaces this one only when the other has it set.
        serverId_ = visitor.visitInt(hasServerId(), serverId_, other.hasServerId(), other.serverId_);
        objectType_ = visitor.visitInt(hasObjectType(), objectType_, other.hasObjectType(), other.objectType_);
        // Presence bits are combined only when merging; other visitors compare or hash and must
        // leave the bits alone.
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
            // A tag is the field number times 8 plus the wire type: 8 is field 1 as a varint
            // (1*8+0) and 16 is field 2 (2*8+0); readTag returns 0 at the end of input.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 8: {
                serverId_ = input.readInt32();
                presenceBits |= 1;
                break;
              }
              case 16: {
                objectType_ = input.readInt32();
                presenceBits |= 2;
                break;
              }
              // Any other tag is stored in unknownFields so writeTo sends it back out;
              // parseUnknownField returns false on an end-group tag, which also stops the loop.
              default: {
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Parse errors leave as a RuntimeException with the partly filled message attached
            // through setUnfinishedMessage; plain IOExceptions are first turned into
            // InvalidProtocolBufferException.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // The stream case has no return, so after its loop ends control falls into this case and the
      // call returns the default instance.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile PARSER creates the parser at most once across
        // threads.
        if (PARSER == null) {
          synchronized (DeleteRequestProto.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<DeleteRequestProto>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static {
    // The default instance is frozen before it is shared, since every builder and the parser start
    // from it.
    DEFAULT_INSTANCE = new DeleteRequestProto();
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static DeleteRequestProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static com.google.protobuf.Parser<DeleteRequestProto> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  public static DeleteRequestProto parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      DeleteRequestProto, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public Builder setServerId(int value) {
      // copyOnWrite gives the builder a private copy before the change, so a message already
      // returned by build keeps its values.
      copyOnWrite();
      instance.setServerId(value);
      return this;
    }
    public Builder setObjectType(int value) {
      copyOnWrite();
      instance.setObjectType(value);
      return this;
    }
  }
}
