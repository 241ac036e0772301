/*
 * Holds a record of fourteen optional fields (int32 values, strings and nested Anchor, Bounds2 and
 * Bounds messages) and converts it to and from the protobuf wire format. Each field owns one bit
 * in presence: the has-methods test that bit, writeTo and getSerializedSize emit or count only
 * fields whose bit is on, and the stream-reading case of dynamicMethod sets the bit as it reads
 * each field. The protobuf-lite runtime drives creation, merging, parsing and freezing through
 * dynamicMethod. One immutable default instance, created at class load, seeds builders and the
 * shared parser.
 */
package app.proto;

import app.bounds.Anchor;
import app.bounds.Bounds;
import app.bounds.Bounds2;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import java.io.IOException;

public final class Record extends GeneratedMessageLite<Record, Record.RecordBuilder> implements MessageLiteOrBuilder {
  /**
   * Private, so new instances come only from the NEW_MUTABLE_INSTANCE case and the static default
   * instance.
   */
  private Record() {}
  // Bit flags marking which optional fields have been set.
  private int presence;
  private int code_;
  /**
   * Needed because getCode alone cannot tell an unset code from an explicit 0: both read as 0.
   */
  public boolean hasCode() {
    return ((presence & 0x00000001) == 0x00000001);
  }
  public int getCode() {
    return code_;
  }
  
  private int level_;
  public boolean hasLevel() {
    return ((presence & 0x00000002) == 0x00000002);
  }
  public int getLevel() {
    return level_;
  }
  
  /**
   * Strings start non-null so the getters never return null. Only the presence bit tells whether
   * the field was set.
   */
  private String title_ = "";
  public boolean hasTitle() {
    return ((presence & 0x00000004) == 0x00000004);
  }
  public String getTitle() {
    return title_;
  }
  
  private String summary_ = "";
  public boolean hasSummary() {
    return ((presence & 0x00000008) == 0x00000008);
  }
  public String getSummary() {
    return summary_;
  }
  
  private int rank_;
  public boolean hasRank() {
    return ((presence & 0x00000010) == 0x00000010);
  }
  public int getRank() {
    return rank_;
  }
  
  private String tag_ = "";
  public boolean hasTag() {
    return ((presence & 0x00000020) == 0x00000020);
  }
  public String getTag() {
    return tag_;
  }
  
  private Anchor origin_;
  public boolean hasOrigin() {
    return ((presence & 0x00000040) == 0x00000040);
  }
  /**
   * Returns the shared Anchor default instance when origin was never set, so callers and writeTo
   * never get null. Use hasOrigin to tell an unset origin from an empty Anchor.
   */
  public Anchor getOrigin() {
    if (origin_ == null) {
      return Anchor.getDefaultInstance();
    }
    return origin_;
  }
  
  private String label_ = "";
  public boolean hasLabel() {
    return ((presence & 0x00000080) == 0x00000080);
  }
  public String getLabel() {
    return label_;
  }
  
  private Bounds2 range_;
  public boolean hasRange() {
    return ((presence & 0x00000100) == 0x00000100);
  }
  /**
   * Follows the same rule as getOrigin: a null range reads as the Bounds2 default instance.
   */
  public Bounds2 getRange() {
    if (range_ == null) {
      return Bounds2.getDefaultInstance();
    }
    return range_;
  }
  
  private String note_ = "";
  public boolean hasNote() {
    return ((presence & 0x00000200) == 0x00000200);
  }
  public String getNote() {
    return note_;
  }
  
  /**
   * start, end and extra use field numbers 101 to 103 and weight uses 104, so their tags take two
   * bytes on the wire instead of one.
   */
  private Anchor start_;
  public boolean hasStart() {
    return ((presence & 0x00000400) == 0x00000400);
  }
  public Anchor getStart() {
    if (start_ == null) {
      return Anchor.getDefaultInstance();
    }
    return start_;
  }
  
  private Anchor end_;
  public boolean hasEnd() {
    return ((presence & 0x00000800) == 0x00000800);
  }
  public Anchor getEnd() {
    if (end_ == null) {
      return Anchor.getDefaultInstance();
    }
    return end_;
  }
  
