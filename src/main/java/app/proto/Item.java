/*
 * Encodes an item of thirteen optional fields as a protobuf lite message: ints, strings, a byte
 * payload, a long timestamp and four nested messages of the Bounds2, Bounds and Anchor types. A
 * single presenceBits int, one bit per field, decides which fields are counted by
 * getSerializedSize, written by writeTo and reported by the has methods. Builder copies the
 * instance and calls private setters that set the matching bit and reject null objects. The stream
 * parser fills fields by tag and merges a nested message that appears again into the value already
 * read.
 */
package app.proto;

import app.bounds.Anchor;
import app.bounds.Bounds;
import app.bounds.Bounds2;

/**
 * A line (GeoLine) as the server sends it inside a Catalog.
 */
public final class Item extends com.google.protobuf.GeneratedMessageLite<Item, Item.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private static final Item DEFAULT_INSTANCE;
  private static volatile com.google.protobuf.Parser<Item> PARSER;
  /**
   * Field n uses bit 1 << (n - 1): id is 1, timestamp is 4096; an item with id, name and timestamp
   * holds 1 | 4 | 4096 = 4101.
   */
  private int presenceBits;
  private int id_ = 0;
  private int index_ = 0;
  private String name_ = "";
  private String description_ = "";
  private String comment_ = "";
  private int deviceId_ = 0;
  /**
   * The nested messages stay null until set or parsed; the getters hide this by returning the
   * type's default instance.
   */
  private Bounds2 place_;
  private Bounds time_;
  private Bounds endTime_;
  private Anchor altitude_;
  /**
   * Unset payload is the empty ByteString, not null, so getPayload can be used without a check.
   */
  private com.google.protobuf.ByteString payload_ = com.google.protobuf.ByteString.EMPTY;
  private String url_ = "";
  /**
   * Timestamp is the only 64-bit field and is written as an int64 varint.
   */
  private long timestamp_ = 0L;
  private Item() {}
  /**
   * Because getId returns 0 when unset, only this bit shows whether an id of 0 was really sent.
   */
  public boolean hasId() {
    return (presenceBits & 1) == 1;
  }
  public int getId() {
    return id_;
  }
  /**
   * The setter marks presence even for 0, so an explicit 0 id is still written and reported by
   * hasId.
   */
  private void setId(int value) {
    presenceBits |= 1;
    id_ = value;
  }
  public boolean hasIndex() {
    return (presenceBits & 2) == 2;
  }
  public int getIndex() {
    return index_;
  }
  private void setIndex(int value) {
    presenceBits |= 2;
    index_ = value;
  }
  public boolean hasName() {
    return (presenceBits & 4) == 4;
  }
  public String getName() {
    return name_;
  }
  private void setName(String value) {
    // Null strings are refused before the bit is set, so a failed call leaves the presence state
    // unchanged.
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 4;
    name_ = value;
  }
  public boolean hasDescription() {
    return (presenceBits & 8) == 8;
  }
  public String getDescription() {
    return description_;
  }
  private void setDescription(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 8;
    description_ = value;
  }
  public boolean hasComment() {
    return (presenceBits & 16) == 16;
  }
  public String getComment() {
    return comment_;
  }
  private void setComment(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 16;
    comment_ = value;
  }
  public boolean hasDeviceId() {
    return (presenceBits & 32) == 32;
  }
  public int getDeviceId() {
    return deviceId_;
  }
  private void setDeviceId(int value) {
    presenceBits |= 32;
    deviceId_ = value;
  }
  public boolean hasPlace() {
    // hasPlace reads only the bit; getPlace can still return a non-null default while this is
    // false.
    return (presenceBits & 64) == 64;
  }
  public Bounds2 getPlace() {
    // Callers never see null: an unset place yields Bounds2's default instance, so check hasPlace
    // to know whether one was sent.
    return place_ == null ? Bounds2.getDefaultInstance() : place_;
  }
  private void setPlace(Bounds2 value) {
    // Null is rejected here; there is no way to unset the place after it has been set.
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 64;
    place_ = value;
  }
  public boolean hasTime() {
    return (presenceBits & 128) == 128;
  }
  public Bounds getTime() {
    // Same null-to-default rule as getPlace, using the Bounds default.
    return time_ == null ? Bounds.getDefaultInstance() : time_;
  }
  private void setTime(Bounds value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 128;
    time_ = value;
  }
  public boolean hasEndTime() {
    return (presenceBits & 256) == 256;
  }
  public Bounds getEndTime() {
    // End time shares the Bounds type with time but has its own bit, 256, and field number 9.
    return endTime_ == null ? Bounds.getDefaultInstance() : endTime_;
  }
  private void setEndTime(Bounds value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 256;
    endTime_ = value;
  }
  public boolean hasAltitude() {
    return (presenceBits & 512) == 512;
  }
  public Anchor getAltitude() {
    // An unset altitude reads as the Anchor default instance.
    return altitude_ == null ? Anchor.getDefaultInstance() : altitude_;
  }
  private void setAltitude(Anchor value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 512;
    altitude_ = value;
  }
  public boolean hasPayload() {
    return (presenceBits & 1024) == 1024;
  }
  public com.google.protobuf.ByteString getPayload() {
    return payload_;
  }
  private void setPayload(com.google.protobuf.ByteString value) {
    // Null is refused; an empty payload must be passed as an empty ByteString, which still sets
    // the bit.
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 1024;
    payload_ = value;
  }
  public boolean hasUrl() {
    return (presenceBits & 2048) == 2048;
  }
  public String getUrl() {
    return url_;
  }
  private void setUrl(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 2048;
    url_ = value;
  }
  public boolean hasTimestamp() {
    return (presenceBits & 4096) == 4096;
  }
  public long getTimestamp() {
    return timestamp_;
  }
  private void setTimestamp(long value) {
    // Bit 4096 is the highest in use, so all thirteen bits fit in the low part of the int.
    presenceBits |= 4096;
    timestamp_ = value;
  }
  @Override
  public int getSerializedSize() {
    // A cached size other than -1 is returned at once; the cache relies on built items not
    // changing.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((presenceBits & 1) == 1) {
      // An int32 costs the tag plus a varint; a negative id is sign-extended and takes 10 bytes
      // for the value.
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, getId());
    }
    if ((presenceBits & 2) == 2) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(2, getIndex());
    }
    if ((presenceBits & 4) == 4) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(3, getName());
    }
    if ((presenceBits & 8) == 8) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(4, getDescription());
    }
    if ((presenceBits & 16) == 16) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(5, getComment());
    }
    if ((presenceBits & 32) == 32) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(6, getDeviceId());
    }
    if ((presenceBits & 64) == 64) {
      // A nested message adds its tag, a varint length and its own serialized size.
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(7, getPlace());
    }
    if ((presenceBits & 128) == 128) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(8, getTime());
    }
    if ((presenceBits & 256) == 256) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(9, getEndTime());
    }
    if ((presenceBits & 512) == 512) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(10, getAltitude());
    }
    if ((presenceBits & 1024) == 1024) {
      size += com.google.protobuf.CodedOutputStream.computeBytesSize(11, getPayload());
    }
    if ((presenceBits & 2048) == 2048) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(12, getUrl());
    }
    if ((presenceBits & 4096) == 4096) {
      // The int64 timestamp is a varint of up to 10 bytes after its one-byte tag.
      size += com.google.protobuf.CodedOutputStream.computeInt64Size(13, getTimestamp());
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
    // Fields are emitted in field-number order and only when their bit is set, exactly the set
    // getSerializedSize counted.
    if ((presenceBits & 1) == 1) {
      output.writeInt32(1, getId());
    }
    if ((presenceBits & 2) == 2) {
      output.writeInt32(2, getIndex());
    }
    if ((presenceBits & 4) == 4) {
      output.writeString(3, getName());
    }
    if ((presenceBits & 8) == 8) {
      output.writeString(4, getDescription());
    }
    if ((presenceBits & 16) == 16) {
      output.writeString(5, getComment());
    }
    if ((presenceBits & 32) == 32) {
      output.writeInt32(6, getDeviceId());
    }
    if ((presenceBits & 64) == 64) {
      // getPlace is used, not place_, but the bit check ensures a real value is present here.
      output.writeMessage(7, getPlace());
    }
    if ((presenceBits & 128) == 128) {
      output.writeMessage(8, getTime());
    }
    if ((presenceBits & 256) == 256) {
      output.writeMessage(9, getEndTime());
    }
    if ((presenceBits & 512) == 512) {
      output.writeMessage(10, getAltitude());
    }
    if ((presenceBits & 1024) == 1024) {
      output.writeBytes(11, getPayload());
    }
    if ((presenceBits & 2048) == 2048) {
      output.writeString(12, getUrl());
    }
    if ((presenceBits & 4096) == 4096) {
      output.writeInt64(13, getTimestamp());
    }
    // Unknown fields kept from parsing go out last, so data this class does not model survives a
    // round trip.
    unknownFields.writeTo(output);
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg1, Object arg2) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Item();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      // There are no list fields, so freezing has nothing to do here.
      case MAKE_IMMUTABLE: {
        return null;
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        Item other = (Item) arg2;
        // Scalar and string visits pass both presence flags so the visitor can choose a side.
        id_ = visitor.visitInt(hasId(), id_, other.hasId(), other.id_);
        index_ = visitor.visitInt(hasIndex(), index_, other.hasIndex(), other.index_);
        name_ = visitor.visitString(hasName(), name_, other.hasName(), other.name_);
        description_ = visitor.visitString(hasDescription(), description_, other.hasDescription(), other.description_);
        comment_ = visitor.visitString(hasComment(), comment_, other.hasComment(), other.comment_);
        deviceId_ = visitor.visitInt(hasDeviceId(), deviceId_, other.hasDeviceId(), other.deviceId_);
        // Nested messages are visited by reference alone, with null standing for unset.
        place_ = visitor.visitMessage(place_, other.place_);
        time_ = visitor.visitMessage(time_, other.time_);
        endTime_ = visitor.visitMessage(endTime_, other.endTime_);
        altitude_ = visitor.visitMessage(altitude_, other.altitude_);
        payload_ = visitor.visitByteString(hasPayload(), payload_, other.hasPayload(), other.payload_);
        url_ = visitor.visitString(hasUrl(), url_, other.hasUrl(), other.url_);
        timestamp_ = visitor.visitLong(hasTimestamp(), timestamp_, other.hasTimestamp(), other.timestamp_);
        // Presence bits from the other item are added only for the merge visitor; other visitors
        // leave them alone.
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
              // Tag = field << 3 | wire type: 8 and 16 are fields 1 and 2 as varints, 26, 34 and
              // 42 are fields 3 to 5 as length-delimited strings.
              case 8: {
                id_ = input.readInt32();
                presenceBits |= 1;
                break;
              }
              case 16: {
                index_ = input.readInt32();
                presenceBits |= 2;
                break;
              }
              case 26: {
                name_ = input.readString();
                presenceBits |= 4;
                break;
              }
              case 34: {
                description_ = input.readString();
                presenceBits |= 8;
                break;
              }
              case 42: {
                comment_ = input.readString();
                presenceBits |= 16;
                break;
              }
              // 48 is 6 << 3 | 0, the device id as a varint.
              case 48: {
                deviceId_ = input.readInt32();
                presenceBits |= 32;
                break;
              }
              // 58 is 7 << 3 | 2, the place as a length-delimited message.
              case 58: {
                Bounds2.Builder subBuilder = null;
                // If a place was already read, the earlier value is kept in a builder so the new
                // occurrence is merged into it rather than replacing it.
                if ((presenceBits & 64) == 64) {
                  subBuilder = place_.toBuilder();
                }
                place_ = input.readMessage(Bounds2.parser(), extensionRegistry);
                if (subBuilder != null) {
                  // The second read's fields overwrite the first where both are set and keep the
                  // first where only it has them.
                  subBuilder.mergeFrom(place_);
                  place_ = subBuilder.buildPartial();
                }
                presenceBits |= 64;
                break;
              }
              // 66 is field 8, time, handled with the same merge-on-repeat rule as place.
              case 66: {
                Bounds.Builder subBuilder = null;
                if ((presenceBits & 128) == 128) {
                  subBuilder = time_.toBuilder();
                }
                time_ = input.readMessage(Bounds.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(time_);
                  time_ = subBuilder.buildPartial();
                }
                presenceBits |= 128;
                break;
              }
              // 74 is field 9, end time, parsed and merged the same way under bit 256.
              case 74: {
                Bounds.Builder subBuilder = null;
                if ((presenceBits & 256) == 256) {
                  subBuilder = endTime_.toBuilder();
                }
                endTime_ = input.readMessage(Bounds.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(endTime_);
                  endTime_ = subBuilder.buildPartial();
                }
                presenceBits |= 256;
                break;
              }
              // 82 is field 10, altitude, read as an Anchor and merged when it appears more than
              // once.
              case 82: {
                Anchor.Builder subBuilder = null;
                if ((presenceBits & 512) == 512) {
                  subBuilder = altitude_.toBuilder();
                }
                altitude_ = input.readMessage(Anchor.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(altitude_);
                  altitude_ = subBuilder.buildPartial();
                }
                presenceBits |= 512;
                break;
              }
              // 90 is 11 << 3 | 2, the payload bytes; 98 below is field 12, the URL string.
              case 90: {
                payload_ = input.readBytes();
                presenceBits |= 1024;
                break;
              }
              case 98: {
                url_ = input.readString();
                presenceBits |= 2048;
                break;
              }
              // 104 is 13 << 3 | 0, the timestamp read as an int64 varint.
              case 104: {
                timestamp_ = input.readInt64();
                presenceBits |= 4096;
                break;
              }
              default: {
                // Unknown tags go to unknownFields; a false result stops the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // The partly parsed item is attached so callers can see the fields read before the
            // error.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // Entered by falling through from the stream case once its loop ends, as well as directly.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Only the first caller takes the lock to build the parser; the volatile field publishes
        // it to later callers.
        if (PARSER == null) {
          synchronized (Item.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<Item>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static {
    // The frozen default is the base copied by every builder and used by the parser.
    DEFAULT_INSTANCE = new Item();
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static Item getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static com.google.protobuf.Parser<Item> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  public static Item parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      Item, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public Builder setId(int value) {
      // copyOnWrite gives the builder its own item, so items from earlier build calls keep their
      // values.
      copyOnWrite();
      instance.setId(value);
      return this;
    }
    public Builder setIndex(int value) {
      copyOnWrite();
      instance.setIndex(value);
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
    public Builder setComment(String value) {
      copyOnWrite();
      instance.setComment(value);
      return this;
    }
    public Builder setDeviceId(int value) {
      copyOnWrite();
      instance.setDeviceId(value);
      return this;
    }
    public Builder setPlace(Bounds2 value) {
      // A null place throws from the private setter after the copy has been made, leaving that
      // copy's fields unchanged.
      copyOnWrite();
      instance.setPlace(value);
      return this;
    }
    public Builder setTime(Bounds value) {
      copyOnWrite();
      instance.setTime(value);
      return this;
    }
    public Builder setEndTime(Bounds value) {
      copyOnWrite();
      instance.setEndTime(value);
      return this;
    }
    public Builder setAltitude(Anchor value) {
      copyOnWrite();
      instance.setAltitude(value);
      return this;
    }
    public Builder setPayload(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setPayload(value);
      return this;
    }
    public Builder setUrl(String value) {
      copyOnWrite();
      instance.setUrl(value);
      return this;
    }
    public Builder setTimestamp(long value) {
      // Sets bit 4096 along with the value, so even a timestamp of 0 is written.
      copyOnWrite();
      instance.setTimestamp(value);
      return this;
    }
  }
}
