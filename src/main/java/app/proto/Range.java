/*
 * Holds a six-field protobuf lite message of integer ids, versions and an error string, and
 * converts it to and from the wire format. Parsing in dynamicMethod's MERGE_FROM_STREAM case and
 * the error setter mark fields in presenceBits. getSerializedSize and writeTo read the same bits
 * to emit only the present fields, in field-number order, followed by unknown fields kept from the
 * input. Merging goes through the VISIT case, and the parser is created lazily in GET_PARSER. Only
 * the error field has a Builder setter, so the other fields get values from parsing or merging.
 */
package app.proto;

/**
 * Six optional fields. Bits 0x1 to 0x20 of presenceBits mark localId, serverId, objectType,
 * syncVersion, error and legacySyncVersion, which are field numbers 1 to 6. Nothing here checks
 * the ids or the object type, so any int32 is accepted.
 */
public final class Range extends com.google.protobuf.GeneratedMessageLite<Range, Range.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  /**
   * Immutable empty message made in the static block; newBuilder, parser and the Builder
   * constructor all start from it.
   */
  private static final Range DEFAULT_INSTANCE;
  /**
   * Created lazily in GET_PARSER; volatile so the double-checked lock there hands other threads a
   * fully built parser.
   */
  private static volatile com.google.protobuf.Parser<Range> PARSER;
  private int presenceBits;
  private int localId;
  private int serverId;
  private int objectType;
  private int syncVersion;
  private String error_ = "";
  /**
   * The only 64-bit field: it is sized and written with the int64 forms, while fields 1 to 4 use
   * the int32 forms.
   */
  private long legacySyncVersion;
  private Range() {}
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static com.google.protobuf.Parser<Range> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  /**
   * Null is rejected, so an absent error shows only as a clear bit 0x10.
   */
  private void setError(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 0x10;
    error_ = value;
  }
  /**
   * Returns the empty string when no error is present; hasError tells that apart from an
   * explicitly empty error.
   */
  public String getError() {
    return error_;
  }
  public long getLegacySyncVersion() {
    return legacySyncVersion;
  }
  /**
   * Returns 0 both when localId is absent and when it was sent as 0; check hasLocalId to tell them
   * apart, and the same holds for the other number getters.
   */
  public int getLocalId() {
    return localId;
  }
  public int getObjectType() {
    return objectType;
  }
  public int getServerId() {
    return serverId;
  }
  public int getSyncVersion() {
    return syncVersion;
  }
  public boolean hasError() {
    return (presenceBits & 0x10) == 0x10;
  }
  public boolean hasLegacySyncVersion() {
    return (presenceBits & 0x20) == 0x20;
  }
  public boolean hasLocalId() {
    return (presenceBits & 1) == 1;
  }
  public boolean hasObjectType() {
    return (presenceBits & 4) == 4;
  }
  public boolean hasServerId() {
    return (presenceBits & 2) == 2;
  }
  public boolean hasSyncVersion() {
    return (presenceBits & 8) == 8;
  }
  @Override
  public int getSerializedSize() {
    // -1 means the size is not yet computed. The first result is cached, so fields must not change
    // afterwards. For example, localId 0 and serverId 100 cost 2 + 2 = 4 bytes, while serverId
    // 300 needs two varint bytes, making 5.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((presenceBits & 1) == 1) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, localId);
    }
    if ((presenceBits & 2) == 2) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(2, serverId);
    }
    if ((presenceBits & 4) == 4) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(3, objectType);
    }
    if ((presenceBits & 8) == 8) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(4, syncVersion);
    }
    if ((presenceBits & 0x10) == 0x10) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(5, getError());
    }
    if ((presenceBits & 0x20) == 0x20) {
      // int64 uses the same varint form: legacySyncVersion 1 costs 2 bytes, and 128 costs 3
      // because it needs a second varint byte.
      size += com.google.protobuf.CodedOutputStream.computeInt64Size(6, legacySyncVersion);
    }
    // Unknown fields read during parsing are counted too, so they survive a parse and re-encode
    // round trip.
    size += unknownFields.getSerializedSize();
    this.memoizedSerializedSize = size;
    return size;
  }
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException, com.google.protobuf.InvalidProtocolBufferException {
    // Uses the same order and conditions as getSerializedSize, so the number of bytes written
    // matches the cached size.
    if ((presenceBits & 1) == 1) {
      output.writeInt32(1, localId);
    }
    if ((presenceBits & 2) == 2) {
      output.writeInt32(2, serverId);
    }
    if ((presenceBits & 4) == 4) {
      output.writeInt32(3, objectType);
    }
    if ((presenceBits & 8) == 8) {
      output.writeInt32(4, syncVersion);
    }
    if ((presenceBits & 0x10) == 0x10) {
      output.writeString(5, getError());
    }
    if ((presenceBits & 0x20) == 0x20) {
      output.writeInt64(6, legacySyncVersion);
    }
    unknownFields.writeTo(output);
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg1, Object arg2) {
    // Single entry point the protobuf lite runtime calls for each generic operation; arg1 and arg2
    // carry the visitor and the other message for VISIT, or the input stream and the extension
    // registry for MERGE_FROM_STREAM.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Range();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      // No field is required, so this case always returns a non-null value.
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        Range other = (Range) arg2;
        // Under the merge visitor a field present in other overwrites this one, so merging
        // serverId 7 into serverId 3 gives 7, while a field absent in other keeps its current
        // value.
        localId = visitor.visitInt(
            hasLocalId(), localId,
            other.hasLocalId(), other.localId);
        serverId = visitor.visitInt(
            hasServerId(), serverId,
            other.hasServerId(), other.serverId);
        objectType = visitor.visitInt(
            hasObjectType(), objectType,
            other.hasObjectType(), other.objectType);
        syncVersion = visitor.visitInt(
            hasSyncVersion(), syncVersion,
            other.hasSyncVersion(), other.syncVersion);
        error_ = visitor.visitString(
            hasError(), error_,
            other.hasError(), other.error_);
        legacySyncVersion = visitor.visitLong(
            hasLegacySyncVersion(), legacySyncVersion,
            other.hasLegacySyncVersion(), other.legacySyncVersion);
        // Only a merge changes presence: OR-ing the bits keeps every field set in either message
        // marked, while other visitors leave the bits alone.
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
              // Tags are the field number times 8 plus the wire type: 8, 16, 24, 32 and 48 are the
              // varint fields 1, 2, 3, 4 and 6, and 42 is field 5 as a length-delimited string.
              int tag = input.readTag();
              switch (tag) {
                // Tag 0 means the input has ended.
                case 0:
                  done = true;
                  break;
                case 8: {
                  // For the number fields the bit is set before the read, so if the read throws,
                  // the flag is already true on the unfinished message.
                  presenceBits |= 1;
                  localId = input.readInt32();
                  break;
                }
                case 16: {
                  presenceBits |= 2;
                  serverId = input.readInt32();
                  break;
                }
                case 24: {
                  presenceBits |= 4;
                  objectType = input.readInt32();
                  break;
                }
                case 32: {
                  presenceBits |= 8;
                  syncVersion = input.readInt32();
                  break;
                }
                case 42: {
                  // The string is read before its bit is set, so a read that throws leaves
                  // hasError false.
                  String s = input.readString();
                  presenceBits |= 0x10;
                  error_ = s;
                  break;
                }
                case 48: {
                  presenceBits |= 0x20;
                  legacySyncVersion = input.readInt64();
                  break;
                }
                // Any other tag, including a known field number with a different wire type, is
                // kept in unknownFields; an end-group tag makes parseUnknownField return false and
                // ends the loop.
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
          synchronized (Range.class) {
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
    // Frozen right after construction so the one instance can be shared by every builder and
    // parser.
    DEFAULT_INSTANCE = new Range();
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      Range, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    /**
     * Private, so builders come only from newBuilder or the runtime's NEW_BUILDER case, and both
     * of these start from DEFAULT_INSTANCE.
     */
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public Builder setError(String value) {
      // copyOnWrite detaches the builder from the shared default instance before the error is set.
      copyOnWrite();
      ((Range) instance).setError(value);
      return this;
    }
  }
}