  private Bounds extra_;
  public boolean hasExtra() {
    return ((presence & 0x00001000) == 0x00001000);
  }
  public Bounds getExtra() {
    if (extra_ == null) {
      return Bounds.getDefaultInstance();
    }
    return extra_;
  }
  
  private int weight_;
  public boolean hasWeight() {
    return ((presence & 0x00002000) == 0x00002000);
  }
  public int getWeight() {
    return weight_;
  }
  
  /**
   * Fields are written in ascending field number, and only when their presence bit is on. An unset
   * field adds no bytes. These checks must match the ones in getSerializedSize() exactly, or the counted size and
   * the written bytes disagree.
   */
  @Override
  public void writeTo(final CodedOutputStream output)
      throws java.io.IOException {
    if ((presence & 0x00000001) == 0x00000001) {
      // The tag written is the field number shifted left three bits plus the wire type. Field 1 as
      // a varint gives 1 << 3 | 0 = 8, which is the case the stream parser matches for code.
      output.writeInt32(1, code_);
    }
    if ((presence & 0x00000002) == 0x00000002) {
      output.writeInt32(2, level_);
    }
    if ((presence & 0x00000004) == 0x00000004) {
      output.writeString(3, getTitle());
    }
    if ((presence & 0x00000008) == 0x00000008) {
      output.writeString(4, getSummary());
    }
    if ((presence & 0x00000010) == 0x00000010) {
      output.writeInt32(5, rank_);
    }
    if ((presence & 0x00000020) == 0x00000020) {
      output.writeString(6, getTag());
    }
    if ((presence & 0x00000040) == 0x00000040) {
      // writeMessage puts the Anchor's serialized length before its bytes, so the nested size is
      // computed first.
      output.writeMessage(7, getOrigin());
    }
    if ((presence & 0x00000080) == 0x00000080) {
      output.writeString(8, getLabel());
    }
    if ((presence & 0x00000100) == 0x00000100) {
      output.writeMessage(9, getRange());
    }
    if ((presence & 0x00000200) == 0x00000200) {
      output.writeString(10, getNote());
    }
    if ((presence & 0x00000400) == 0x00000400) {
      output.writeMessage(101, getStart());
    }
    if ((presence & 0x00000800) == 0x00000800) {
      output.writeMessage(102, getEnd());
    }
    if ((presence & 0x00001000) == 0x00001000) {
      output.writeMessage(103, getExtra());
    }
    if ((presence & 0x00002000) == 0x00002000) {
      output.writeInt32(104, weight_);
    }
    // Fields read earlier under unrecognized tags are kept in unknownFields and written last, so
    // unknown data survives a parse-then-write round trip.
    unknownFields.writeTo(output);
  }
  
  @Override
  public int getSerializedSize() {
    // memoizedSerializedSize holds -1 until the size is first computed. After that the cached
    // value is returned, which assumes the fields do not change once counted.
    int size = memoizedSerializedSize;
    if (size != -1) return size;
    size = 0;
    if ((presence & 0x00000001) == 0x00000001) {
      // computeInt32Size counts the tag plus the varint. A negative int32 is sign-extended to ten
      // bytes, so code_ = -1 adds 11 bytes while code_ = 1 adds 2.
      size += CodedOutputStream.computeInt32Size(1, code_);
    }
    if ((presence & 0x00000002) == 0x00000002) {
      size += CodedOutputStream.computeInt32Size(2, level_);
    }
    if ((presence & 0x00000004) == 0x00000004) {
      size += CodedOutputStream.computeStringSize(3, getTitle());
    }
    if ((presence & 0x00000008) == 0x00000008) {
      size += CodedOutputStream.computeStringSize(4, getSummary());
    }
    if ((presence & 0x00000010) == 0x00000010) {
      size += CodedOutputStream.computeInt32Size(5, rank_);
    }
    if ((presence & 0x00000020) == 0x00000020) {
      size += CodedOutputStream.computeStringSize(6, getTag());
    }
    if ((presence & 0x00000040) == 0x00000040) {
      size += CodedOutputStream.computeMessageSize(7, getOrigin());
    }
    if ((presence & 0x00000080) == 0x00000080) {
      size += CodedOutputStream.computeStringSize(8, getLabel());
    }
    if ((presence & 0x00000100) == 0x00000100) {
      size += CodedOutputStream.computeMessageSize(9, getRange());
    }
    if ((presence & 0x00000200) == 0x00000200) {
      size += CodedOutputStream.computeStringSize(10, getNote());
    }
    if ((presence & 0x00000400) == 0x00000400) {
      // Field 101's tag needs two bytes. An Anchor whose own serialized size is 0 therefore costs
      // 3 bytes here: two for the tag and one for the zero length.
      size += CodedOutputStream.computeMessageSize(101, getStart());
    }
    if ((presence & 0x00000800) == 0x00000800) {
      size += CodedOutputStream.computeMessageSize(102, getEnd());
    }
    if ((presence & 0x00001000) == 0x00001000) {
      size += CodedOutputStream.computeMessageSize(103, getExtra());
    }
    if ((presence & 0x00002000) == 0x00002000) {
      size += CodedOutputStream.computeInt32Size(104, weight_);
    }
    size += unknownFields.getSerializedSize();
    // The size is cached because an enclosing message such as RecordList asks for it twice: once
    // when counting and again when writing the length prefix.
    memoizedSerializedSize = size;
    return size;
  }
  
