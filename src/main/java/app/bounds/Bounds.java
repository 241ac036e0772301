/*
 * Holds a point in time as three optional protobuf-lite fields: a signed count, its unit and a
 * zone kind. Setting or parsing a field also sets its bit in presenceBits, and getSerializedSize
 * and writeTo emit only fields with a bit set. Builders change a private copy through the private
 * setters. parseFrom reads bytes into a new instance through the MERGE_FROM_STREAM branch of
 * dynamicMethod.
 */
package app.bounds;

/**
 * A point in time in the server's wire form: value counted in units given by scale (0 days, 1 hours,
 * 2 minutes, 3 seconds, 4 milliseconds, 5 ticks of 100 ns, 15 MinMax) from 1970-01-01 UTC; kind is the
 * time zone kind.
 */
public final class Bounds extends com.google.protobuf.GeneratedMessageLite<Bounds, Bounds.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private static final Bounds DEFAULT_INSTANCE;
  private static volatile com.google.protobuf.Parser<Bounds> PARSER;
  /**
   * Bit 1 is value, bit 2 scale and bit 4 kind; a field left unset is skipped on output even
   * though its getter returns 0.
   */
  private int presenceBits;
  /**
   * Example: two hours after the epoch is value 2 with scale 1; a time before 1970 has a negative
   * value.
   */
  private long value_ = 0L;
  private int scale_ = 0;
  private int kind_ = 0;
  private Bounds() {}
  public boolean hasValue() {
    return (presenceBits & 1) == 1;
  }
  public long getValue() {
    return value_;
  }
  private void setValue(long value) {
    presenceBits |= 1;
    value_ = value;
  }
  public boolean hasScale() {
    return (presenceBits & 2) == 2;
  }
  public int getScale() {
    return scale_;
  }
  private void setScale(int value) {
    presenceBits |= 2;
    scale_ = value;
  }
  public boolean hasKind() {
    return (presenceBits & 4) == 4;
  }
  public int getKind() {
    return kind_;
  }
  private void setKind(int value) {
    presenceBits |= 4;
    kind_ = value;
  }
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((presenceBits & 1) == 1) {
      // value is sized as sint64 (zigzag), so small negative counts stay short: -1 maps to 1 and
      // takes one byte plus the tag byte, where a plain int64 would need ten.
      size += com.google.protobuf.CodedOutputStream.computeSInt64Size(1, getValue());
    }
    if ((presenceBits & 2) == 2) {
      // scale and kind are plain int32 varints: one byte each for 0 to 127, but ten for a negative
      // number.
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(2, getScale());
    }
    if ((presenceBits & 4) == 4) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(3, getKind());
    }
    // Fields with unknown tags that were kept from parsing are added, so the size matches what
    // writeTo emits.
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
    if ((presenceBits & 1) == 1) {
      output.writeSInt64(1, getValue());
    }
    if ((presenceBits & 2) == 2) {
      output.writeInt32(2, getScale());
    }
    if ((presenceBits & 4) == 4) {
      output.writeInt32(3, getKind());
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
        return new Bounds();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      // Returning anything but null tells the library the message is initialized; there are no
      // required fields.
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        Bounds other = (Bounds) arg2;
        // The visitor chooses each field from this and other by their presence flags; in a merge,
        // a field present in other wins.
        value_ = visitor.visitLong(hasValue(), value_, other.hasValue(), other.value_);
        scale_ = visitor.visitInt(hasScale(), scale_, other.hasScale(), other.scale_);
        kind_ = visitor.visitInt(hasKind(), kind_, other.hasKind(), other.kind_);
        // Presence bits are combined only for a merge, so fields copied from other are still
        // written later.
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
            // Tags 8, 16 and 24 are fields 1, 2 and 3 with varint wire type; tag 0 ends the input.
            switch (tag) {
              case 0:
                done = true;
                break;
              case 8: {
                value_ = input.readSInt64();
                presenceBits |= 1;
                break;
              }
              case 16: {
                scale_ = input.readInt32();
                presenceBits |= 2;
                break;
              }
              case 24: {
                kind_ = input.readInt32();
                presenceBits |= 4;
                break;
              }
              default: {
                // Other tags are stored as unknown fields; false (an end-group tag) stops reading.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Read errors are wrapped in an unchecked exception carrying the partial message,
            // because dynamicMethod cannot throw checked ones.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // The parse case falls through to here once its loop ends, returning the default instance;
      // the parsed data stays in this instance.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // PARSER is volatile and checked again under the class lock, so at most one parser is
        // created.
        if (PARSER == null) {
          synchronized (Bounds.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<Bounds>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static {
    DEFAULT_INSTANCE = new Bounds();
    // The shared default is frozen; builders and the parser start from it without changing it.
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static Bounds getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static com.google.protobuf.Parser<Bounds> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  public static Bounds parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      Bounds, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public Builder setValue(long value) {
      // copyOnWrite copies the instance before the first change, so earlier messages and the
      // default are not altered.
      copyOnWrite();
      instance.setValue(value);
      return this;
    }
    public Builder setScale(int value) {
      copyOnWrite();
      instance.setScale(value);
      return this;
    }
    public Builder setKind(int value) {
      copyOnWrite();
      instance.setKind(value);
      return this;
    }
  }
}
