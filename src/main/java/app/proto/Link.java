/*
 * Carries four strings (title, description, creator, icon id), a Bounds, three Anchor messages
 * (latitude, longitude, elevation) and an int project id as fields 1 to 9, and converts them to
 * and from the protocol buffer wire format through the protobuf lite runtime. Each field has its
 * own bit in presenceBits, so a field set to its default value is still told apart from one never
 * set. Only fields whose bit is on are counted by getSerializedSize and written by writeTo. Values
 * arrive only through Builder or by parsing: the private setters turn on the bit together with the
 * value, and dynamicMethod handles creation, merging and stream parsing for the runtime.
 */
package app.proto;

import app.bounds.Anchor;
import app.bounds.Bounds;

/**
 * Another user's last known location in a project, as the server sends it inside a Catalog.
 */
public final class Link extends com.google.protobuf.GeneratedMessageLite<Link, Link.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private static final Link DEFAULT_INSTANCE;
  private static volatile com.google.protobuf.Parser<Link> PARSER;
  /**
   * Field n owns bit 1 << (n - 1), from 1 for title up to 256 for projectId, field 9; the
   * has-methods test the bit, while the getters return the stored value whether or not it is set.
   */
  private int presenceBits;
  /**
   * Strings start empty and never hold null, because every string setter rejects null.
   */
  private String title_ = "";
  private String description_ = "";
  private String creator_ = "";
  private String iconId_ = "";
  /**
   * Message fields stay null until set or parsed; their getters return the type's default instance
   * instead, so only the has-methods tell absent from empty.
   */
  private Bounds itemTime_;
  private Anchor latitude_;
  private Anchor longitude_;
  private Anchor elevation_;
  private int projectId_;
  private Link() {}
  /**
   * True after setProjectId or a parsed field 9, even when the id set was 0.
   */
  public boolean hasProjectId() {
    return (presenceBits & 256) == 256;
  }
  /** The server id of the project the location is reported for (field 9). */
  public int getProjectId() {
    return projectId_;
  }
  /**
   * Only Builder.setProjectId reaches this; the bit and the value are always set together.
   */
  private void setProjectId(int value) {
    presenceBits |= 256;
    projectId_ = value;
  }
  public boolean hasTitle() {
    return (presenceBits & 1) == 1;
  }
  public String getTitle() {
    return title_;
  }
  /**
   * Throws before any state changes, so a rejected value leaves the bit off and the old title in
   * place.
   */
  private void setTitle(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 1;
    title_ = value;
  }
  public boolean hasDescription() {
    return (presenceBits & 2) == 2;
  }
  public String getDescription() {
    return description_;
  }
  private void setDescription(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 2;
    description_ = value;
  }
  public boolean hasCreator() {
    return (presenceBits & 4) == 4;
  }
  public String getCreator() {
    return creator_;
  }
  private void setCreator(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 4;
    creator_ = value;
  }
  public boolean hasIconId() {
    return (presenceBits & 8) == 8;
  }
  public String getIconId() {
    return iconId_;
  }
  private void setIconId(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 8;
    iconId_ = value;
  }
  public boolean hasItemTime() {
    return (presenceBits & 16) == 16;
  }
  public Bounds getItemTime() {
    return itemTime_ == null ? Bounds.getDefaultInstance() : itemTime_;
  }
  private void setItemTime(Bounds value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 16;
    itemTime_ = value;
  }
  public boolean hasLatitude() {
    return (presenceBits & 32) == 32;
  }
  public Anchor getLatitude() {
    return latitude_ == null ? Anchor.getDefaultInstance() : latitude_;
  }
  private void setLatitude(Anchor value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 32;
    latitude_ = value;
  }
  public boolean hasLongitude() {
    return (presenceBits & 64) == 64;
  }
  public Anchor getLongitude() {
    return longitude_ == null ? Anchor.getDefaultInstance() : longitude_;
  }
  private void setLongitude(Anchor value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 64;
    longitude_ = value;
  }
  public boolean hasElevation() {
    return (presenceBits & 128) == 128;
  }
  public Anchor getElevation() {
    return elevation_ == null ? Anchor.getDefaultInstance() : elevation_;
  }
  private void setElevation(Anchor value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 128;
    elevation_ = value;
  }
  /**
   * Sums the size of every present field plus the kept unknown fields and caches the total, with
   * -1 meaning not computed yet; an absent field adds nothing. Example: only projectId set to 5
   * gives one tag byte (9 << 3 | 0 = 72) and one varint byte, 2 bytes in all.
   */
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((presenceBits & 1) == 1) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(1, getTitle());
    }
    if ((presenceBits & 2) == 2) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(2, getDescription());
    }
    if ((presenceBits & 4) == 4) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(3, getCreator());
    }
    if ((presenceBits & 8) == 8) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(4, getIconId());
    }
    if ((presenceBits & 16) == 16) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(5, getItemTime());
    }
    if ((presenceBits & 32) == 32) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(6, getLatitude());
    }
    if ((presenceBits & 64) == 64) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(7, getLongitude());
    }
    if ((presenceBits & 128) == 128) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(8, getElevation());
    }
    // Field 9 is encoded as int32, so a negative id takes a ten-byte varint.
    if ((presenceBits & 256) == 256) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(9, projectId_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }
  /**
   * Writes present fields in field-number order, 1 to 9, then the unknown fields; these checks
   * must mirror getSerializedSize so the cached size matches the bytes written.
   */
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
    if ((presenceBits & 1) == 1) {
      output.writeString(1, getTitle());
    }
    if ((presenceBits & 2) == 2) {
      output.writeString(2, getDescription());
    }
    if ((presenceBits & 4) == 4) {
      output.writeString(3, getCreator());
    }
    if ((presenceBits & 8) == 8) {
      output.writeString(4, getIconId());
    }
    if ((presenceBits & 16) == 16) {
      output.writeMessage(5, getItemTime());
    }
    if ((presenceBits & 32) == 32) {
      output.writeMessage(6, getLatitude());
    }
    if ((presenceBits & 64) == 64) {
      output.writeMessage(7, getLongitude());
    }
    if ((presenceBits & 128) == 128) {
      output.writeMessage(8, getElevation());
    }
    if ((presenceBits & 256) == 256) {
      output.writeInt32(9, projectId_);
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
        return new Link();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      // Nothing is frozen here because the message has no list fields.
      case MAKE_IMMUTABLE: {
        return null;
      }
      // Strings and the int are combined using both messages' presence bits, while the nested
      // messages are passed without them and told apart by null.
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        Link other = (Link) arg2;
        title_ = visitor.visitString(hasTitle(), title_, other.hasTitle(), other.title_);
        description_ = visitor.visitString(hasDescription(), description_, other.hasDescription(), other.description_);
        creator_ = visitor.visitString(hasCreator(), creator_, other.hasCreator(), other.creator_);
        iconId_ = visitor.visitString(hasIconId(), iconId_, other.hasIconId(), other.iconId_);
        itemTime_ = visitor.visitMessage(itemTime_, other.itemTime_);
        latitude_ = visitor.visitMessage(latitude_, other.latitude_);
        longitude_ = visitor.visitMessage(longitude_, other.longitude_);
        elevation_ = visitor.visitMessage(elevation_, other.elevation_);
        projectId_ = visitor.visitInt(hasProjectId(), projectId_, other.hasProjectId(), other.projectId_);
        // Presence bits are united only for a merge; other visitors leave this message's bits
        // unchanged. Example: bit 1 here and bit 256 in the other give 257, title and project id
        // both present.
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
              // A tag is the field number shifted left three bits plus the wire type, so 10, 18,
              // 26 and 34 are fields 1 to 4 as length-prefixed strings; a later copy of the same
              // field replaces the earlier one.
              case 10: {
                title_ = input.readString();
                presenceBits |= 1;
                break;
              }
              case 18: {
                description_ = input.readString();
                presenceBits |= 2;
                break;
              }
              case 26: {
                creator_ = input.readString();
                presenceBits |= 4;
                break;
              }
              case 34: {
                iconId_ = input.readString();
                presenceBits |= 8;
                break;
              }
              // Tag 42 is field 5; when a Bounds was already read, the new one is merged into it
              // rather than replacing it, so a field split over several occurrences ends up
              // combined.
              case 42: {
                Bounds.Builder subBuilder = null;
                // Bit 16 is the sign that itemTime_ already holds a value to merge into.
                if ((presenceBits & 16) == 16) {
                  subBuilder = itemTime_.toBuilder();
                }
                itemTime_ = input.readMessage(Bounds.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(itemTime_);
                  itemTime_ = subBuilder.buildPartial();
                }
                presenceBits |= 16;
                break;
              }
              // Tags 50, 58 and 66 are fields 6, 7 and 8, each merged like field 5 under its own
              // bit.
              case 50: {
                Anchor.Builder subBuilder = null;
                if ((presenceBits & 32) == 32) {
                  subBuilder = latitude_.toBuilder();
                }
                latitude_ = input.readMessage(Anchor.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(latitude_);
                  latitude_ = subBuilder.buildPartial();
                }
                presenceBits |= 32;
                break;
              }
              case 58: {
                Anchor.Builder subBuilder = null;
                if ((presenceBits & 64) == 64) {
                  subBuilder = longitude_.toBuilder();
                }
                longitude_ = input.readMessage(Anchor.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(longitude_);
                  longitude_ = subBuilder.buildPartial();
                }
                presenceBits |= 64;
                break;
              }
              case 66: {
                Anchor.Builder subBuilder = null;
                if ((presenceBits & 128) == 128) {
                  subBuilder = elevation_.toBuilder();
                }
                elevation_ = input.readMessage(Anchor.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(elevation_);
                  elevation_ = subBuilder.buildPartial();
                }
                presenceBits |= 128;
                break;
              }
              // Tag 72 is field 9 as a varint (9 << 3 | 0).
              case 72: {
                presenceBits |= 256;
                projectId_ = input.readInt32();
                break;
              }
              default: {
                // Unknown fields are kept and written back by writeTo; a false return, as on an
                // end-group tag, ends the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // The partly parsed message is attached to the error; the RuntimeException wrapper is
            // needed because dynamicMethod throws no checked exceptions.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // Parsing falls through to here when it ends, so MERGE_FROM_STREAM returns the default
      // instance.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile field makes the parser once even under races.
        if (PARSER == null) {
          synchronized (Link.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<Link>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static {
    // The frozen empty message used as the default, the builder template and the parser's
    // prototype.
    DEFAULT_INSTANCE = new Link();
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static Link getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static com.google.protobuf.Parser<Link> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  /**
   * Decodes a complete byte array; malformed input throws InvalidProtocolBufferException, and
   * absent fields read as their defaults.
   */
  public static Link parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Each setter calls copyOnWrite so the builder works on its own instance, leaving a message
   * already built untouched, then calls the private setter and returns the builder for chaining.
   */
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      Link, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public Builder setTitle(String value) {
      copyOnWrite();
      instance.setTitle(value);
      return this;
    }
    public Builder setDescription(String value) {
      copyOnWrite();
      instance.setDescription(value);
      return this;
    }
    public Builder setCreator(String value) {
      copyOnWrite();
      instance.setCreator(value);
      return this;
    }
    public Builder setIconId(String value) {
      copyOnWrite();
      instance.setIconId(value);
      return this;
    }
    /**
     * A null value throws from the private setter, so no bit is set for it.
     */
    public Builder setItemTime(Bounds value) {
      copyOnWrite();
      instance.setItemTime(value);
      return this;
    }
    public Builder setLatitude(Anchor value) {
      copyOnWrite();
      instance.setLatitude(value);
      return this;
    }
    public Builder setLongitude(Anchor value) {
      copyOnWrite();
      instance.setLongitude(value);
      return this;
    }
    public Builder setElevation(Anchor value) {
      copyOnWrite();
      instance.setElevation(value);
      return this;
    }
    public Builder setProjectId(int value) {
      copyOnWrite();
      instance.setProjectId(value);
      return this;
    }
  }
}