  /**
   * Declares no setters of its own. It starts from the default instance and exposes only what the
   * base Builder provides.
   */
  public static final class RecordBuilder extends
      GeneratedMessageLite.Builder<Record, RecordBuilder> implements MessageLiteOrBuilder {
    private RecordBuilder() {
      super(defaultInstance);
    }
  }
  /**
   * Single entry point the protobuf-lite runtime calls for each lifecycle operation. The method
   * argument picks the case, and arg0 and arg1 carry its inputs. Any operation not listed falls to
   * the UnsupportedOperationException at the end.
   */
  @Override
  @SuppressWarnings("unchecked")
  protected final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Record();
      }
      case IS_INITIALIZED: {
        return defaultInstance;
      }
      // Record has no list fields, so unlike RecordList there is no collection to freeze here.
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new RecordBuilder();
      }
      // Combines this record with other field by field through the visitor. For ints and strings
      // the visitor sees both has-flags and both values; for nested messages it sees only the two
      // references.
      case VISIT: {
        GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
        
        Record other = (Record) arg1;
        code_ = visitor.visitInt(hasCode(), code_,
            other.hasCode(), other.code_);
        level_ = visitor.visitInt(hasLevel(), level_,
            other.hasLevel(), other.level_);
        title_ = visitor.visitString(hasTitle(), title_,
            other.hasTitle(), other.title_);
        summary_ = visitor.visitString(hasSummary(), summary_,
            other.hasSummary(), other.summary_);
        rank_ = visitor.visitInt(hasRank(), rank_,
            other.hasRank(), other.rank_);
        tag_ = visitor.visitString(hasTag(), tag_,
            other.hasTag(), other.tag_);
        origin_ = visitor.visitMessage(origin_, other.origin_);
        label_ = visitor.visitString(hasLabel(), label_,
            other.hasLabel(), other.label_);
        range_ = visitor.visitMessage(range_, other.range_);
        note_ = visitor.visitString(hasNote(), note_,
            other.hasNote(), other.note_);
        start_ = visitor.visitMessage(start_, other.start_);
        end_ = visitor.visitMessage(end_, other.end_);
        extra_ = visitor.visitMessage(extra_, other.extra_);
        weight_ = visitor.visitInt(hasWeight(), weight_,
            other.hasWeight(), other.weight_);
        // Only a merge ORs in other's presence bits, so a field set on either side counts as set
        // afterward (0x1 merged with 0x4 gives 0x5). Other visitors leave presence as it was.
        if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          presence |= other.presence;
        }
        
        return this;
      }
      // Reads tags until end of input (tag 0) or until parseUnknownField reports an end-group tag.
      // Each known tag is the field number shifted left three bits plus the wire type: 26 = 3 << 3
      // | 2 for the title string, and 810 = 101 << 3 | 2 for start.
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
              // If a scalar field occurs more than once, each occurrence overwrites the earlier
              // value, so the last one in the stream wins.
              case 8: {
                presence |= 0x00000001;
                code_ = input.readInt32();
                break;
              }
              case 16: {
                presence |= 0x00000002;
                level_ = input.readInt32();
                break;
              }
              case 26: {
                // The string is read before the presence bit is set, so a read that throws leaves
                // title marked as unset.
                String s = input.readString();
                
                presence |= 0x00000004;
                title_ = s;
                break;
              }
              case 34: {
                String s = input.readString();
                
                presence |= 0x00000008;
                summary_ = s;
                break;
              }
              case 40: {
                presence |= 0x00000010;
                rank_ = input.readInt32();
                break;
              }
              case 50: {
                String s = input.readString();
                
                presence |= 0x00000020;
                tag_ = s;
                break;
              }
              // If origin was already read from an earlier occurrence, the new Anchor is merged
              // onto the old one instead of replacing it. The bit is tested before being set, so
              // the first occurrence is taken as read.
              case 58: {
                Anchor.Builder subBuilder = null;
                if (((presence & 0x00000040) == 0x00000040)) {
                  subBuilder = origin_.toBuilder();
                }
                origin_ = input.readMessage(Anchor.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(origin_);
                  origin_ = subBuilder.buildPartial();
                }
                presence |= 0x00000040;
                break;
              }
              case 66: {
                String s = input.readString();
                
                presence |= 0x00000080;
                label_ = s;
                break;
              }
              case 74: {
                Bounds2.Builder subBuilder = null;
                if (((presence & 0x00000100) == 0x00000100)) {
                  subBuilder = range_.toBuilder();
                }
                range_ = input.readMessage(Bounds2.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(range_);
                  range_ = subBuilder.buildPartial();
                }
                presence |= 0x00000100;
                break;
              }
              case 82: {
                String s = input.readString();
                
                presence |= 0x00000200;
                note_ = s;
                break;
              }
              // 810 is field 101 with wire type 2; any tag above 127 takes two bytes on the wire.
              case 810: {
                Anchor.Builder subBuilder = null;
                if (((presence & 0x00000400) == 0x00000400)) {
                  subBuilder = start_.toBuilder();
                }
                start_ = input.readMessage(Anchor.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(start_);
                  start_ = subBuilder.buildPartial();
                }
                presence |= 0x00000400;
                break;
              }
              case 818: {
                Anchor.Builder subBuilder = null;
                if (((presence & 0x00000800) == 0x00000800)) {
                  subBuilder = end_.toBuilder();
                }
                end_ = input.readMessage(Anchor.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(end_);
                  end_ = subBuilder.buildPartial();
                }
                presence |= 0x00000800;
                break;
              }
              case 826: {
                Bounds.Builder subBuilder = null;
                if (((presence & 0x00001000) == 0x00001000)) {
                  subBuilder = extra_.toBuilder();
                }
                extra_ = input.readMessage(Bounds.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(extra_);
                  extra_ = subBuilder.buildPartial();
                }
                presence |= 0x00001000;
                break;
              }
              // 832 = 104 << 3 | 0, the varint tag for weight.
              case 832: {
                presence |= 0x00002000;
                weight_ = input.readInt32();
                break;
              }
              // Unrecognized tags are stored in unknownFields so that writeTo can emit them again.
              default: {
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Both handlers attach this partly filled Record to the exception and wrap it in an
            // unchecked one, since dynamicMethod declares no checked exceptions.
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
        // Double-checked lazy creation. Because parserCache is volatile, later calls can skip the
        // lock, and the second null test inside the lock stops two racing threads from each making
        // a parser.
        if (parserCache == null) {
          synchronized (Record.class) {
            if (parserCache == null) {
              parserCache = new GeneratedMessageLite.DefaultInstanceBasedParser<Record>(defaultInstance);
            }
          }
        }
        return parserCache;
      }
    }
    throw new UnsupportedOperationException();
  }
  /**
   * Created and frozen once at class load. It backs the GET_DEFAULT_INSTANCE case, seeds every
   * RecordBuilder and is handed to the parser as its template.
   */
  private static final Record defaultInstance;
  static {
    defaultInstance = new Record();
    defaultInstance.makeImmutable();
  }
  private static volatile Parser<Record> parserCache;
  /**
   * Returns the shared parser, which the lite runtime obtains through the GET_PARSER case.
   * RecordList uses it to read each of its items.
   */
  public static Parser<Record> parser() {
    return defaultInstance.getParserForType();
  }
}
