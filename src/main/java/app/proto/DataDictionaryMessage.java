/*
 * Represents one dictionary record: an int32 id, three strings and a repeated list of
 * DictionaryEntryMessage, encoded under field numbers 1 to 5. Singular fields carry a presence bit
 * in presenceBits, set by the private setters, by parsing and by merging; getSerializedSize and
 * writeTo emit only fields whose bit is set, then every entry, then unknown fields. Builders copy
 * the frozen default instance on first write and call the private setters, so the message itself
 * exposes only getters and has* checks.
 */
package app.proto;

/**
 * One data dictionary with its values. Fields: 1 id, 2 title, 3 description, 4 creator,
 * 5 repeated entries.
 */
public final class DataDictionaryMessage extends com.google.protobuf.GeneratedMessageLite<DataDictionaryMessage, DataDictionaryMessage.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private static final DataDictionaryMessage DEFAULT_INSTANCE;
  private static volatile com.google.protobuf.Parser<DataDictionaryMessage> PARSER;
  /**
   * Bit 1 marks id, 2 title, 4 description, 8 creator; the entries list has no bit, and its size
   * alone tells whether any were set.
   */
  private int presenceBits;
  private int id_ = 0;
  /**
   * Strings start empty rather than null and each setter refuses null, so an unset field reads as
   * an empty string.
   */
  private String title_ = "";
  private String description_ = "";
  private String creator_ = "";
  private com.google.protobuf.Internal.ProtobufList<DictionaryEntryMessage> entries_;
  private DataDictionaryMessage() {
    entries_ = emptyProtobufList();
  }
  public boolean hasId() {
    // Presence is read from the bit, not the value, so an id set explicitly to 0 reports true
    // while a never-set id reports false.
    return (presenceBits & 1) == 1;
  }
  public int getId() {
    return id_;
  }
  private void setId(int value) {
    presenceBits |= 1;
    id_ = value;
  }
  public boolean hasTitle() {
    return (presenceBits & 2) == 2;
  }
  public String getTitle() {
    return title_;
  }
  private void setTitle(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 2;
    title_ = value;
  }
  public boolean hasDescription() {
    return (presenceBits & 4) == 4;
  }
  public String getDescription() {
    return description_;
  }
  private void setDescription(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 4;
    description_ = value;
  }
  public boolean hasCreator() {
    return (presenceBits & 8) == 8;
  }
  public String getCreator() {
    return creator_;
  }
  private void setCreator(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 8;
    creator_ = value;
  }
  public java.util.List<DictionaryEntryMessage> getEntriesList() {
    return entries_;
  }
  public int getEntriesCount() {
    return entries_.size();
  }
  public DictionaryEntryMessage getEntries(int index) {
    return entries_.get(index);
  }
  private void ensureEntriesIsMutable() {
    if (!entries_.isModifiable()) {
      entries_ = mutableCopy(entries_);
    }
  }
  private void addEntries(DictionaryEntryMessage value) {
    // Null is refused before the guard runs, leaving entries_ untouched.
    if (value == null) {
      throw new NullPointerException();
    }
    ensureEntriesIsMutable();
    entries_.add(value);
  }
  private void addAllEntries(Iterable<? extends DictionaryEntryMessage> values) {
    ensureEntriesIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(values, entries_);
  }
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    // -1 marks a size not yet computed; a stored value is reused as is on later calls.
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((presenceBits & 1) == 1) {
      // Only flagged fields count: an id of 5 adds one tag byte plus one varint byte, 2 in all,
      // while an unset id adds nothing even if id_ holds a value.
      size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, getId());
    }
    if ((presenceBits & 2) == 2) {
      // A string adds tag, length prefix and its UTF-8 bytes, so a title of "ab" adds 1 + 1 + 2 =
      // 4.
      size += com.google.protobuf.CodedOutputStream.computeStringSize(2, getTitle());
    }
    if ((presenceBits & 4) == 4) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(3, getDescription());
    }
    if ((presenceBits & 8) == 8) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(4, getCreator());
    }
    for (int i = 0; i < entries_.size(); i++) {
      // Entries have no presence bit and are always counted, each as tag, length prefix and its
      // own encoded size.
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(5, entries_.get(i));
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
    // Fields go out in ascending field number, matching the order getSerializedSize sums them,
    // followed by every entry and then the unknown fields.
    if ((presenceBits & 1) == 1) {
      output.writeInt32(1, getId());
    }
    if ((presenceBits & 2) == 2) {
      output.writeString(2, getTitle());
    }
    if ((presenceBits & 4) == 4) {
      output.writeString(3, getDescription());
    }
    if ((presenceBits & 8) == 8) {
      output.writeString(4, getCreator());
    }
    for (int i = 0; i < entries_.size(); i++) {
      output.writeMessage(5, entries_.get(i));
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
        return new DataDictionaryMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        entries_.makeImmutable();
        return null;
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        DataDictionaryMessage other = (DataDictionaryMessage) arg2;
        // Each visit call receives both sides' presence flags and values and returns the value to
        // keep in this instance.
        id_ = visitor.visitInt(hasId(), id_, other.hasId(), other.id_);
        title_ = visitor.visitString(hasTitle(), title_, other.hasTitle(), other.title_);
        description_ = visitor.visitString(hasDescription(), description_, other.hasDescription(), other.description_);
        creator_ = visitor.visitString(hasCreator(), creator_, other.hasCreator(), other.creator_);
        entries_ = visitor.visitList(entries_, other.entries_);
        // Bits are combined only for a merge, so a field becomes present if either side had it;
        // other visits leave presenceBits as they were.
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
              // Tag 8 is field 1 as a varint; every singular case sets the same bit its setter
              // would, so parsed and built messages agree on their has* answers.
              case 8: {
                id_ = input.readInt32();
                presenceBits |= 1;
                break;
              }
              // Tags 18, 26 and 34 are fields 2, 3 and 4 as length-delimited strings; a field seen
              // twice keeps the later value.
              case 18: {
                title_ = input.readString();
                presenceBits |= 2;
                break;
              }
              case 26: {
                description_ = input.readString();
                presenceBits |= 4;
                break;
              }
              case 34: {
                creator_ = input.readString();
                presenceBits |= 8;
                break;
              }
              case 42: {
                // Tag 42 is field 5; entries append in arrival order, and the list is copied first
                // if it is still frozen or shared.
                if (!entries_.isModifiable()) {
                  entries_ = mutableCopy(entries_);
                }
                entries_.add(input.readMessage(DictionaryEntryMessage.parser(), extensionRegistry));
                break;
              }
              default: {
                // Unknown tags are preserved in unknownFields; a false return, as for an end-group
                // tag, ends parsing.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // I/O failures get the same treatment as parse errors: wrapped with the partly filled
            // message and rethrown unchecked.
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // The stream case falls through to here once the loop ends and returns the default instance.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked lazy creation under the class lock, backed by the volatile PARSER field.
        if (PARSER == null) {
          synchronized (DataDictionaryMessage.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<DataDictionaryMessage>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static {
    DEFAULT_INSTANCE = new DataDictionaryMessage();
    // Freezing the default instance forces every builder to copy it before writing.
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static DataDictionaryMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static com.google.protobuf.Parser<DataDictionaryMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  public static DataDictionaryMessage parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      DataDictionaryMessage, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public Builder setId(int value) {
      // copyOnWrite gives the builder a private instance before the setter flags and stores the
      // value; the other builder methods follow the same two steps.
      copyOnWrite();
      instance.setId(value);
      return this;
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
    public Builder addEntries(DictionaryEntryMessage value) {
      copyOnWrite();
      instance.addEntries(value);
      return this;
    }
    public Builder addAllEntries(Iterable<? extends DictionaryEntryMessage> values) {
      copyOnWrite();
      instance.addAllEntries(values);
      return this;
    }
  }
}
