package app.proto;

import app.bounds.Bounds;
import app.bounds.Bounds2;
import java.io.IOException;
import java.util.List;

/**
 * Message type for the lite protobuf runtime, created through Builder or read with parseFrom.
 * Presence of each scalar and singular field is tracked in bitField0_, separately from its value.
 */
public final class Catalog
        extends com.google.protobuf.GeneratedMessageLite<Catalog, Catalog.Builder>
        implements com.google.protobuf.MessageLiteOrBuilder {
    private static final Catalog defaultInstance;
    private static volatile com.google.protobuf.Parser<Catalog> parser;
    private String subtitle_;
    private int extra_;
    private void setExtra(int value) {
        // The bit is set together with the value, so hasExtra reports true and the field is
        // written even when the value is 0.
        this.bitField0_ |= 4096;
        this.extra_ = value;
    }
    private void setLimit(int value) {
        this.bitField0_ |= 64;
        this.limit_ = value;
    }
    private int limit_;
    private com.google.protobuf.Internal.ProtobufList<Item> items_;
    private void addAllOptions(Iterable<? extends DeleteRequestProto> values) {
        ensureOptionsIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(values, this.options_);
    }
    private void setVersion(int value) {
        this.bitField0_ |= 1;
        this.version_ = value;
    }

    private void addAllItems(Iterable<? extends Item> values) {
        ensureItemsIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(values, this.items_);
    }
    private void setLabel(String value) {
        // A null value throws before the bit is touched, so neither the presence bit nor the old
        // value changes.
        if (value != null) {
            this.bitField0_ |= 2048;
            this.label_ = value;
            return;
        }
        throw new NullPointerException();
    }
    private String label_;
    private void setTitle(String value) {
        if (value != null) {
            this.bitField0_ |= 4;
            this.title_ = value;
            return;
        }
        throw new NullPointerException();
    }
    private com.google.protobuf.Internal.ProtobufList<DeleteRequestProto> options_;
    private com.google.protobuf.Internal.ProtobufList<FormPayload> groups_;
    private String title_;
    /**
     * Presence bits, one per scalar, string or singular message field. The assignments are:
     * version 1, revision 2, title 4, subtitle 8, header 16, footer 32, limit 64, enabled 128,
     * visible 256, locked 512, priority 1024, label 2048, extra 4096. Repeated fields have no bit;
     * an empty list simply writes nothing.
     */
    private int bitField0_;
    private Bounds header_;
    private int priority_;
    private com.google.protobuf.Internal.ProtobufList<PicturePayload> tags_;
    private com.google.protobuf.Internal.ProtobufList<SyncTask> ranges_;
    private boolean locked_;
    private int version_;
    private boolean enabled_;
    private com.google.protobuf.Internal.ProtobufList<Link> links_;
    private Bounds2 footer_;
    private boolean visible_;
    private int revision_;

    /**
     * Strings start empty and every list starts as the shared empty list. The ensure...IsMutable
     * methods copy a list before its first add.
     */
    private Catalog() {
        this.title_ = "";
        this.subtitle_ = "";
        this.items_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
        this.groups_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
        this.tags_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
        this.ranges_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
        this.label_ = "";
        this.links_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
        this.options_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
    }

    private void addAllGroups(Iterable<? extends FormPayload> values) {
        ensureGroupsIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(values, this.groups_);
    }

    private void addAllTags(Iterable<? extends PicturePayload> values) {
        ensureTagsIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(values, this.tags_);
    }

    private void addAllRanges(Iterable<? extends SyncTask> values) {
        ensureRangesIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(values, this.ranges_);
    }
    public String getSubtitle() {
        return this.subtitle_;
    }

    public static Builder newBuilder() {
        return defaultInstance.toBuilder();
    }

    private void clearItems() {
        // Replacing the list instead of clearing it in place leaves any list already returned by
        // getItems unchanged.
        this.items_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
    }

    private void clearGroups() {
        this.groups_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
    }

    private void clearTags() {
        this.tags_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
    }

    private void clearRanges() {
        this.ranges_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
    }
    private void setSubtitle(String value) {
        if (value != null) {
            this.bitField0_ |= 8;
            this.subtitle_ = value;
            return;
        }
        throw new NullPointerException();
    }
    static {
        // The default instance is frozen at class load. It backs newBuilder, parser() and
        // parseFrom, so it must never be modified.
        Catalog defaultInstance2 = new Catalog();
        defaultInstance = defaultInstance2;
        defaultInstance2.makeImmutable();
    }

    /**
     * The shared empty list, and any list frozen by makeImmutable, report not modifiable. The
     * first write therefore copies, and later writes reuse the copy.
     */
    private void ensureOptionsIsMutable() {
        if (!this.options_.isModifiable()) {
            this.options_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.options_);
        }
    }

    private void ensureItemsIsMutable() {
        if (!this.items_.isModifiable()) {
            this.items_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.items_);
        }
    }

    private void ensureGroupsIsMutable() {
        if (!this.groups_.isModifiable()) {
            this.groups_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.groups_);
        }
    }

    private void ensureTagsIsMutable() {
        if (!this.tags_.isModifiable()) {
            this.tags_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.tags_);
        }
    }

    private void ensureRangesIsMutable() {
        if (!this.ranges_.isModifiable()) {
            this.ranges_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.ranges_);
        }
    }
    public String getLabel() {
        return this.label_;
    }
    public String getTitle() {
        return this.title_;
    }
    public boolean hasPriority() {
        return (this.bitField0_ & 1024) == 1024;
    }

    public boolean hasLocked() {
        return (this.bitField0_ & 512) == 512;
    }

    public boolean hasVisible() {
        return (this.bitField0_ & 256) == 256;
    }

    public boolean hasEnabled() {
        return (this.bitField0_ & 128) == 128;
    }

    public boolean hasFooter() {
        return (this.bitField0_ & 32) == 32;
    }

    public boolean hasSubtitle() {
        return (this.bitField0_ & 8) == 8;
    }

    public boolean hasHeader() {
        return (this.bitField0_ & 16) == 16;
    }

    public boolean hasExtra() {
        return (this.bitField0_ & 4096) == 4096;
    }

    public boolean hasLimit() {
        return (this.bitField0_ & 64) == 64;
    }

    public boolean hasVersion() {
        return (this.bitField0_ & 1) == 1;
    }

    public boolean hasRevision() {
        return (this.bitField0_ & 2) == 2;
    }

    public boolean hasLabel() {
        return (this.bitField0_ & 2048) == 2048;
    }

    public boolean hasTitle() {
        return (this.bitField0_ & 4) == 4;
    }

    @Override
    public int getSerializedSize() {
        // -1 marks the size as not yet computed. After that the cached value is returned
        // unchanged, so it only holds for a message that no longer changes.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // Fields are summed in field-number order, the same order writeTo emits them. Any new
        // field must go into both methods under the same bit test, or the reported size and the
        // bytes written disagree.
        int size2 = 0 + ((this.bitField0_ & 1) == 1 ? com.google.protobuf.CodedOutputStream.computeInt32Size(1, this.version_) + 0 : 0);
        if ((this.bitField0_ & 2) == 2) {
            size2 += com.google.protobuf.CodedOutputStream.computeInt32Size(2, this.revision_);
        }
        if ((this.bitField0_ & 4) == 4) {
            size2 += com.google.protobuf.CodedOutputStream.computeStringSize(3, getTitle());
        }
        if ((this.bitField0_ & 8) == 8) {
            size2 += com.google.protobuf.CodedOutputStream.computeStringSize(4, getSubtitle());
        }
        if ((this.bitField0_ & 16) == 16) {
            size2 += com.google.protobuf.CodedOutputStream.computeMessageSize(5, getHeader());
        }
        if ((this.bitField0_ & 32) == 32) {
            size2 += com.google.protobuf.CodedOutputStream.computeMessageSize(6, getFooter());
        }
        if ((this.bitField0_ & 64) == 64) {
            size2 += com.google.protobuf.CodedOutputStream.computeInt32Size(7, this.limit_);
        }
        for (int i = 0; i < this.items_.size(); i++) {
            size2 += com.google.protobuf.CodedOutputStream.computeMessageSize(8, this.items_.get(i));
        }
        for (int i2 = 0; i2 < this.groups_.size(); i2++) {
            size2 += com.google.protobuf.CodedOutputStream.computeMessageSize(9, this.groups_.get(i2));
        }
        for (int i3 = 0; i3 < this.tags_.size(); i3++) {
            size2 += com.google.protobuf.CodedOutputStream.computeMessageSize(10, this.tags_.get(i3));
        }
        for (int i4 = 0; i4 < this.ranges_.size(); i4++) {
            size2 += com.google.protobuf.CodedOutputStream.computeMessageSize(11, this.ranges_.get(i4));
        }
        if ((this.bitField0_ & 128) == 128) {
            size2 += com.google.protobuf.CodedOutputStream.computeBoolSize(12, this.enabled_);
        }
        if ((this.bitField0_ & 256) == 256) {
            size2 += com.google.protobuf.CodedOutputStream.computeBoolSize(13, this.visible_);
        }
        if ((this.bitField0_ & 512) == 512) {
            size2 += com.google.protobuf.CodedOutputStream.computeBoolSize(14, this.locked_);
        }
        if ((this.bitField0_ & 1024) == 1024) {
            size2 += com.google.protobuf.CodedOutputStream.computeInt32Size(15, this.priority_);
        }
        if ((this.bitField0_ & 2048) == 2048) {
            size2 += com.google.protobuf.CodedOutputStream.computeStringSize(17, getLabel());
        }
        for (int i5 = 0; i5 < this.links_.size(); i5++) {
            size2 += com.google.protobuf.CodedOutputStream.computeMessageSize(90, this.links_.get(i5));
        }
        for (int i6 = 0; i6 < this.options_.size(); i6++) {
            size2 += com.google.protobuf.CodedOutputStream.computeMessageSize(98, this.options_.get(i6));
        }
        if ((this.bitField0_ & 4096) == 4096) {
            size2 += com.google.protobuf.CodedOutputStream.computeInt32Size(99, this.extra_);
        }
        // The unknownFields term comes after all known fields, mirroring writeTo, which also ends
        // with unknownFields.
        int d2 = size2 + unknownFields.getSerializedSize();
        this.memoizedSerializedSize = d2;
        return d2;
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream codedOutput) throws IOException {
        // A scalar or singular field is written only when its presence bit is set. Each list
        // element is written with its own tag.
        if ((this.bitField0_ & 1) == 1) {
            codedOutput.writeInt32(1, this.version_);
        }
        if ((this.bitField0_ & 2) == 2) {
            codedOutput.writeInt32(2, this.revision_);
        }
        if ((this.bitField0_ & 4) == 4) {
            codedOutput.writeString(3, getTitle());
        }
        if ((this.bitField0_ & 8) == 8) {
            codedOutput.writeString(4, getSubtitle());
        }
        if ((this.bitField0_ & 16) == 16) {
            codedOutput.writeMessage(5, getHeader());
        }
        if ((this.bitField0_ & 32) == 32) {
            codedOutput.writeMessage(6, getFooter());
        }
        if ((this.bitField0_ & 64) == 64) {
            codedOutput.writeInt32(7, this.limit_);
        }
        for (int i = 0; i < this.items_.size(); i++) {
            codedOutput.writeMessage(8, this.items_.get(i));
        }
        for (int i2 = 0; i2 < this.groups_.size(); i2++) {
            codedOutput.writeMessage(9, this.groups_.get(i2));
        }
        for (int i3 = 0; i3 < this.tags_.size(); i3++) {
            codedOutput.writeMessage(10, this.tags_.get(i3));
        }
        for (int i4 = 0; i4 < this.ranges_.size(); i4++) {
            codedOutput.writeMessage(11, this.ranges_.get(i4));
        }
        if ((this.bitField0_ & 128) == 128) {
            codedOutput.writeBool(12, this.enabled_);
        }
        if ((this.bitField0_ & 256) == 256) {
            codedOutput.writeBool(13, this.visible_);
        }
        if ((this.bitField0_ & 512) == 512) {
            codedOutput.writeBool(14, this.locked_);
        }
        if ((this.bitField0_ & 1024) == 1024) {
            codedOutput.writeInt32(15, this.priority_);
        }
        if ((this.bitField0_ & 2048) == 2048) {
            codedOutput.writeString(17, getLabel());
        }
        for (int i5 = 0; i5 < this.links_.size(); i5++) {
            codedOutput.writeMessage(90, this.links_.get(i5));
        }
        for (int i6 = 0; i6 < this.options_.size(); i6++) {
            codedOutput.writeMessage(98, this.options_.get(i6));
        }
        if ((this.bitField0_ & 4096) == 4096) {
            codedOutput.writeInt32(99, this.extra_);
        }
        unknownFields.writeTo(codedOutput);
    }
    public Bounds getHeader() {
        Bounds bounds = this.header_;
        // An unset header reads as the Bounds default instance, never null. Use hasHeader to tell
        // an unset header from an empty one.
        return bounds == null ? Bounds.getDefaultInstance() : bounds;
    }

    public Bounds2 getFooter() {
        Bounds2 bounds2 = this.footer_;
        return bounds2 == null ? Bounds2.getDefaultInstance() : bounds2;
    }

    public int getOptionsCount() {
        return this.options_.size();
    }

    public List<DeleteRequestProto> getOptions() {
        return this.options_;
    }

    public int getItemsCount() {
        return this.items_.size();
    }

    // Lite runtime dispatch: instance creation, merging, stream parsing and parser lookup.
    @Override
    protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Catalog();
            case IS_INITIALIZED:
                return defaultInstance;
            case MAKE_IMMUTABLE:
                // Only the six lists are frozen here. After this, a list returned by a getter
                // rejects changes.
                this.items_.makeImmutable();
                this.groups_.makeImmutable();
                this.tags_.makeImmutable();
                this.ranges_.makeImmutable();
                this.links_.makeImmutable();
                this.options_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                Catalog other = (Catalog) arg1;
                // For a merge, each scalar and string is taken from other only where other has it
                // set. Message fields and lists go through the visitor without a presence check.
                this.version_ = visitor.visitInt(hasVersion(), this.version_, other.hasVersion(), other.version_);
                this.revision_ = visitor.visitInt(hasRevision(), this.revision_, other.hasRevision(), other.revision_);
                this.title_ = visitor.visitString(hasTitle(), this.title_, other.hasTitle(), other.title_);
                this.subtitle_ = visitor.visitString(hasSubtitle(), this.subtitle_, other.hasSubtitle(), other.subtitle_);
                this.header_ = visitor.visitMessage(this.header_, other.header_);
                this.footer_ = visitor.visitMessage(this.footer_, other.footer_);
                this.limit_ = visitor.visitInt(hasLimit(), this.limit_, other.hasLimit(), other.limit_);
                this.items_ = visitor.visitList(this.items_, other.items_);
                this.groups_ = visitor.visitList(this.groups_, other.groups_);
                this.tags_ = visitor.visitList(this.tags_, other.tags_);
                this.ranges_ = visitor.visitList(this.ranges_, other.ranges_);
                this.enabled_ = visitor.visitBoolean(hasEnabled(), this.enabled_, other.hasEnabled(), other.enabled_);
                this.visible_ = visitor.visitBoolean(hasVisible(), this.visible_, other.hasVisible(), other.visible_);
                this.locked_ = visitor.visitBoolean(hasLocked(), this.locked_, other.hasLocked(), other.locked_);
                this.priority_ = visitor.visitInt(hasPriority(), this.priority_, other.hasPriority(), other.priority_);
                this.label_ = visitor.visitString(hasLabel(), this.label_, other.hasLabel(), other.label_);
                this.links_ = visitor.visitList(this.links_, other.links_);
                this.options_ = visitor.visitList(this.options_, other.options_);
                this.extra_ = visitor.visitInt(hasExtra(), this.extra_, other.hasExtra(), other.extra_);
                // Presence bits are combined only for a merge, so any other visitor leaves this
                // message's bits as they were.
                if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                boolean done = false;
                // Reads tag by tag until tag 0 (end of input) or until parseUnknownField returns
                // false. Each tag is the field number times 8 plus the wire type. For example, 8
                // is field 1 as a varint, and 26 is field 3 as length-delimited (3*8+2).
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag == 8) {
                                this.bitField0_ |= 1;
                                this.version_ = input.readInt32();
                            } else if (tag == 16) {
                                this.bitField0_ |= 2;
                                this.revision_ = input.readInt32();
                            } else if (tag == 26) {
                                String s = input.readString();
                                this.bitField0_ |= 4;
                                this.title_ = s;
                            } else if (tag == 34) {
                                String s2 = input.readString();
                                this.bitField0_ |= 8;
                                this.subtitle_ = s2;
                            } else if (tag == 42) {
                                // A second occurrence of field 5 is merged into the header already
                                // held instead of replacing it. The old value is copied into a
                                // builder, the new one is merged on top, and the result is stored.
                                Bounds.Builder subBuilder = null;
                                if ((this.bitField0_ & 16) == 16) {
                                    subBuilder = (Bounds.Builder) this.header_.toBuilder();
                                }
                                this.header_ = input.readMessage(Bounds.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.header_);
                                    this.header_ = (Bounds) subBuilder.buildPartial();
                                }
                                this.bitField0_ |= 16;
                            } else if (tag == 50) {
                                Bounds2.Builder subBuilder2 = null;
                                if ((this.bitField0_ & 32) == 32) {
                                    subBuilder2 = (Bounds2.Builder) this.footer_.toBuilder();
                                }
                                this.footer_ = input.readMessage(Bounds2.parser(), extensionRegistry);
                                if (subBuilder2 != null) {
                                    subBuilder2.mergeFrom(this.footer_);
                                    this.footer_ = (Bounds2) subBuilder2.buildPartial();
                                }
                                this.bitField0_ |= 32;
                            } else if (tag != 56) {
                                if (tag == 66) {
                                    // Each element of a repeated field arrives under its own tag
                                    // and is appended in wire order. The list is copied first if
                                    // it is still the shared empty list or a frozen one.
                                    if (!this.items_.isModifiable()) {
                                        this.items_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.items_);
                                    }
                                    this.items_.add(input.readMessage(Item.parser(), extensionRegistry));
                                } else if (tag == 74) {
                                    if (!this.groups_.isModifiable()) {
                                        this.groups_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.groups_);
                                    }
                                    this.groups_.add(input.readMessage(FormPayload.parser(), extensionRegistry));
                                } else if (tag == 82) {
                                    if (!this.tags_.isModifiable()) {
                                        this.tags_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.tags_);
                                    }
                                    this.tags_.add(input.readMessage(PicturePayload.parser(), extensionRegistry));
                                } else if (tag == 90) {
                                    // Tag 90 here is field 11, length-delimited (11*8+2), not
                                    // field 90. Elements are appended to ranges.
                                    if (!this.ranges_.isModifiable()) {
                                        this.ranges_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.ranges_);
                                    }
                                    this.ranges_.add(input.readMessage(SyncTask.parser(), extensionRegistry));
                                } else if (tag == 96) {
                                    this.bitField0_ |= 128;
                                    this.enabled_ = input.readBool();
                                } else if (tag == 104) {
                                    this.bitField0_ |= 256;
                                    this.visible_ = input.readBool();
                                } else if (tag == 112) {
                                    this.bitField0_ |= 512;
                                    this.locked_ = input.readBool();
                                } else if (tag == 120) {
                                    this.bitField0_ |= 1024;
                                    this.priority_ = input.readInt32();
                                } else if (tag == 138) {
                                    String s3 = input.readString();
                                    this.bitField0_ |= 2048;
                                    this.label_ = s3;
                                } else if (tag == 722) {
                                    if (!this.links_.isModifiable()) {
                                        this.links_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.links_);
                                    }
                                    this.links_.add(input.readMessage(Link.parser(), extensionRegistry));
                                } else if (tag != 786) {
                                    if (tag != 792) {
                                        if (!parseUnknownField(tag, input)) {
                                            done = true;
                                        }
                                    } else {
                                        this.bitField0_ |= 4096;
                                        this.extra_ = input.readInt32();
                                    }
                                } else {
                                    if (!this.options_.isModifiable()) {
                                        this.options_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.options_);
                                    }
                                    this.options_.add(input.readMessage(DeleteRequestProto.parser(), extensionRegistry));
                                }
                            } else {
                                this.bitField0_ |= 64;
                                this.limit_ = input.readInt32();
                            }
                        } else {
                            done = true;
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // A parse failure surfaces as a RuntimeException wrapping
                        // InvalidProtocolBufferException, with this partly filled message
                        // attached. Plain I/O errors are converted to the same form and keep their
                        // message text.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
            // When the read loop ends, control falls through to here, and the method returns the
            // default instance rather than this.
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked lazy creation. Because parser is volatile, a thread that skips
                // the lock still sees a fully built parser, and only one instance is ever stored.
                if (parser == null) {
                    synchronized (Catalog.class) {
                        if (parser == null) {
                            parser = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(defaultInstance);
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
        return defaultInstance;
    }

    /**
     * Throws InvalidProtocolBufferException on malformed input. An empty array yields a message
     * with no field set.
     */
    public static Catalog parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(defaultInstance, data);
    }
    /**
     * Returns the backing list itself, not a copy. On a built message the list has been frozen.
     */
    public List<Item> getItems() {
        return this.items_;
    }

    public int getGroupsCount() {
        return this.groups_.size();
    }

    public List<FormPayload> getGroups() {
        return this.groups_;
    }

    public int getExtra() {
        return this.extra_;
    }

    public int getTagsCount() {
        return this.tags_.size();
    }

    public List<PicturePayload> getTags() {
        return this.tags_;
    }

    public int getRangesCount() {
        return this.ranges_.size();
    }

    public List<SyncTask> getRanges() {
        return this.ranges_;
    }

    public int getLimit() {
        return this.limit_;
    }

    public int getVersion() {
        return this.version_;
    }

    public static com.google.protobuf.Parser<Catalog> parser() {
        return defaultInstance.getParserForType();
    }

    public List<Link> getLinks() {
        return this.links_;
    }

    /**
     * Builder works on a private Catalog instance. copyOnWrite runs before every change, so a
     * message already returned from build is never altered by later calls.
     */
    public static final class Builder
            extends com.google.protobuf.GeneratedMessageLite.Builder<Catalog, Builder>
            implements com.google.protobuf.MessageLiteOrBuilder {
        private Builder() {
            super(Catalog.defaultInstance);
        }

        public Builder clearItems() {
            copyOnWrite();
            ((Catalog) this.instance).clearItems();
            return this;
        }

        public Builder addAllItems(Iterable<? extends Item> values) {
            copyOnWrite();
            ((Catalog) this.instance).addAllItems(values);
            return this;
        }

        public Builder clearGroups() {
            copyOnWrite();
            ((Catalog) this.instance).clearGroups();
            return this;
        }

        public Builder addAllGroups(Iterable<? extends FormPayload> values) {
            copyOnWrite();
            ((Catalog) this.instance).addAllGroups(values);
            return this;
        }

        public Builder clearTags() {
            copyOnWrite();
            ((Catalog) this.instance).clearTags();
            return this;
        }

        public Builder addAllTags(Iterable<? extends PicturePayload> values) {
            copyOnWrite();
            ((Catalog) this.instance).addAllTags(values);
            return this;
        }

        public Builder clearRanges() {
            copyOnWrite();
            ((Catalog) this.instance).clearRanges();
            return this;
        }

        public Builder addAllRanges(Iterable<? extends SyncTask> values) {
            copyOnWrite();
            ((Catalog) this.instance).addAllRanges(values);
            return this;
        }

        public Builder addAllOptions(Iterable<? extends DeleteRequestProto> values) {
            copyOnWrite();
            ((Catalog) this.instance).addAllOptions(values);
            return this;
        }

        public Builder setSubtitle(String value) {
            copyOnWrite();
            ((Catalog) this.instance).setSubtitle(value);
            return this;
        }

        public Builder setExtra(int value) {
            copyOnWrite();
            ((Catalog) this.instance).setExtra(value);
            return this;
        }

        public Builder setLimit(int value) {
            copyOnWrite();
            ((Catalog) this.instance).setLimit(value);
            return this;
        }

        public Builder setVersion(int value) {
            copyOnWrite();
            ((Catalog) this.instance).setVersion(value);
            return this;
        }

        public Builder setLabel(String value) {
            copyOnWrite();
            ((Catalog) this.instance).setLabel(value);
            return this;
        }

        public Builder setTitle(String value) {
            copyOnWrite();
            ((Catalog) this.instance).setTitle(value);
            return this;
        }
    }
}
