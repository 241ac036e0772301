/*
 * Holds a repeated list of Catalog messages under field number 1 and moves it to and from the
 * protobuf wire format through the lite runtime. Builders start from the frozen default instance,
 * copy it on their first write and then append through the private add methods. Parsing runs
 * through the MERGE_FROM_STREAM case of dynamicMethod, which appends each field-1 record to
 * items_. getSerializedSize and writeTo walk items_ in the same order, and the size is cached
 * after its first computation.
 */
package app.proto;

/**
 * The projects the server lists: repeated Catalog items = 1.
 */
public final class CatalogList extends com.google.protobuf.GeneratedMessageLite<CatalogList, CatalogList.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  /**
   * Empty instance frozen in the static block; every Builder starts from it, and parser(),
   * parseFrom and getDefaultInstance all route through it.
   */
  private static final CatalogList DEFAULT_INSTANCE;
  /**
   * Built on the first GET_PARSER request; volatile so the double-checked null test outside the
   * lock sees a fully constructed parser.
   */
  private static volatile com.google.protobuf.Parser<CatalogList> PARSER;
  private com.google.protobuf.Internal.ProtobufList<Catalog> items_;
  private CatalogList() {
    // Starts as the library's shared empty list; ensureItemsIsMutable swaps in a mutable copy
    // before the first add.
    items_ = emptyProtobufList();
  }
  public java.util.List<Catalog> getItemsList() {
    return items_;
  }
  public int getItemsCount() {
    return items_.size();
  }
  public Catalog getItems(int index) {
    return items_.get(index);
  }
  private void ensureItemsIsMutable() {
    // A list frozen by MAKE_IMMUTABLE, or still the shared empty one, is replaced by a copy so an
    // add never changes a list another message may hold.
    if (!items_.isModifiable()) {
      items_ = mutableCopy(items_);
    }
  }
  private void addItems(Catalog value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureItemsIsMutable();
    items_.add(value);
  }
  private void addAllItems(Iterable<? extends Catalog> values) {
    ensureItemsIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(values, items_);
  }
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    // Any value other than -1 is a cached result, so items added after the first call would not
    // change the reported size.
    if (size != -1) {
      return size;
    }
    size = 0;
    for (int i = 0; i < items_.size(); i++) {
      // Each item costs its tag byte, a length prefix and its encoded size; writeTo emits the same
      // pieces in the same order, so the two must stay in step.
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
        return new CatalogList();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        items_.makeImmutable();
        return null;
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        CatalogList other = (CatalogList) arg2;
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
              // Tag 10 is field 1 with the length-delimited wire type, (1 << 3) | 2; each
              // occurrence appends one Catalog, so records keep their arrival order.
              case 10: {
                if (!items_.isModifiable()) {
                  items_ = mutableCopy(items_);
                }
                items_.add(input.readMessage(Catalog.parser(), extensionRegistry));
                break;
              }
              default: {
                // Unrecognised tags are kept in unknownFields for re-serialising; a false return,
                // as for an end-group tag, stops the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Parse failures leave as a RuntimeException wrapping an
            // InvalidProtocolBufferException that carries the partly read message.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // The stream case has no return of its own: once tag 0 ends the loop, control falls into
      // this case and returns the default instance.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        if (PARSER == null) {
          synchronized (CatalogList.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<CatalogList>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static {
    DEFAULT_INSTANCE = new CatalogList();
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static CatalogList getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static com.google.protobuf.Parser<CatalogList> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  public static CatalogList parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public java.util.List<Catalog> getItems() {
    return getItemsList();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      CatalogList, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public Builder addItems(Catalog value) {
      // copyOnWrite gives the builder its own instance before the private add runs, so the frozen
      // default instance is not written to.
      copyOnWrite();
      instance.addItems(value);
      return this;
    }
    public Builder addAllItems(Iterable<? extends Catalog> values) {
      copyOnWrite();
      instance.addAllItems(values);
      return this;
    }
  }
}
