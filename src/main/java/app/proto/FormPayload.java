/*
 * Holds a protobuf-lite message of fourteen optional fields, numbered 1 to 14, and converts it to
 * and from the protobuf wire format. Each field has a bit in presenceBits. The private setters and
 * stream parsing set that bit, hasX reads it, and getSerializedSize and writeTo emit only the
 * fields whose bit is set, in field-number order. Reading runs through the MERGE_FROM_STREAM case
 * of dynamicMethod, which parseFrom and the parser reach. Callers change values only through
 * Builder. Its setters copy the held instance before calling the private setters, so built
 * messages and the shared default instance are left as they were.
 */
package app.proto;

import app.bounds.Anchor;
import app.bounds.Bounds;
import app.bounds.Bounds2;

/**
 * A polygon (GeoPolygon) as the server sends it inside a Catalog.
 */
public final class FormPayload extends com.google.protobuf.GeneratedMessageLite<FormPayload, FormPayload.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  /**
   * Shared empty message that the static block makes immutable. It backs getDefaultInstance,
   * parser(), parseFrom and newBuilder.
   */
  private static final FormPayload DEFAULT_INSTANCE;
  /**
   * Created lazily in the GET_PARSER case under a class lock. Because the field is volatile, the
   * unlocked first check sees a fully constructed parser.
   */
  private static volatile com.google.protobuf.Parser<FormPayload> PARSER;
  /**
   * Bit n-1 marks field number n as present: 1 for rowId (field 1) up to 8192, which is 1<<13, for
   * timestamp (field 14). Bits are only ever ORed in and never cleared, so a field stays present
   * even if it is later set back to its default value.
   */
  private int presenceBits;
  private int rowId_ = 0;
  private int sequence_ = 0;
  private String title_ = "";
  private String notes_ = "";
  private String name_ = "";
  private String description_ = "";
  private String category_ = "";
  private int rating_ = 0;
  /**
   * Null until set or parsed. getOwner substitutes the Bounds2 default instance, so callers never
   * receive null.
   */
  private Bounds2 owner_;
  private Bounds startTime_;
  private Bounds endTime_;
  private Anchor latitude_;
  /**
   * Starts as the empty byte string. An explicitly set empty value still counts as present through
   * bit 4096 and is still written.
   */
  private com.google.protobuf.ByteString photo_ = com.google.protobuf.ByteString.EMPTY;
  private long timestamp_ = 0L;
  private FormPayload() {}
  /**
   * Reports presence, not value: a rowId explicitly set to 0 makes this true, while getRowId
   * returns 0 in both cases.
   */
  public boolean hasRowId() {
    return (presenceBits & 1) == 1;
  }
  public int getRowId() {
    return rowId_;
  }
  /**
   * Private: it is reachable only through Builder.setRowId, after the builder has copied the
   * instance.
   */
  private void setRowId(int value) {
    presenceBits |= 1;
    rowId_ = value;
  }
  public boolean hasSequence() {
    return (presenceBits & 2) == 2;
  }
  public int getSequence() {
    return sequence_;
  }
  private void setSequence(int value) {
    presenceBits |= 2;
    sequence_ = value;
  }
  public boolean hasTitle() {
    return (presenceBits & 4) == 4;
  }
  public String getTitle() {
    return title_;
  }
  private void setTitle(String value) {
    // Null is refused before the bit is set, so a rejected call leaves both presence and value
    // unchanged.
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 4;
    title_ = value;
  }
  public boolean hasNotes() {
    return (presenceBits & 8) == 8;
  }
  public String getNotes() {
    return notes_;
  }
  private void setNotes(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 8;
    notes_ = value;
  }
  public boolean hasName() {
    return (presenceBits & 16) == 16;
  }
  public String getName() {
    return name_;
  }
  private void setName(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 16;
    name_ = value;
  }
  public boolean hasDescription() {
    return (presenceBits & 32) == 32;
  }
  public String getDescription() {
    return description_;
  }
  private void setDescription(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 32;
    description_ = value;
  }
  public boolean hasCategory() {
    return (presenceBits & 64) == 64;
  }
  public String getCategory() {
    return category_;
  }
  private void setCategory(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 64;
    category_ = value;
  }
  public boolean hasRating() {
    return (presenceBits & 128) == 128;
  }
  public int getRating() {
    return rating_;
  }
  private void setRating(int value) {
    presenceBits |= 128;
    rating_ = value;
  }
  public boolean hasOwner() {
    return (presenceBits & 256) == 256;
  }
  public Bounds2 getOwner() {
    // Falls back to the shared default when unset, so reading nested values never needs a null
    // check. Use hasOwner to tell absent from empty.
    return owner_ == null ? Bounds2.getDefaultInstance() : owner_;
  }
  private void setOwner(Bounds2 value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 256;
    owner_ = value;
  }
  public boolean hasStartTime() {
    return (presenceBits & 512) == 512;
  }
  public Bounds getStartTime() {
    return startTime_ == null ? Bounds.getDefaultInstance() : startTime_;
  }
  private void setStartTime(Bounds value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 512;
    startTime_ = value;
  }
  public boolean hasEndTime() {
    return (presenceBits & 1024) == 1024;
  }
  public Bounds getEndTime() {
    return endTime_ == null ? Bounds.getDefaultInstance() : endTime_;
  }
  private void setEndTime(Bounds value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 1024;
    endTime_ = value;
  }
  public boolean hasLatitude() {
    return (presenceBits & 2048) == 2048;
  }
  public Anchor getLatitude() {
    return latitude_ == null ? Anchor.getDefaultInstance() : latitude_;
  }
  private void setLatitude(Anchor value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 2048;
    latitude_ = value;
  }
  public boolean hasPhoto() {
    return (presenceBits & 4096) == 4096;
  }
  public com.google.protobuf.ByteString getPhoto() {
    return photo_;
  }
  private void setPhoto(com.google.protobuf.ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 4096;
    photo_ = value;
  }
  public boolean hasTimestamp() {
    return (presenceBits & 8192) == 8192;
  }
  public long getTimestamp() {
    return timestamp_;
  }
  private void setTimestamp(long value) {
    presenceBits |= 8192;
    timestamp_ = value;
  }
  @Override
  public int getSerializedSize() {
    // memoizedSerializedSize, inherited from the library base class, is -1 until the first
    // computation. Later calls return the cached total without recounting.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((presenceBits & 1) == 1) {
      // Each term is one tag plus the value. For example, rowId 5 as field 1 is one tag byte plus
      // one varint byte, 2 bytes in all. A negative int32 is sign-extended and takes ten value
      // bytes.
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, getRowId());
    }
    if ((presenceBits & 2) == 2) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(2, getSequence());
    }
    if ((presenceBits & 4) == 4) {
      // A string adds its tag, a length prefix and its UTF-8 bytes. A five-letter ASCII title as
      // field 3 costs 1 + 1 + 5 = 7 bytes.
      size += com.google.protobuf.CodedOutputStream.computeStringSize(3, getTitle());
    }
    if ((presenceBits & 8) == 8) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(4, getNotes());
    }
    if ((presenceBits & 16) == 16) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(5, getName());
    }
    if ((presenceBits & 32) == 32) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(6, getDescription());
    }
    if ((presenceBits & 64) == 64) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(7, getCategory());
    }
    if ((presenceBits & 128) == 128) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(8, getRating());
    }
    if ((presenceBits & 256) == 256) {
      // A sub-message adds its own serialized size plus its tag and length prefix.
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(9, getOwner());
    }
    if ((presenceBits & 512) == 512) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(10, getStartTime());
    }
    if ((presenceBits & 1024) == 1024) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(11, getEndTime());
    }
    if ((presenceBits & 2048) == 2048) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(12, getLatitude());
    }
    if ((presenceBits & 4096) == 4096) {
      size += com.google.protobuf.CodedOutputStream.computeBytesSize(13, getPhoto());
    }
    if ((presenceBits & 8192) == 8192) {
      size += com.google.protobuf.CodedOutputStream.computeInt64Size(14, getTimestamp());
    }
    // Fields kept during parsing whose tags this class does not recognise are counted too, so a
    // parsed message that is written again keeps them.
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
    // Must emit exactly the fields getSerializedSize counted, in the same order, because the
    // written length has to match that total.
    if ((presenceBits & 1) == 1) {
      output.writeInt32(1, getRowId());
    }
    if ((presenceBits & 2) == 2) {
      output.writeInt32(2, getSequence());
    }
    if ((presenceBits & 4) == 4) {
      output.writeString(3, getTitle());
    }
    if ((presenceBits & 8) == 8) {
      output.writeString(4, getNotes());
    }
    if ((presenceBits & 16) == 16) {
      output.writeString(5, getName());
    }
    if ((presenceBits & 32) == 32) {
      output.writeString(6, getDescription());
    }
    if ((presenceBits & 64) == 64) {
      output.writeString(7, getCategory());
    }
    if ((presenceBits & 128) == 128) {
      output.writeInt32(8, getRating());
    }
    if ((presenceBits & 256) == 256) {
      output.writeMessage(9, getOwner());
    }
    if ((presenceBits & 512) == 512) {
      output.writeMessage(10, getStartTime());
    }
    if ((presenceBits & 1024) == 1024) {
      output.writeMessage(11, getEndTime());
    }
    if ((presenceBits & 2048) == 2048) {
      output.writeMessage(12, getLatitude());
    }
    if ((presenceBits & 4096) == 4096) {
      output.writeBytes(13, getPhoto());
    }
    if ((presenceBits & 8192) == 8192) {
      output.writeInt64(14, getTimestamp());
    }
    // Unknown fields retained from parsing are written last, after every known field.
    unknownFields.writeTo(output);
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg1, Object arg2) {
    // The library base class routes instance creation, builder creation, freezing, merging,
    // parsing and parser lookup through this switch. A method value with no case reaches the
    // UnsupportedOperationException at the end.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new FormPayload();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      // There is nothing to freeze: every field is a scalar, string, byte string or message, and
      // none is a mutable list.
      case MAKE_IMMUTABLE: {
        return null;
      }
      case VISIT: {
        // Combines other into this object. Scalars, strings and bytes go through the visitor with
        // both sides' has-flags; sub-messages are passed as possibly null references.
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        FormPayload other = (FormPayload) arg2;
        rowId_ = visitor.visitInt(hasRowId(), rowId_, other.hasRowId(), other.rowId_);
        sequence_ = visitor.visitInt(hasSequence(), sequence_, other.hasSequence(), other.sequence_);
        title_ = visitor.visitString(hasTitle(), title_, other.hasTitle(), other.title_);
        notes_ = visitor.visitString(hasNotes(), notes_, other.hasNotes(), other.notes_);
        name_ = visitor.visitString(hasName(), name_, other.hasName(), other.name_);
        description_ = visitor.visitString(hasDescription(), description_, other.hasDescription(), other.description_);
        category_ = visitor.visitString(hasCategory(), category_, other.hasCategory(), other.category_);
        rating_ = visitor.visitInt(hasRating(), rating_, other.hasRating(), other.rating_);
        owner_ = visitor.visitMessage(owner_, other.owner_);
        startTime_ = visitor.visitMessage(startTime_, other.startTime_);
        endTime_ = visitor.visitMessage(endTime_, other.endTime_);
        latitude_ = visitor.visitMessage(latitude_, other.latitude_);
        photo_ = visitor.visitByteString(hasPhoto(), photo_, other.hasPhoto(), other.photo_);
        timestamp_ = visitor.visitLong(hasTimestamp(), timestamp_, other.hasTimestamp(), other.timestamp_);
        // Only a merge adds other's presence bits. Any other visitor leaves presenceBits as it is.
        if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          presenceBits |= other.presenceBits;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg1;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg2;
        boolean done = false;
        // Reads tags until tag 0 (end of input) or until parseUnknownField returns false. If a
        // scalar field appears twice, the last value read wins.
        while (!done) {
          try {
            // A tag is (field number << 3) | wire type. For example, 8 is field 1 as a varint, 26
            // is field 3 length-delimited (3*8+2), and 112 is field 14 as a varint (14*8+0).
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 8: {
                rowId_ = input.readInt32();
                presenceBits |= 1;
                break;
              }
              case 16: {
                sequence_ = input.readInt32();
                presenceBits |= 2;
                break;
              }
              case 26: {
                title_ = input.readString();
                presenceBits |= 4;
                break;
              }
              case 34: {
                notes_ = input.readString();
                presenceBits |= 8;
                break;
              }
              case 42: {
                name_ = input.readString();
                presenceBits |= 16;
                break;
              }
              case 50: {
                description_ = input.readString();
                presenceBits |= 32;
                break;
              }
              case 58: {
                category_ = input.readString();
                presenceBits |= 64;
                break;
              }
              case 64: {
                rating_ = input.readInt32();
                presenceBits |= 128;
                break;
              }
              case 74: {
                // Tag 74 is field 9 (9*8+2). If owner was already present, the newly read Bounds2
                // is merged onto a builder of the old value, so repeated field-9 records combine
                // instead of replacing each other.
                Bounds2.Builder subBuilder = null;
                if ((presenceBits & 256) == 256) {
                  subBuilder = owner_.toBuilder();
                }
                owner_ = input.readMessage(Bounds2.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(owner_);
                  owner_ = subBuilder.buildPartial();
                }
                presenceBits |= 256;
                break;
              }
              case 82: {
                // Tag 82 is field 10. It uses the same merge-onto-existing step as owner, so a
                // second startTime record combines with the first.
                Bounds.Builder subBuilder = null;
                if ((presenceBits & 512) == 512) {
                  subBuilder = startTime_.toBuilder();
                }
                startTime_ = input.readMessage(Bounds.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(startTime_);
                  startTime_ = subBuilder.buildPartial();
                }
                presenceBits |= 512;
                break;
              }
              case 90: {
                Bounds.Builder subBuilder = null;
                if ((presenceBits & 1024) == 1024) {
                  subBuilder = endTime_.toBuilder();
                }
                endTime_ = input.readMessage(Bounds.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(endTime_);
                  endTime_ = subBuilder.buildPartial();
                }
                presenceBits |= 1024;
                break;
              }
              case 98: {
                Anchor.Builder subBuilder = null;
                if ((presenceBits & 2048) == 2048) {
                  subBuilder = latitude_.toBuilder();
                }
                latitude_ = input.readMessage(Anchor.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(latitude_);
                  latitude_ = subBuilder.buildPartial();
                }
                presenceBits |= 2048;
                break;
              }
              case 106: {
                // Tag 106 is field 13 (13*8+2). A second photo record replaces the first instead
                // of combining with it.
                photo_ = input.readBytes();
                presenceBits |= 4096;
                break;
              }
              case 112: {
                timestamp_ = input.readInt64();
                presenceBits |= 8192;
                break;
              }
              default: {
                // Unrecognised tags are kept in unknownFields so they can be written again. A
                // false return stops the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wraps the error in an unchecked exception so it can leave dynamicMethod, which
            // declares no checked exceptions. The partly filled message is attached to it.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // Any other I/O failure is first turned into an InvalidProtocolBufferException
            // carrying this partial message, so both failure paths look the same.
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking: the parser is built at most once, and only the first callers
        // take the lock.
        if (PARSER == null) {
          synchronized (FormPayload.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<FormPayload>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static {
    // Built and frozen once at class load, before any builder or parser can refer to it.
    DEFAULT_INSTANCE = new FormPayload();
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static FormPayload getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static com.google.protobuf.Parser<FormPayload> parser() {
    // Goes through getParserForType, which ends in the GET_PARSER case above.
    return DEFAULT_INSTANCE.getParserForType();
  }
  public static FormPayload parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    // Parses starting from DEFAULT_INSTANCE through the library helper. Malformed bytes surface as
    // InvalidProtocolBufferException.
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Builder newBuilder() {
    // Returns a fresh Builder whose instance starts as the shared default. The first setter copies
    // that instance before writing to it.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      FormPayload, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      // Starts from DEFAULT_INSTANCE, so a builder with nothing set builds an empty message.
      super(DEFAULT_INSTANCE);
    }
    public Builder setRowId(int value) {
      // copyOnWrite gives the builder its own mutable copy before the private setter runs, so
      // DEFAULT_INSTANCE and messages built earlier are not changed. The setter then stores the
      // value and its presence bit, and this returns the builder so calls can be chained.
      copyOnWrite();
      instance.setRowId(value);
      return this;
    }
    public Builder setSequence(int value) {
      copyOnWrite();
      instance.setSequence(value);
      return this;
    }
    public Builder setTitle(String value) {
      copyOnWrite();
      instance.setTitle(value);
      return this;
    }
    public Builder setNotes(String value) {
      copyOnWrite();
      instance.setNotes(value);
      return this;
    }
    public Builder setName(String value) {
      copyOnWrite();
      instance.setName(value);
      return this;
    }
    public Builder setDescription(String value) {
      copyOnWrite();
      instance.setDescription(value);
      return this;
    }
    public Builder setCategory(String value) {
      copyOnWrite();
      instance.setCategory(value);
      return this;
    }
    public Builder setRating(int value) {
      copyOnWrite();
      instance.setRating(value);
      return this;
    }
    public Builder setOwner(Bounds2 value) {
      // Passing null throws NullPointerException from the private setter, after the copy has been
      // made but before owner or its bit changes.
      copyOnWrite();
      instance.setOwner(value);
      return this;
    }
    public Builder setStartTime(Bounds value) {
      copyOnWrite();
      instance.setStartTime(value);
      return this;
    }
    public Builder setEndTime(Bounds value) {
      copyOnWrite();
      instance.setEndTime(value);
      return this;
    }
    public Builder setLatitude(Anchor value) {
      copyOnWrite();
      instance.setLatitude(value);
      return this;
    }
    public Builder setPhoto(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setPhoto(value);
      return this;
    }
    public Builder setTimestamp(long value) {
      copyOnWrite();
      instance.setTimestamp(value);
      return this;
    }
  }
}
