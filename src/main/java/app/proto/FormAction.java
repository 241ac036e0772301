/*
 * Carries one form change: three integer ids, several strings, four nested Bounds and Bounds2
 * messages and a repeated list of Event messages, encoded and decoded with protobuf lite. Scalars
 * and strings record presence in presenceBits; nested messages stay null until set, and their
 * getters return the type's default instance instead. The events list starts as a shared empty
 * list and is copied the first time anything is added. Builders change their own instance through
 * copyOnWrite, and the MERGE_FROM_STREAM case of dynamicMethod merges a repeated nested field into
 * the one already read and appends each event.
 */
package app.proto;

import app.bounds.Bounds;
import app.bounds.Bounds2;

/**
 * One queued form change exchanged with the server, with the form files as events.
 */
public final class FormAction extends com.google.protobuf.GeneratedMessageLite<FormAction, FormAction.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private static final FormAction DEFAULT_INSTANCE;
  private static volatile com.google.protobuf.Parser<FormAction> PARSER;
  /**
   * Bits 1 through 1024 mark fields 1 through 11 (field k uses 1 << (k-1)); events has no bit,
   * because its presence is simply a non-empty list.
   */
  private int presenceBits;
  private int formInfoId_ = 0;
  private int formRowId_ = 0;
  private int mapObjectId_ = 0;
  private String formName_ = "";
  private String syncVersion_ = "";
  /**
   * A nested field is null while unset, and its bit is set only together with a non-null value, so
   * serialising code guarded by the bit never sees null here.
   */
  private Bounds2 lastUser_;
  private Bounds lastUpdate_;
  private Bounds2 creator_;
  private Bounds createdOn_;
  private String operation_ = "";
  private int type_ = 0;
  /**
   * emptyProtobufList gives a shared list that cannot be modified, so every add must first go
   * through a copy.
   */
  private com.google.protobuf.Internal.ProtobufList<Event> events_;
  private FormAction() {
    events_ = emptyProtobufList();
  }
  public boolean hasFormInfoId() {
    return (presenceBits & 1) == 1;
  }
  public int getFormInfoId() {
    return formInfoId_;
  }
  private void setFormInfoId(int value) {
    presenceBits |= 1;
    formInfoId_ = value;
  }
  public boolean hasFormRowId() {
    return (presenceBits & 2) == 2;
  }
  public int getFormRowId() {
    return formRowId_;
  }
  private void setFormRowId(int value) {
    presenceBits |= 2;
    formRowId_ = value;
  }
  public boolean hasMapObjectId() {
    return (presenceBits & 4) == 4;
  }
  public int getMapObjectId() {
    return mapObjectId_;
  }
  private void setMapObjectId(int value) {
    presenceBits |= 4;
    mapObjectId_ = value;
  }
  public boolean hasFormName() {
    return (presenceBits & 8) == 8;
  }
  public String getFormName() {
    return formName_;
  }
  private void setFormName(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 8;
    formName_ = value;
  }
  public boolean hasSyncVersion() {
    return (presenceBits & 16) == 16;
  }
  public String getSyncVersion() {
    return syncVersion_;
  }
  private void setSyncVersion(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 16;
    syncVersion_ = value;
  }
  public boolean hasLastUser() {
    return (presenceBits & 32) == 32;
  }
  public Bounds2 getLastUser() {
    // Returns the Bounds2 default instance instead of null, so reads need no null check; only
    // hasLastUser tells an unset field from an empty message.
    return lastUser_ == null ? Bounds2.getDefaultInstance() : lastUser_;
  }
  private void setLastUser(Bounds2 value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 32;
    lastUser_ = value;
  }
  public boolean hasLastUpdate() {
    return (presenceBits & 64) == 64;
  }
  public Bounds getLastUpdate() {
    return lastUpdate_ == null ? Bounds.getDefaultInstance() : lastUpdate_;
  }
  private void setLastUpdate(Bounds value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 64;
    lastUpdate_ = value;
  }
  public boolean hasCreator() {
    return (presenceBits & 128) == 128;
  }
  public Bounds2 getCreator() {
    return creator_ == null ? Bounds2.getDefaultInstance() : creator_;
  }
  private void setCreator(Bounds2 value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 128;
    creator_ = value;
  }
  public boolean hasCreatedOn() {
    return (presenceBits & 256) == 256;
  }
  public Bounds getCreatedOn() {
    return createdOn_ == null ? Bounds.getDefaultInstance() : createdOn_;
  }
  private void setCreatedOn(Bounds value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 256;
    createdOn_ = value;
  }
  public boolean hasOperation() {
    return (presenceBits & 512) == 512;
  }
  public String getOperation() {
    return operation_;
  }
  private void setOperation(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 512;
    operation_ = value;
  }
  public boolean hasType() {
    return (presenceBits & 1024) == 1024;
  }
  public int getType() {
    return type_;
  }
  private void setType(int value) {
    presenceBits |= 1024;
    type_ = value;
  }
  /**
   * Returns the internal list itself, not a copy; on a built message that list has been frozen, so
   * callers cannot add to it.
   */
  public java.util.List<Event> getEventsList() {
    return events_;
  }
  public int getEventsCount() {
    return events_.size();
  }
  public Event getEvents(int index) {
    return events_.get(index);
  }
  /**
   * Lists from emptyProtobufList or frozen by makeImmutable report themselves not modifiable, so
   * mutableCopy swaps in a growable copy; once the list is modifiable, later adds go straight in.
   */
  private void ensureEventsIsMutable() {
    if (!events_.isModifiable()) {
      events_ = mutableCopy(events_);
    }
  }
  private void addEvents(Event value) {
    // The null check comes before ensureEventsIsMutable, so a null event throws without copying or
    // changing the list.
    if (value == null) {
      throw new NullPointerException();
    }
    ensureEventsIsMutable();
    events_.add(value);
  }
  private void addAllEvents(Iterable<? extends Event> values) {
    ensureEventsIsMutable();
    // Each value is appended in iteration order after the existing events.
    com.google.protobuf.AbstractMessageLite.addAll(values, events_);
  }
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((presenceBits & 1) == 1) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, getFormInfoId());
    }
    if ((presenceBits & 2) == 2) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(2, getFormRowId());
    }
    if ((presenceBits & 4) == 4) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(3, getMapObjectId());
    }
    if ((presenceBits & 8) == 8) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(4, getFormName());
    }
    if ((presenceBits & 16) == 16) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(5, getSyncVersion());
    }
    if ((presenceBits & 32) == 32) {
      // A nested message costs its one-byte tag, a varint length and its own serialized size.
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(6, getLastUser());
    }
    if ((presenceBits & 64) == 64) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(7, getLastUpdate());
    }
    if ((presenceBits & 128) == 128) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(8, getCreator());
    }
    if ((presenceBits & 256) == 256) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(9, getCreatedOn());
    }
    if ((presenceBits & 512) == 512) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(10, getOperation());
    }
    if ((presenceBits & 1024) == 1024) {
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(11, getType());
    }
    // Each event is counted as its own field-12 entry and an empty list adds nothing; for example
    // three events of 10 bytes each add 3 * (1 + 1 + 10) = 36 bytes.
    for (int i = 0; i < events_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(12, events_.get(i));
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
    if ((presenceBits & 1) == 1) {
      output.writeInt32(1, getFormInfoId());
    }
    if ((presenceBits & 2) == 2) {
      output.writeInt32(2, getFormRowId());
    }
    if ((presenceBits & 4) == 4) {
      output.writeInt32(3, getMapObjectId());
    }
    if ((presenceBits & 8) == 8) {
      output.writeString(4, getFormName());
    }
    if ((presenceBits & 16) == 16) {
      output.writeString(5, getSyncVersion());
    }
    if ((presenceBits & 32) == 32) {
      output.writeMessage(6, getLastUser());
    }
    if ((presenceBits & 64) == 64) {
      output.writeMessage(7, getLastUpdate());
    }
    if ((presenceBits & 128) == 128) {
      output.writeMessage(8, getCreator());
    }
    if ((presenceBits & 256) == 256) {
      output.writeMessage(9, getCreatedOn());
    }
    if ((presenceBits & 512) == 512) {
      output.writeString(10, getOperation());
    }
    if ((presenceBits & 1024) == 1024) {
      output.writeInt32(11, getType());
    }
    // Events are written one entry per element, in list order, after all single fields.
    for (int i = 0; i < events_.size(); i++) {
      output.writeMessage(12, events_.get(i));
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
        return new FormAction();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Freezing events_ here is what keeps a built message's list from changing; the scalar and
        // nested fields need no step.
        events_.makeImmutable();
        return null;
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        FormAction other = (FormAction) arg2;
        formInfoId_ = visitor.visitInt(hasFormInfoId(), formInfoId_, other.hasFormInfoId(), other.formInfoId_);
        formRowId_ = visitor.visitInt(hasFormRowId(), formRowId_, other.hasFormRowId(), other.formRowId_);
        mapObjectId_ = visitor.visitInt(hasMapObjectId(), mapObjectId_, other.hasMapObjectId(), other.mapObjectId_);
        formName_ = visitor.visitString(hasFormName(), formName_, other.hasFormName(), other.formName_);
        syncVersion_ = visitor.visitString(hasSyncVersion(), syncVersion_, other.hasSyncVersion(), other.syncVersion_);
        // visitMessage takes no has flags, because null itself marks an unset nested field; when
        // both sides are set during a merge, the two are merged field by field.
        lastUser_ = visitor.visitMessage(lastUser_, other.lastUser_);
        lastUpdate_ = visitor.visitMessage(lastUpdate_, other.lastUpdate_);
        creator_ = visitor.visitMessage(creator_, other.creator_);
        createdOn_ = visitor.visitMessage(createdOn_, other.createdOn_);
        operation_ = visitor.visitString(hasOperation(), operation_, other.hasOperation(), other.operation_);
        type_ = visitor.visitInt(hasType(), type_, other.hasType(), other.type_);
        // On merge, visitList appends the other message's events after this one's, copying first
        // if this list is frozen.
        events_ = visitor.visitList(events_, other.events_);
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
            // Tags are field number times 8 plus wire type: ints are varints (mapObjectId 24 =
            // 3*8+0, type 88 = 11*8+0), while strings, nested messages and events are
            // length-delimited (lastUser 50 = 6*8+2, events 98 = 12*8+2).
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 8: {
                formInfoId_ = input.readInt32();
                presenceBits |= 1;
                break;
              }
              case 16: {
                formRowId_ = input.readInt32();
                presenceBits |= 2;
                break;
              }
              case 24: {
                mapObjectId_ = input.readInt32();
                presenceBits |= 4;
                break;
              }
              case 34: {
                formName_ = input.readString();
                presenceBits |= 8;
                break;
              }
              case 42: {
                syncVersion_ = input.readString();
                presenceBits |= 16;
                break;
              }
              case 50: {
                Bounds2.Builder subBuilder = null;
                // If the field was already read earlier in this input, the new occurrence is
                // merged into the old one rather than replacing it: toBuilder copies the old
                // value, mergeFrom overlays what the new one sets, and buildPartial builds without
                // an initialization check.
                if ((presenceBits & 32) == 32) {
                  subBuilder = lastUser_.toBuilder();
                }
                // readMessage reads a varint length and parses exactly that many bytes with the
                // given parser.
                lastUser_ = input.readMessage(Bounds2.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(lastUser_);
                  lastUser_ = subBuilder.buildPartial();
                }
                presenceBits |= 32;
                break;
              }
              case 58: {
                Bounds.Builder subBuilder = null;
                if ((presenceBits & 64) == 64) {
                  subBuilder = lastUpdate_.toBuilder();
                }
                lastUpdate_ = input.readMessage(Bounds.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(lastUpdate_);
                  lastUpdate_ = subBuilder.buildPartial();
                }
                presenceBits |= 64;
                break;
              }
              case 66: {
                Bounds2.Builder subBuilder = null;
                if ((presenceBits & 128) == 128) {
                  subBuilder = creator_.toBuilder();
                }
                creator_ = input.readMessage(Bounds2.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(creator_);
                  creator_ = subBuilder.buildPartial();
                }
                presenceBits |= 128;
                break;
              }
              case 74: {
                Bounds.Builder subBuilder = null;
                if ((presenceBits & 256) == 256) {
                  subBuilder = createdOn_.toBuilder();
                }
                createdOn_ = input.readMessage(Bounds.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(createdOn_);
                  createdOn_ = subBuilder.buildPartial();
                }
                presenceBits |= 256;
                break;
              }
              case 82: {
                operation_ = input.readString();
                presenceBits |= 512;
                break;
              }
              case 88: {
                type_ = input.readInt32();
                presenceBits |= 1024;
                break;
              }
              case 98: {
                // The same copy rule as ensureEventsIsMutable applies, and each field-12 entry
                // appends one Event in input order.
                if (!events_.isModifiable()) {
                  events_ = mutableCopy(events_);
                }
                events_.add(input.readMessage(Event.parser(), extensionRegistry));
                break;
              }
              default: {
                // Unrecognised tags are kept in unknownFields so writeTo sends them back; a false
                // return on an end-group tag stops the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Failures leave as a RuntimeException with the partly parsed message attached; a
            // plain IOException is first turned into InvalidProtocolBufferException.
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
        // Double-checked locking on the volatile PARSER builds the parser at most once across
        // threads.
        if (PARSER == null) {
          synchronized (FormAction.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<FormAction>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static {
    // makeImmutable also freezes the default instance's empty events list, which builders start
    // from and must copy before adding.
    DEFAULT_INSTANCE = new FormAction();
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static FormAction getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static com.google.protobuf.Parser<FormAction> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  public static FormAction parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /** The form files carried with this action. */
  public java.util.List<Event> getFiles() {
    // Gives the same internal list as getEventsList, with no copy and the same frozen state.
    return getEventsList();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      FormAction, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    /**
     * The builder starts on the shared default instance; its first change copies it through
     * copyOnWrite.
     */
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public Builder setFormInfoId(int value) {
      copyOnWrite();
      instance.setFormInfoId(value);
      return this;
    }
    public Builder setFormRowId(int value) {
      copyOnWrite();
      instance.setFormRowId(value);
      return this;
    }
    public Builder setMapObjectId(int value) {
      copyOnWrite();
      instance.setMapObjectId(value);
      return this;
    }
    public Builder setFormName(String value) {
      copyOnWrite();
      instance.setFormName(value);
      return this;
    }
    public Builder setSyncVersion(String value) {
      copyOnWrite();
      instance.setSyncVersion(value);
      return this;
    }
    public Builder setLastUser(Bounds2 value) {
      // Setting a nested message through the builder replaces the whole value, whereas a repeated
      // field in parsed input is merged into the old one.
      copyOnWrite();
      instance.setLastUser(value);
      return this;
    }
    public Builder setLastUpdate(Bounds value) {
      copyOnWrite();
      instance.setLastUpdate(value);
      return this;
    }
    public Builder setCreator(Bounds2 value) {
      copyOnWrite();
      instance.setCreator(value);
      return this;
    }
    public Builder setCreatedOn(Bounds value) {
      copyOnWrite();
      instance.setCreatedOn(value);
      return this;
    }
    public Builder setOperation(String value) {
      copyOnWrite();
      instance.setOperation(value);
      return this;
    }
    public Builder setType(int value) {
      copyOnWrite();
      instance.setType(value);
      return this;
    }
    public Builder addEvents(Event value) {
      // copyOnWrite comes first, so if an earlier build froze the events list, instance.addEvents
      // copies it and the built message's list stays as it was.
      copyOnWrite();
      instance.addEvents(value);
      return this;
    }
    public Builder addAllEvents(Iterable<? extends Event> values) {
      // A null iterable or element fails inside instance.addAllEvents, after copyOnWrite has
      // already run.
      copyOnWrite();
      instance.addAllEvents(values);
      return this;
    }
  }
}
