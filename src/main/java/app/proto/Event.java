/*
 * Holds one event record as a protobuf lite message with five optional fields, numbered 1 to 5 on
 * the wire: three strings, a 64-bit timestamp and a byte payload. An int bitmask, presenceBits,
 * records which fields are present. The setters and stream parsing set its bits 0x1 to 0x10.
 * getSerializedSize and writeTo emit only the fields whose bit is set, in field-number order, then
 * any unknown fields kept from parsing. The runtime drives parsing, building, merging and parser
 * creation through dynamicMethod, and new messages start from an immutable DEFAULT_INSTANCE.
 */
package app.proto;

public final class Event extends com.google.protobuf.GeneratedMessageLite<Event, Event.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  /**
   * Immutable empty message made in the static block; newBuilder, parser and the Builder
   * constructor all start from it.
   */
  private static final Event DEFAULT_INSTANCE;
  /**
   * Created lazily in GET_PARSER; volatile so the double-checked lock there hands other threads a
   * fully built parser.
   */
  private static volatile com.google.protobuf.Parser<Event> PARSER;
  /**
   * Bit 0x1 is source, 0x2 category, 0x4 message, 0x8 timestamp and 0x10 payload; a set bit means
   * present even when the value equals the default.
   */
  private int presenceBits;
  private String source_ = "";
  private String category_ = "";
  private String message_ = "";
  private long timestamp;
  private com.google.protobuf.ByteString payload_ = com.google.protobuf.ByteString.EMPTY;
  private Event() {}
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static com.google.protobuf.Parser<Event> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  /**
   * An empty ByteString is accepted and still sets bit 0x10, so it is written as field 5 with
   * length 0, which takes two bytes.
   */
  private void setPayload(com.google.protobuf.ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 0x10;
    payload_ = value;
  }
  private void setSource(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits
          |= 0x1;
    source_ = value;
  }
  /**
   * Returns the empty string when category is absent, so use hasCategory to tell the two apart;
   * the Builder has no category setter, so only parsing or merging fills it.
   */
  public String getCategory() {
    return category_;
  }
  public String getMessage() {
    return message_;
  }
  public com.google.protobuf.ByteString getPayload() {
    return payload_;
  }
  public String getSource() {
    return source_;
  }
  public boolean hasCategory() {
    return (presenceBits & 2) == 2;
  }
  public boolean hasTimestamp() {
    return (presenceBits & 8) == 8;
  }
  public boolean hasMessage() {
    return (presenceBits & 4) == 4;
  }
  public boolean hasPayload() {
    return (presenceBits & 0x10) == 0x10;
  }
  public boolean hasSource() {
    return (presenceBits & 1) == 1;
  }
  @Override
  public int getSerializedSize() {
    // -1 means not yet computed, and the result is cached, so fields must not change after the
    // first call; for example source "ab" costs 4 bytes (tag, length, two characters) and
    // timestamp 1 costs 2.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((presenceBits & 1) == 1) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(1, getSource());
    }
    if ((presenceBits & 2) == 2) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(2, getCategory());
    }
    if ((presenceBits & 4) == 4) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(3, getMessage());
    }
    if ((presenceBits & 8) == 8) {
      size += com.google.protobuf.CodedOutputStream.computeInt64Size(4, timestamp);
    }
    if ((presenceBits & 0x10) == 0x10) {
      size += com.google.protobuf.CodedOutputStream.computeBytesSize(5, payload_);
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
      output.writeString(1, getSource());
    }
    if ((presenceBits & 2) == 2) {
      output.writeString(2, getCategory());
    }
    if ((presenceBits & 4) == 4) {
      output.writeString(3, getMessage());
    }
    if ((presenceBits & 8) == 8) {
      output.writeInt64(4, timestamp);
    }
    if ((presenceBits & 0x10) == 0x10) {
      output.writeBytes(5, payload_);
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
        return new Event();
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
        Event other = (Event) arg2;
        // Each visit gets both presence flags and both values; under the merge visitor a field
        // present in other replaces this one's value, so merging source "b" into source "a" gives
        // "b".
        source_ = visitor.visitString(
            hasSource(), source_,
            other.hasSource(), other.source_);
        category_ = visitor.visitString(
            hasCategory(), category_,
            other.hasCategory(), other.category_);
        message_ = visitor.visitString(
            hasMessage(), message_,
            other.hasMessage(), other.message_);
        timestamp = visitor.visitLong(
            hasTimestamp(), timestamp,
            other.hasTimestamp(), other.timestamp);
        payload_ = visitor.visitByteString(
            hasPayload(), payload_,
            other.hasPayload(), other.payload_);
        // Only a merge changes presence: OR-ing the bits keeps every field set in either message
        // marked, while other visitors leave the bits as they are.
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
              // A tag is the field number times 8 plus the wire type: 10 is field 1
              // length-delimited, 32 is field 4 varint and 42 is field 5 length-delimited.
              int tag = input.readTag();
              switch (tag) {
                // Tag 0 means the input has ended.
                case 0:
                  done = true;
                  break;
                case 10: {
                  String s = input.readString();
                  presenceBits
                          |= 0x1;
                  source_ = s;
                  break;
                }
                case 18: {
                  String s = input.readString();
                  presenceBits |= 2;
                  category_ = s;
                  break;
                }
                case 26: {
                  String s = input.readString();
                  presenceBits |= 4;
                  message_ = s;
                  break;
                }
                case 32: {
                  // Unlike the string cases, the bit is set before the read, so a failed readInt64
                  // leaves hasTimestamp true on the unfinished message.
                  presenceBits |= 8;
                  timestamp = input.readInt64();
                  break;
                }
                case 42: {
                  presenceBits |= 0x10;
                  payload_ = input.readBytes();
                  break;
                }
                // Any other tag, including a known field number with a different wire type such as
                // 9, is kept in unknownFields; parseUnknownField returns false on an end-group
                // tag, which ends the loop.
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
          synchronized (Event.class) {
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
    DEFAULT_INSTANCE = new Event();
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      Event, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public Builder setPayload(com.google.protobuf.ByteString value) {
      // Copies the message before the first change, so the DEFAULT_INSTANCE the builder starts
      // from is never modified.
      copyOnWrite();
      ((Event) instance).setPayload(value);
      return this;
    }
    public Builder setSource(String value) {
      copyOnWrite();
      ((Event) instance).setSource(value);
      return this;
    }
  }
}
