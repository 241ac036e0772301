/*
 * Holds a repeated list of Range messages, field 1, in protobuf-lite form. The list starts as the
 * library's empty list and is replaced by a mutable copy on the first add, whether that add comes
 * from Builder or from stream parsing. MAKE_IMMUTABLE freezes the list again. Sizing, writing and
 * parsing each walk the list in order, and every item is framed with tag 10.
 */
package app.proto;

/**
 * The id pairs the server answers with: repeated Range items = 1.
 */
public final class RangeList extends com.google.protobuf.GeneratedMessageLite<RangeList, RangeList.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private static final RangeList DEFAULT_INSTANCE;
  private static volatile com.google.protobuf.Parser<RangeList> PARSER;
  /**
   * Never null: the constructor sets it to the empty list, and each later assignment comes from
   * mutableCopy or visitList.
   */
  private com.google.protobuf.Internal.ProtobufList<Range> items_;
  private RangeList() {
    items_ = emptyProtobufList();
  }
  /**
   * Returns the internal list itself, not a copy. Items appear in the order they were added or
   * parsed.
   */
  public java.util.List<Range> getItemsList() {
    return items_;
  }
  public int getItemsCount() {
    return items_.size();
  }
  public Range getItems(int index) {
    return items_.get(index);
  }
  private void ensureItemsIsMutable() {
    // A list that is not modifiable, such as the shared empty list or a frozen one, is copied
    // before any add, so other messages holding that list are not affected.
    if (!items_.isModifiable()) {
      items_ = mutableCopy(items_);
    }
  }
  private void addItems(Range value) {
    // A null item is rejected here. addAllItems passes its values to the library helper without
    // this check.
    if (value == null) {
      throw new NullPointerException();
    }
    ensureItemsIsMutable();
    items_.add(value);
  }
  private void addAllItems(Iterable<? extends Range> values) {
    ensureItemsIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(values, items_);
  }
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    // Each item costs a one-byte tag, a varint length and its body. For example, two items of 4
    // bytes each give 2 × (1 + 1 + 4) = 12 bytes, plus any unknown fields.
    for (int i = 0; i < items_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(1, items_.get(i));
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
    for (int i = 0; i < items_.size(); i++) {
      output.writeMessage(1, items_.get(i));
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
        return new RangeList();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Freezing the list here is what keeps a built RangeList, including the default instance,
        // from changing afterwards.
        items_.makeImmutable();
        return null;
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        RangeList other = (RangeList) arg2;
        // The visitor decides how the two lists combine; under a merge, the other message's items
        // are added to this list.
        items_ = visitor.visitList(items_, other.items_);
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
              // Tag 10 is field 1 with the length-delimited wire type (1 × 8 + 2). Each occurrence
              // adds one Range, so repeated items keep their order in the stream.
              case 10: {
                // This makes the same mutable copy as ensureItemsIsMutable, so parsing into a
                // frozen or empty list never changes the original.
                if (!items_.isModifiable()) {
                  items_ = mutableCopy(items_);
                }
                items_.add(input.readMessage(Range.parser(), extensionRegistry));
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
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // Once the parse loop ends, MERGE_FROM_STREAM falls into this case and returns
      // DEFAULT_INSTANCE.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        if (PARSER == null) {
          synchronized (RangeList.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<RangeList>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static {
    DEFAULT_INSTANCE = new RangeList();
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static RangeList getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static com.google.protobuf.Parser<RangeList> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  public static RangeList parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Returns the same list object as getItemsList.
   */
  public java.util.List<Range> getItems() {
    return getItemsList();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      RangeList, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    /**
     * Like PicturePayload's builder, this starts on the shared default instance and copies it on
     * the first add.
     */
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public Builder addItems(Range value) {
      // copyOnWrite runs before each add so that items are appended to the builder's own copy.
      copyOnWrite();
      instance.addItems(value);
      return this;
    }
    public Builder addAllItems(Iterable<? extends Range> values) {
      copyOnWrite();
      instance.addAllItems(values);
      return this;
    }
  }
}
