/*
 * Holds two signed 64-bit values and converts them to and from the protocol buffer binary format
 * on the lite runtime. Instances are built through Builder, whose setters copy the shared instance
 * on the first write and then change the private fields. writeTo and getSerializedSize both skip
 * zero fields, so the byte count matches what is written. Parsing, default lookup and parser
 * creation all go through dynamicMethod, which the base class calls with a MethodToInvoke tag. The
 * immutable DEFAULT_INSTANCE, sealed in the static block, is the template for builders and for the
 * lazily created parser.
 */
package app.bounds;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Message with two int64 fields, lo as field 1 and hi as field 2, both sent as fixed 64-bit
 * values. Zero counts as unset throughout.
 */
public final class Bounds2 extends GeneratedMessageLite<Bounds2, Bounds2.Builder> implements MessageLiteOrBuilder {
    /**
     * Shared all-zero instance that newBuilder, parser and the Builder constructor all start from,
     * so it must not change once the static block has made it immutable.
     */
    private static final Bounds2 DEFAULT_INSTANCE = new Bounds2();
    private long lo_;
    private long hi_;
    /**
     * Created on the first GET_PARSER request; volatile so the double-checked lock there hands
     * other threads a fully built parser.
     */
    private static volatile Parser<Bounds2> PARSER;

    private Bounds2() {
    }

    public static Bounds2.Builder newBuilder() {
        // toBuilder on the default instance reaches NEW_BUILDER in dynamicMethod, so each call
        // yields a separate Builder with both fields zero.
        return (Bounds2.Builder)DEFAULT_INSTANCE.toBuilder();
    }

    public long getLo() {
        return this.lo_;
    }

    /**
     * Private, so only Builder changes a value, and only after copyOnWrite has given it its own
     * instance.
     */
    private void setLo(long value) {
        this.lo_ = value;
    }

    public long getHi() {
        return this.hi_;
    }

    private void setHi(long value) {
        this.hi_ = value;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Zero fields are not written, so a zero lo or hi and an absent one read back the same.
        if (this.lo_ != 0L) {
            output.writeFixed64(1, this.lo_);
        }

        if (this.hi_ != 0L) {
            output.writeFixed64(2, this.hi_);
        }

    }

    public int getSerializedSize() {
        // memoizedSerializedSize is -1 until the first call, and after that the cached sum is
        // returned, which relies on the fields not changing after that first call.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (this.lo_ != 0L) {
                // Each set field costs one tag byte plus eight value bytes, so lo alone gives 9
                // and both fields set give 18.
                size += CodedOutputStream.computeFixed64Size(1, this.lo_);
            }

            if (this.hi_ != 0L) {
                size += CodedOutputStream.computeFixed64Size(2, this.hi_);
            }

            this.memoizedSerializedSize = size;
            return size;
        }
    }

    public static Bounds2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Bounds2> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Bounds2();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                // For VISIT, each field's presence flag is its value != 0 test on both this and
                // other, so the visitor treats a zero field as absent.
                Visitor visitor = (Visitor)arg0;
                Bounds2 other = (Bounds2)arg1;
                this.lo_ = visitor.visitLong(this.lo_ != 0L, this.lo_, other.lo_ != 0L, other.lo_);
                this.hi_ = visitor.visitLong(this.hi_ != 0L, this.hi_, other.hi_ != 0L, other.hi_);
                MergeFromVisitor mergeVisitor = MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream)arg0;
                ExtensionRegistryLite registry = (ExtensionRegistryLite)arg1;
                boolean done = false;

                while(!done) {
                    try {
                        int tag = input.readTag();
                        // Tags 9 and 17 are fields 1 and 2 in the 64-bit fixed wire type
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 9:
                                // A repeated tag overwrites the earlier value, so the last
                                // occurrence on the wire wins.
                                this.lo_ = input.readFixed64();
                                break;
                            case 17:
                                this.hi_ = input.readFixed64();
                                break;
                            default:
                                // Unknown tags are skipped. skipField returns false for an
                                // end-group tag, and that also stops reading.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Both kinds of failure are rethrown unchecked, with this partly filled
                        // message attached as the unfinished message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
                    }
                }

                return DEFAULT_INSTANCE;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // The check outside the lock keeps later calls lock-free. The second check inside
                // the lock stops two threads from each creating a parser.
                if (PARSER == null) {
                    synchronized(Bounds2.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }

                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        // Static initializers run in textual order, so this runs after DEFAULT_INSTANCE is
        // assigned and seals the template before any builder copies it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<Bounds2, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(Bounds2.DEFAULT_INSTANCE);
        }

        public Builder setLo(long value) {
            // copyOnWrite gives the builder its own mutable copy before the first change, so the
            // shared default and any message already built keep their values.
            this.copyOnWrite();
            ((Bounds2)this.instance).setLo(value);
            return this;
        }

        public Builder setHi(long value) {
            this.copyOnWrite();
            ((Bounds2)this.instance).setHi(value);
            return this;
        }
    }
}
