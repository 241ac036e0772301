/*
 * Holds a sync task as a protobuf-lite message with twelve optional fields: five integer scalars,
 * two strings and five nested messages. Each field's presence is tracked by one bit in bitField0_.
 * Builders copy the shared default instance on their first write and then call the private
 * setters, which store the value and set its presence bit. writeTo and getSerializedSize emit only
 * fields whose bit is set, in field-number order. dynamicMethod answers the runtime's requests for
 * new instances, field-wise visiting and merging, stream parsing, and the lazily built shared
 * parser.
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

public final class SyncTask extends GeneratedMessageLite<SyncTask, SyncTask.Builder> implements MessageLiteOrBuilder {
    /**
     * Shared empty message that builders start from and the parser is built from; the static block
     * at the end freezes it.
     */
    private static final SyncTask DEFAULT_INSTANCE = new SyncTask();
    /**
     * Created lazily in the GET_PARSER case under a double-checked lock; volatile so a thread that
     * sees it non-null also sees it fully constructed.
     */
    private static volatile Parser<SyncTask> PARSER = null;
    /**
     * Presence bits: 1 attempts, 2 timeoutMs, 4 limit, 8 label, 16 owner, 32 rateLimit, 64
     * retryPolicy, 128 backoff, 256 fallback, 512 window, 1024 deadline, 2048 batchSize; a clear
     * bit keeps the field out of writeTo and getSerializedSize.
     */
    private int bitField0_;
    private int attempts_;
    /**
     * Nested message fields stay null until set or parsed; their getters return the type's default
     * instance instead of null.
     */
    private Anchor backoff_;
    private int batchSize_;
    private long deadline_;
    private int limit_;
    private int timeoutMs_;
    private Anchor fallback_;
    private Anchor retryPolicy_;
    private Bounds2 window_;
    private Bounds rateLimit_;
    private String label_ = "";
    private String owner_ = "";

    /**
     * Private, so instances come only from the default instance, NEW_MUTABLE_INSTANCE, builders or
     * the parser.
     */
    private SyncTask() {
    }

   /**
    * Each setter calls copyOnWrite before changing anything, so the instance shared with
    * DEFAULT_INSTANCE or an already built message is copied first, then delegates to the matching
    * private setter.
    */
   public static final class Builder extends GeneratedMessageLite.Builder<SyncTask, Builder> implements MessageLiteOrBuilder {
      /**
       * Reached through the NEW_BUILDER case of dynamicMethod; starts from the shared default
       * instance.
       */
      private Builder() {
         super(SyncTask.DEFAULT_INSTANCE);
      }
      public Builder setAttempts(int i) { copyOnWrite(); ((SyncTask)this.instance).setAttempts(i); return this; }
      public Builder setBackoff(Anchor a) { copyOnWrite(); ((SyncTask)this.instance).setBackoff(a); return this; }
      public Builder setBatchSize(int i) { copyOnWrite(); ((SyncTask)this.instance).setBatchSize(i); return this; }
      public Builder setDeadline(long l) { copyOnWrite(); ((SyncTask)this.instance).setDeadline(l); return this; }
      public Builder setFallback(Anchor a) { copyOnWrite(); ((SyncTask)this.instance).setFallback(a); return this; }
      public Builder setLabel(String v) { copyOnWrite(); ((SyncTask)this.instance).setLabel(v); return this; }
      public Builder setLimit(int i) { copyOnWrite(); ((SyncTask)this.instance).setLimit(i); return this; }
      public Builder setOwner(String v) { copyOnWrite(); ((SyncTask)this.instance).setOwner(v); return this; }
      public Builder setRateLimit(Bounds b) { copyOnWrite(); ((SyncTask)this.instance).setRateLimit(b); return this; }
      public Builder setRetryPolicy(Anchor a) { copyOnWrite(); ((SyncTask)this.instance).setRetryPolicy(a); return this; }
      public Builder setTimeoutMs(int i) { copyOnWrite(); ((SyncTask)this.instance).setTimeoutMs(i); return this; }
   }

    /**
     * The returned builder holds the default instance until its first setter call copies it.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Returns the single parser created in the GET_PARSER case.
     */
    public static Parser<SyncTask> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * value.getClass() throws NullPointerException on null before the bit or field changes, so a
     * rejected null leaves the message as it was.
     */
    private void setOwner(String value) {
        value.getClass();
        this.bitField0_ |= 16;
        this.owner_ = value;
    }

    /**
     * Setting the bit after the value, unlike some other setters, makes no difference since both
     * happen before the method returns.
     */
    private void setFallback(Anchor value) {
        value.getClass();
        this.fallback_ = value;
        this.bitField0_ |= 256;
    }

    /**
     * Any int is accepted, zero and negatives included; the bit is set even for zero, so hasLimit
     * becomes true and field 3 is written.
     */
    private void setLimit(int value) {
        this.bitField0_ |= 4;
        this.limit_ = value;
    }

    private void setRateLimit(Bounds value) {
        value.getClass();
        this.rateLimit_ = value;
        this.bitField0_ |= 32;
    }

    private void setRetryPolicy(Anchor value) {
        value.getClass();
        this.retryPolicy_ = value;
        this.bitField0_ |= 64;
    }

    /**
     * Stored as int64 field 90, whose tag takes two bytes on the wire.
     */
    private void setDeadline(long value) {
        this.bitField0_ |= 1024;
        this.deadline_ = value;
    }

    /**
     * Field 99; like deadline it sits far above the other field numbers, so its tag also takes two
     * bytes.
     */
    private void setBatchSize(int value) {
        this.bitField0_ |= 2048;
        this.batchSize_ = value;
    }

    private void setBackoff(Anchor value) {
        value.getClass();
        this.backoff_ = value;
        this.bitField0_ |= 128;
    }

    private void setAttempts(int value) {
        this.bitField0_ |= 1;
        this.attempts_ = value;
    }

    private void setTimeoutMs(int value) {
        this.bitField0_ |= 2;
        this.timeoutMs_ = value;
    }

    private void setLabel(String value) {
        value.getClass();
        this.bitField0_ |= 8;
        this.label_ = value;
    }

    /**
     * Never returns null, so callers must use hasWindow to tell an absent window from a present
     * but empty one.
     */
    public Bounds2 getWindow() {
        return this.window_ == null ? Bounds2.getDefaultInstance() : this.window_;
    }

    /**
     * No null check is needed: the field starts non-null and setOwner rejects null.
     */
    public String getOwner() {
        return this.owner_;
    }

    public Anchor getFallback() {
        return this.fallback_ == null ? Anchor.getDefaultInstance() : this.fallback_;
    }

    public int getLimit() {
        return this.limit_;
    }

    public Bounds getRateLimit() {
        return this.rateLimit_ == null ? Bounds.getDefaultInstance() : this.rateLimit_;
    }

    public Anchor getRetryPolicy() {
        return this.retryPolicy_ == null ? Anchor.getDefaultInstance() : this.retryPolicy_;
    }

    public long getDeadline() {
        return this.deadline_;
    }

    public Anchor getBackoff() {
        return this.backoff_ == null ? Anchor.getDefaultInstance() : this.backoff_;
    }

    public int getAttempts() {
        return this.attempts_;
    }

    public String getLabel() {
        return this.label_;
    }

    @Override
    public int getSerializedSize() {
        // -1 marks the size as not yet computed; once stored, later calls return it without
        // re-examining the fields.
        int i = this.memoizedSerializedSize;
        if (i != -1) {
            return i;
        }
        // Each present field adds its tag size plus its encoded value size; for example attempts =
        // 5 alone costs one tag byte and one varint byte, 2 bytes, while attempts = -1 is
        // sign-extended to a 10-byte varint and costs 11.
        int i2 = 0;
        if ((this.bitField0_ & 1) == 1) {
            i2 = 0 + CodedOutputStream.computeInt32Size(1, this.attempts_);
        }
        if ((this.bitField0_ & 2) == 2) {
            i2 += CodedOutputStream.computeInt32Size(2, this.timeoutMs_);
        }
        if ((this.bitField0_ & 4) == 4) {
            i2 += CodedOutputStream.computeInt32Size(3, this.limit_);
        }
        if ((this.bitField0_ & 8) == 8) {
            i2 += CodedOutputStream.computeStringSize(4, getLabel());
        }
        if ((this.bitField0_ & 16) == 16) {
            i2 += CodedOutputStream.computeStringSize(5, getOwner());
        }
        if ((this.bitField0_ & 32) == 32) {
            i2 += CodedOutputStream.computeMessageSize(6, getRateLimit());
        }
        if ((this.bitField0_ & 64) == 64) {
            i2 += CodedOutputStream.computeMessageSize(7, getRetryPolicy());
        }
        if ((this.bitField0_ & 128) == 128) {
            i2 += CodedOutputStream.computeMessageSize(8, getBackoff());
        }
        if ((this.bitField0_ & 256) == 256) {
            i2 += CodedOutputStream.computeMessageSize(9, getFallback());
        }
        if ((this.bitField0_ & 512) == 512) {
            i2 += CodedOutputStream.computeMessageSize(10, getWindow());
        }
        if ((this.bitField0_ & 1024) == 1024) {
            // Tag 720 for field 90 is at least 128, so it needs two varint bytes before the int64
            // value.
            i2 += CodedOutputStream.computeInt64Size(90, this.deadline_);
        }
        if ((this.bitField0_ & 2048) == 2048) {
            i2 += CodedOutputStream.computeInt32Size(99, this.batchSize_);
        }
        // Unknown fields kept from parsing are counted so the total matches what writeTo emits.
        int d2 = i2 + unknownFields.getSerializedSize();
        this.memoizedSerializedSize = d2;
        return d2;
    }

    public boolean hasWindow() {
        return (this.bitField0_ & 512) == 512;
    }

    public boolean hasOwner() {
        return (this.bitField0_ & 16) == 16;
    }

    public boolean hasFallback() {
        return (this.bitField0_ & 256) == 256;
    }

    public boolean hasLimit() {
        return (this.bitField0_ & 4) == 4;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws java.io.IOException {
        if ((this.bitField0_ & 1) == 1) {
            output.writeInt32(1, this.attempts_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeInt32(2, this.timeoutMs_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeInt32(3, this.limit_);
        }
        if ((this.bitField0_ & 8) == 8) {
            output.writeString(4, getLabel());
        }
        if ((this.bitField0_ & 16) == 16) {
            output.writeString(5, getOwner());
        }
        if ((this.bitField0_ & 32) == 32) {
            output.writeMessage(6, getRateLimit());
        }
        if ((this.bitField0_ & 64) == 64) {
            output.writeMessage(7, getRetryPolicy());
        }
        if ((this.bitField0_ & 128) == 128) {
            output.writeMessage(8, getBackoff());
        }
        if ((this.bitField0_ & 256) == 256) {
            output.writeMessage(9, getFallback());
        }
        if ((this.bitField0_ & 512) == 512) {
            output.writeMessage(10, getWindow());
        }
        if ((this.bitField0_ & 1024) == 1024) {
            output.writeInt64(90, this.deadline_);
        }
        if ((this.bitField0_ & 2048) == 2048) {
            output.writeInt32(99, this.batchSize_);
        }
        // Unknown fields go last, so data this class does not recognise survives a
        // parse-then-write round trip.
        unknownFields.writeTo(output);
    }

    public boolean hasRateLimit() {
        return (this.bitField0_ & 32) == 32;
    }

    public boolean hasRetryPolicy() {
        return (this.bitField0_ & 64) == 64;
    }

    public boolean hasDeadline() {
        return (this.bitField0_ & 1024) == 1024;
    }

    public boolean hasBatchSize() {
        return (this.bitField0_ & 2048) == 2048;
    }

    public boolean hasBackoff() {
        return (this.bitField0_ & 128) == 128;
    }

    public boolean hasAttempts() {
        return (this.bitField0_ & 1) == 1;
    }

    public boolean hasTimeoutMs() {
        return (this.bitField0_ & 2) == 2;
    }

    public boolean hasLabel() {
        return (this.bitField0_ & 8) == 8;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        // Entry point the base class uses for instance creation, merging, parsing and parser
        // lookup.
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                // Fresh instance with no presence bits set; copyOnWrite and parsing build on such
                // instances.
                return new SyncTask();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // No list or map fields exist, so there is nothing to freeze beyond the base
                // class's own handling.
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                // The visitor decides each field's result; scalars and strings get both presence
                // flags, while message fields are passed bare, with null meaning absent.
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                SyncTask other = (SyncTask) arg1;
                this.attempts_ = visitor.visitInt(hasAttempts(), this.attempts_, other.hasAttempts(), other.attempts_);
                this.timeoutMs_ = visitor.visitInt(hasTimeoutMs(), this.timeoutMs_, other.hasTimeoutMs(), other.timeoutMs_);
                this.limit_ = visitor.visitInt(hasLimit(), this.limit_, other.hasLimit(), other.limit_);
                this.label_ = visitor.visitString(hasLabel(), this.label_, other.hasLabel(), other.label_);
                this.owner_ = visitor.visitString(hasOwner(), this.owner_, other.hasOwner(), other.owner_);
                this.rateLimit_ = visitor.visitMessage(this.rateLimit_, other.rateLimit_);
                this.retryPolicy_ = visitor.visitMessage(this.retryPolicy_, other.retryPolicy_);
                this.backoff_ = visitor.visitMessage(this.backoff_, other.backoff_);
                this.fallback_ = visitor.visitMessage(this.fallback_, other.fallback_);
                this.window_ = visitor.visitMessage(this.window_, other.window_);
                this.deadline_ = visitor.visitLong(hasDeadline(), this.deadline_, other.hasDeadline(), other.deadline_);
                this.batchSize_ = visitor.visitInt(hasBatchSize(), this.batchSize_, other.hasBatchSize(), other.batchSize_);
                // Only the merge visitor ORs in the other message's presence bits, so any field
                // present there becomes present here; other visitors leave the bits untouched.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                // Reads tags until readTag returns 0 at end of input; each tag is field number
                // shifted left by 3 OR'd with the wire type, e.g. 34 = 4<<3 | 2 for the
                // length-delimited label and 720 = 90<<3 for the varint deadline.
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                while (true) {
                    try {
                        int readTag = input.readTag();
                        if (readTag == 0) {
                            break;
                        } else if (readTag != 8) {
                            if (readTag == 16) {
                                // A repeated scalar field simply overwrites, so the last
                                // occurrence in the stream wins.
                                this.bitField0_ |= 2;
                                this.timeoutMs_ = input.readInt32();
                            } else if (readTag == 24) {
                                this.bitField0_ |= 4;
                                this.limit_ = input.readInt32();
                            } else if (readTag == 34) {
                                String s = input.readString();
                                this.bitField0_ |= 8;
                                this.label_ = s;
                            } else if (readTag == 42) {
                                String s2 = input.readString();
                                this.bitField0_ |= 16;
                                this.owner_ = s2;
                            } else if (readTag == 50) {
                                // If rateLimit is already present, the old value becomes a builder
                                // and the newly read message is merged into it, so repeated
                                // occurrences of field 6 combine, with the later one winning where
                                // both set a field.
                                Bounds.Builder builder = (this.bitField0_ & 32) == 32 ? (Bounds.Builder) this.rateLimit_.toBuilder() : null;
                                this.rateLimit_ = input.readMessage(Bounds.parser(), extensionRegistry);
                                if (builder != null) {
                                    builder.mergeFrom(this.rateLimit_);
                                    this.rateLimit_ = (Bounds) builder.buildPartial();
                                }
                                this.bitField0_ |= 32;
                            } else if (readTag == 58) {
                                // Same merge-on-repeat handling as rateLimit, here for retryPolicy
                                // under tag 58, field 7.
                                Anchor.Builder builder2 = (this.bitField0_ & 64) == 64 ? (Anchor.Builder) this.retryPolicy_.toBuilder() : null;
                                this.retryPolicy_ = input.readMessage(Anchor.parser(), extensionRegistry);
                                if (builder2 != null) {
                                    builder2.mergeFrom(this.retryPolicy_);
                                    this.retryPolicy_ = (Anchor) builder2.buildPartial();
                                }
                                this.bitField0_ |= 64;
                            } else if (readTag == 66) {
                                Anchor.Builder builder3 = (this.bitField0_ & 128) == 128 ? (Anchor.Builder) this.backoff_.toBuilder() : null;
                                this.backoff_ = input.readMessage(Anchor.parser(), extensionRegistry);
                                if (builder3 != null) {
                                    builder3.mergeFrom(this.backoff_);
                                    this.backoff_ = (Anchor) builder3.buildPartial();
                                }
                                this.bitField0_ |= 128;
                            } else if (readTag == 74) {
                                Anchor.Builder builder4 = (this.bitField0_ & 256) == 256 ? (Anchor.Builder) this.fallback_.toBuilder() : null;
                                this.fallback_ = input.readMessage(Anchor.parser(), extensionRegistry);
                                if (builder4 != null) {
                                    builder4.mergeFrom(this.fallback_);
                                    this.fallback_ = (Anchor) builder4.buildPartial();
                                }
                                this.bitField0_ |= 256;
                            } else if (readTag == 82) {
                                // Window follows the same pattern; parsing and merging are the
                                // only paths in this class that set bit 512.
                                Bounds2.Builder builder5 = (this.bitField0_ & 512) == 512 ? (Bounds2.Builder) this.window_.toBuilder() : null;
                                this.window_ = input.readMessage(Bounds2.parser(), extensionRegistry);
                                if (builder5 != null) {
                                    builder5.mergeFrom(this.window_);
                                    this.window_ = (Bounds2) builder5.buildPartial();
                                }
                                this.bitField0_ |= 512;
                            } else if (readTag == 720) {
                                this.bitField0_ |= 1024;
                                this.deadline_ = input.readInt64();
                            } else if (readTag != 792) {
                                if (!parseUnknownField(readTag, input)) {
                                    break;
                                }
                            } else {
                                this.bitField0_ |= 2048;
                                this.batchSize_ = input.readInt32();
                            }
                        } else {
                            this.bitField0_ |= 1;
                            this.attempts_ = input.readInt32();
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The failure is rethrown inside a RuntimeException, with this partly
                        // filled message attached via setUnfinishedMessage so the fields read
                        // before the error stay reachable.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        // A plain IOException is first turned into an
                        // InvalidProtocolBufferException with the same text, then wrapped the same
                        // way.
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                // Parsed data now lives in this instance; control falls through to the final
                // return.
                break;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking: the unsynchronised test skips the lock once the parser
                // exists, and the second test inside stops two threads from each creating one.
                if (PARSER == null) {
                    synchronized (SyncTask.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                // Any method kind not listed here is rejected.
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    static {
        // Freezes the shared default instance; static initialisers run in textual order, so
        // DEFAULT_INSTANCE already exists when this runs.
        DEFAULT_INSTANCE.makeImmutable();
    }
}
