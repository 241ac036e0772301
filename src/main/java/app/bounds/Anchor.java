/*
 * Holds a decimal value as three optional protobuf-lite fields and converts it to and from bytes.
 * Each field has a bit in presenceBits, set by its setter or by parsing. Only fields whose bit is
 * set are sized and written, so a field set to zero is still sent. Builders call the private
 * setters on their own copy of the default instance. parseFrom and the parser fill a fresh
 * instance through dynamicMethod.
 */
package app.bounds;

/**
 * A decimal number in the server's wire form: the 96-bit magnitude as lo (64 bits) and hi (32 bits),
 * and signScale = scale (number of decimal places) shifted left one bit, plus 1 when negative.
 */
public final class Anchor extends com.google.protobuf.GeneratedMessageLite<Anchor, Anchor.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private static final Anchor DEFAULT_INSTANCE;
  private static volatile com.google.protobuf.Parser<Anchor> PARSER;
  /**
   * Bit 1 marks lo, bit 2 hi and bit 4 signScale; a value of 5 means lo and signScale are present.
   */
  private int presenceBits;
  private long lo_ = 0L;
  private int hi_ = 0;
  /**
   * Example: -1.23 is lo 123, hi 0, and signScale (2 << 1) + 1 = 5.
   */
  private int signScale_ = 0;
  private Anchor() {}
  public boolean hasLo() {
    return (presenceBits & 1) == 1;
  }
  public long getLo() {
    return lo_;
  }
  private void setLo(long value) {
    presenceBits |= 1;
    lo_ = value;
  }
  public boolean hasHi() {
    return (presenceBits & 2) == 2;
  }
  public int getHi() {
    return hi_;
  }
  private void setHi(int value) {
    presenceBits |= 2;
    hi_ = value;
  }
  public boolean hasSignScale() {
    return (presenceBits & 4) == 4;
  }
  public int getSignScale() {
    return signScale_;
  }
  private void setSignScale(int value) {
    presenceBits |= 4;
    signScale_ = value;
  }
  @Override
  public int getSerializedSize() {
    // -1 means the size has not been computed yet; the sum of the present fields and the unknown
    // fields is then stored and returned on later calls.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((presenceBits & 1) == 1) {
      size += com.google.protobuf.CodedOutputStream.computeUInt64Size(1, getLo());
    }
    if ((presenceBits & 2) == 2) {
      size += com.google.protobuf.CodedOutputStream.computeUInt32Size(2, getHi());
    }
    if ((presenceBits & 4) == 4) {
      size += com.google.protobuf.CodedOutputStream.computeUInt32Size(3, getSignScale());
    }
    // Unrecognised fields kept from parsing are counted here and written back in writeTo, so they
    // survive a round trip.
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
    if ((presenceBits & 1) == 1) {
      output.writeUInt64(1, getLo());
    }
    if ((presenceBits & 2) == 2) {
      output.writeUInt32(2, getHi());
    }
    if ((presenceBits & 4) == 4) {
      output.writeUInt32(3, getSignScale());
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
        return new Anchor();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      // A non-null result reports the message as initialized; no field is required.
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        Anchor other = (Anchor) arg2;
        // Each field takes the visitor's pick between this value and other's, given both presence
        // flags; in a merge, a field present in other replaces this one.
        lo_ = visitor.visitLong(hasLo(), lo_, other.hasLo(), other.lo_);
        hi_ = visitor.visitInt(hasHi(), hi_, other.hasHi(), other.hi_);
        signScale_ = visitor.visitInt(hasSignScale(), signScale_, other.hasSignScale(), other.signScale_);
        // Only a merge adds other's presence bits, so fields taken from other stay marked as
        // present.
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
            // A tag is the field number shifted left three bits plus wire type 0 (varint): 8 is
            // lo, 16 hi, 24 signScale, and 0 is the end of input.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 8: {
                lo_ = input.readUInt64();
                presenceBits |= 1;
                break;
              }
              case 16: {
                hi_ = input.readUInt32();
                presenceBits |= 2;
                break;
              }
              case 24: {
                signScale_ = input.readUInt32();
                presenceBits |= 4;
                break;
              }
              default: {
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // dynamicMethod declares no checked exceptions, so read errors leave inside a
            // RuntimeException, with the partly read message attached.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // After the parse loop ends, control falls through to here; the parsed values live in this
      // instance, not in the returned default.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile PARSER builds one shared parser lazily.
        if (PARSER == null) {
          synchronized (Anchor.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<Anchor>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static {
    DEFAULT_INSTANCE = new Anchor();
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static Anchor getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static com.google.protobuf.Parser<Anchor> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  public static Anchor parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      Anchor, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public Builder setLo(long value) {
      // copyOnWrite gives the builder its own instance before the first change, so the default
      // instance and messages already built stay as they were.
      copyOnWrite();
      instance.setLo(value);
      return this;
    }
    public Builder setHi(int value) {
      copyOnWrite();
      instance.setHi(value);
      return this;
    }
    public Builder setSignScale(int value) {
      copyOnWrite();
      instance.setSignScale(value);
      return this;
    }
  }
}
