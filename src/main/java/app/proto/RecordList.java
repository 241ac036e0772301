/*
 * Holds a repeated list of Record messages under field 1 and converts it to and from the protobuf
 * wire format. Parsing appends one Record for each occurrence of tag 10, copying the list into a
 * modifiable one before the first append. writeTo and getSerializedSize walk the list in order. A
 * frozen default instance with an empty list seeds builders and the shared parser, and
 * parseFrom(byte[]) is the public way to decode.
 */
package app.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import java.io.IOException;

public final class RecordList extends GeneratedMessageLite<
    RecordList, RecordList.RecordListBuilder> implements MessageLiteOrBuilder {
  /**
   * Starts with the runtime's shared empty list, which is not modifiable; the parse case swaps in
   * a mutable copy before adding.
   */
  private RecordList() {
    items_ = GeneratedMessageLite.emptyProtobufList();
  }
  private Internal.ProtobufList<Record> items_;
  /**
   * Returns the backing list itself, so once the message is made immutable that list rejects
   * changes.
   */
  public java.util.List<Record>
      getItems() {
    return items_;
  }
  
  @Override
  public void writeTo(final CodedOutputStream output)
      throws java.io.IOException {
    // Each element is written as its own occurrence of field 1. getSerializedSize() must count the elements the
    // same way.
    for (int i = 0; i < items_.size(); i++) {
      output.writeMessage(1, items_.get(i));
    }
    unknownFields.writeTo(output);
  }
  
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;
    size = 0;
    // Each element adds its tag, its length prefix and its body. Three Records of 5 bytes each
    // count 3 × (1 + 1 + 5) = 21 bytes.
    for (int i = 0; i < items_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(1, items_.get(i));
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }
  
  public static final class RecordListBuilder extends
      GeneratedMessageLite.Builder<RecordList, RecordListBuilder> implements MessageLiteOrBuilder {
    private RecordListBuilder() {
      super(defaultInstance);
    }
  }
  @Override
  @SuppressWarnings("unchecked")
  protected final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new RecordList();
      }
      case IS_INITIALIZED: {
        return defaultInstance;
      }
      case MAKE_IMMUTABLE: {
        // Freezes the list so the default instance and finished messages cannot be altered through
        // getItems.
        items_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new RecordListBuilder();
      }
      case VISIT: {
        GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
        
        RecordList other = (RecordList) arg1;
        // visitList combines the two lists; on a merge the runtime's visitor appends other's items
        // after this one's.
        items_= visitor.visitList(items_, other.items_);
        if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
        }
        
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            int tag = input.readTag();
            switch (tag) {
              case 0: {
                done = true;
                break;
              }
              case 10: {
                // The list may be the shared empty one or a frozen one, so it is copied into a
                // modifiable list before the first append.
                if (!items_.isModifiable()) {
                  items_ = GeneratedMessageLite
                      .mutableCopy(items_);
                }
                // Each item is length-delimited and read with Record's parser, so Record's own
                // stream case fills it in.
                items_.add(
                    input.readMessage(Record.parser(), extensionRegistry));
                break;
              }
              default: {
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // As in Record, the partly filled list is attached to the exception before it is
            // wrapped in an unchecked one.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Falls through to return the default instance.
      }
      case GET_DEFAULT_INSTANCE: {
        return defaultInstance;
      }
      case GET_PARSER: {
        if (parserCache == null) {
          synchronized (RecordList.class) {
            if (parserCache == null) {
              parserCache = new GeneratedMessageLite.DefaultInstanceBasedParser<RecordList>(defaultInstance);
            }
          }
        }
        return parserCache;
      }
    }
    throw new UnsupportedOperationException();
  }
  private static final RecordList defaultInstance;
  static {
    defaultInstance = new RecordList();
    defaultInstance.makeImmutable();
  }
  /**
   * Decodes a whole byte array through the base class helper, using the default instance as the
   * template. Malformed input surfaces as InvalidProtocolBufferException.
   */
  public static RecordList parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(defaultInstance, data);
  }
  private static volatile Parser<RecordList> parserCache;
  public static Parser<RecordList> parser() {
    return defaultInstance.getParserForType();
  }
}
