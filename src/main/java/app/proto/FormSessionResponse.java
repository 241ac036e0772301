/*
 * Holds the FormAction list of one session as a protobuf lite message and converts it to and from
 * the wire format. Builder calls first take a private copy of the instance, then reach the private
 * add methods, which copy the frozen list before appending. getSerializedSize and writeTo walk
 * that list in order. dynamicMethod is the one entry the protobuf runtime calls to create, merge,
 * parse and freeze instances and to hand out the parser. The shared DEFAULT_INSTANCE, frozen in
 * the static block, seeds every builder and parser.
 */
package app.proto;

/**
 * The form actions of one sync session: repeated FormAction actions = 1.
 */
public final class FormSessionResponse extends com.google.protobuf.GeneratedMessageLite<FormSessionResponse, FormSessionResponse.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private static final FormSessionResponse DEFAULT_INSTANCE;
  private static volatile com.google.protobuf.Parser<FormSessionResponse> PARSER;
  /**
   * Starts as the shared empty list and is frozen by makeImmutable, so each write path has to pass
   * through a mutable copy first.
   */
  private com.google.protobuf.Internal.ProtobufList<FormAction> actions_;
  private FormSessionResponse() {
    actions_ = emptyProtobufList();
  }
  public java.util.List<FormAction> getActionsList() {
    return actions_;
  }
  public int getActionsCount() {
    return actions_.size();
  }
  public FormAction getActions(int index) {
    return actions_.get(index);
  }
  /**
   * Copies only while the list is frozen, as on the first add into a fresh instance that still
   * shares the empty list; later adds reuse the copy, so a built message's list is not changed in
   * place.
   */
  private void ensureActionsIsMutable() {
    if (!actions_.isModifiable()) {
      actions_ = mutableCopy(actions_);
    }
  }
  private void addActions(FormAction value) {
    // Null is rejected before any copy is made, so a failed add leaves the list as it was.
    if (value == null) {
      throw new NullPointerException();
    }
    ensureActionsIsMutable();
    actions_.add(value);
  }
  private void addAllActions(Iterable<? extends FormAction> values) {
    ensureActionsIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(values, actions_);
  }
  @Override
  public int getSerializedSize() {
    // A value of -1 means the size has not been computed yet; the cached number stays right only
    // because a built message is not changed afterwards.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    for (int i = 0; i < actions_.size(); i++) {
      // Each action costs its tag, a length prefix and its own encoded bytes; for an action of 5
      // bytes that is 1 + 1 + 5 = 7.
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(1, actions_.get(i));
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
    for (int i = 0; i < actions_.size(); i++) {
      // Actions go out in list order, each under field number 1, so their order survives a round
      // trip.
      output.writeMessage(1, actions_.get(i));
    }
    // Fields that were read but not recognised are written back after the known ones.
    unknownFields.writeTo(output);
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg1, Object arg2) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new FormSessionResponse();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        actions_.makeImmutable();
        return null;
      }
      case VISIT: {
        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg1;
        FormSessionResponse other = (FormSessionResponse) arg2;
        actions_ = visitor.visitList(actions_, other.actions_);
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
              // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), the length-delimited form in
              // which each FormAction arrives; every occurrence appends one more action.
              case 10: {
                if (!actions_.isModifiable()) {
                  actions_ = mutableCopy(actions_);
                }
                actions_.add(input.readMessage(FormAction.parser(), extensionRegistry));
                break;
              }
              default: {
                // Unrecognised tags are kept in unknownFields; a false result, as for an end-group
                // tag, ends the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // The partly filled message travels with the exception, so the caller can see what was
            // read before the failure.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // A plain I/O error is first turned into a protocol exception so both failures reach
            // the caller in the same shape.
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // The stream case has no return of its own, so when its loop ends control falls through to
      // here and the default instance is returned.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked creation: the volatile field lets later callers see the finished parser
        // without taking the lock.
        if (PARSER == null) {
          synchronized (FormSessionResponse.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<FormSessionResponse>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static {
    DEFAULT_INSTANCE = new FormSessionResponse();
    // Freezing the default instance also freezes its list, which makes each builder copy the list
    // before its first add.
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static FormSessionResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static com.google.protobuf.Parser<FormSessionResponse> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  public static FormSessionResponse parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Alias of getActionsList that returns the same list object.
   */
  public java.util.List<FormAction> getActions() {
    return getActionsList();
  }
  public int getActionCount() {
    return getActionsCount();
  }
  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      FormSessionResponse, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public Builder addActions(FormAction value) {
      // copyOnWrite gives the builder its own instance before the private add runs, so a message
      // that was already built stays as it was.
      copyOnWrite();
      instance.addActions(value);
      return this;
    }
    public Builder addAllActions(Iterable<? extends FormAction> values) {
      copyOnWrite();
      instance.addAllActions(values);
      return this;
    }
  }
}
