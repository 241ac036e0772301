/*
 * A protocol buffer lite message with int, string and bool fields, two nested messages (Bounds and
 * Bounds2) and six repeated message lists. Built instances are treated as read-only, and all
 * changes go through Builder. Each Builder call copies the message on first write and then calls a
 * private mutator, which stores the value and sets its presence bit in bitField0_.
 * getSerializedSize and writeTo walk the present fields in ascending field-number order. The
 * MERGE_FROM_STREAM case of dynamicMethod reads fields back by wire tag and keeps unrecognised
 * ones in unknownFields, so they survive a round trip. A frozen default instance, created in the
 * static initializer, is the starting point for newBuilder, parser and parseFrom.
 */
package app.proto;

import app.bounds.Bounds;
import app.bounds.Bounds2;
import java.io.IOException;
import java.util.List;

public final class Catalog
        extends com.google.protobuf.GeneratedMessageLite<Catalog, Catalog.Builder>
        implements com.google.protobuf.MessageLiteOrBuilder {
    /**
     * Shared empty message, frozen in the static initializer. Every builder starts from it, and
     * because it is immutable, the first mutation through a builder always works on a copy and
     * leaves this instance untouched.
     */
    private static final Catalog defaultInstance;
    /**
     * Created lazily in GET_PARSER. The field is volatile so the double-checked locking there
     * publishes a fully constructed parser to other threads.
     */
    private static volatile com.google.protobuf.Parser<Catalog> parser;
    /**
     * Never null. The constructor sets it to "" and setDescription rejects null, so an unset
     * description reads as "" and only hasDescription tells the two apart.
     */
    private String description_;
    /**
     * Field 99, read and written as int32. Its tag 792 is larger than 127, so the tag alone takes
     * two bytes on the wire.
     */
    private int localProjectId_;
    private void setLocalProjectId(int value) {
        // The bit is set together with the value, so hasLocalProjectId reports true and the field is
        // written even when the value is 0.
        this.bitField0_ |= 4096;
        this.localProjectId_ = value;
    }
    private void setProjectFolderId(int value) {
        this.bitField0_ |= 64;
        this.projectFolderId_ = value;
    }
    private int projectFolderId_;
    /**
     * Field 8. It starts as the library's shared immutable empty list and is swapped for a
     * modifiable copy by ensureLinesIsMutable before the first add.
     */
    private com.google.protobuf.Internal.ProtobufList<Item> lines_;
    /**
     * Appends to whatever is already held and never replaces it. The ensure call must come first,
     * because the list may still be the shared empty list or one frozen by MAKE_IMMUTABLE.
     */
    private void addAllDeleteRequests(Iterable<? extends DeleteRequestProto> values) {
        ensureDeleteRequestsIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(values, this.deleteRequests_);
    }
    /**
     * No range check is made. A negative id is accepted and later costs ten varint bytes plus the
     * one-byte tag, because int32 negatives are sign-extended to 64 bits.
     */
    private void setProjectId(int value) {
        this.bitField0_ |= 1;
        this.projectId_ = value;
    }

    private void addAllLines(Iterable<? extends Item> values) {
        ensureLinesIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(values, this.lines_);
    }
    /**
     * A null value throws before any state changes, so the bit and the old value stay as they
     * were. An empty string is accepted, sets bit 2048, and is still written as field 17: two tag
     * bytes plus one length byte, 3 bytes in all.
     */
    private void setInstallId(String value) {
        if (value != null) {
            this.bitField0_ |= 2048;
            this.installId_ = value;
            return;
        }
        throw new NullPointerException();
    }
    private String installId_;
    private void setTitle(String value) {
        if (value != null) {
            this.bitField0_ |= 4;
            this.title_ = value;
            return;
        }
        throw new NullPointerException();
    }
    /**
     * Field 98, written with tag 786. Repeated fields keep their element order through writeTo and
     * parsing.
     */
    private com.google.protobuf.Internal.ProtobufList<DeleteRequestProto> deleteRequests_;
    private com.google.protobuf.Internal.ProtobufList<FormPayload> polygons_;
    private String title_;
    /**
     * Presence bits, one per scalar, string or singular message field. The assignments are:
     * projectId 1, revision 2, title 4, description 8, lastChildUpdate 16, creator 32, projectFolderId 64,
     * enabled 128, visible 256, locked 512, priority 1024, installId 2048, localProjectId 4096. Repeated fields have no bit;
     * an empty list simply writes nothing.
     */
    private int bitField0_;
    /**
     * Null until it is merged or parsed in. The getter substitutes Bounds.getDefaultInstance, and
     * the parser uses bit 16, not a null check, to decide whether to merge.
     */
    private Bounds lastChildUpdate_;
    private int priority_;
    private com.google.protobuf.Internal.ProtobufList<PicturePayload> pictures_;
    private com.google.protobuf.Internal.ProtobufList<SyncTask> points_;
    private boolean locked_;
    private int projectId_;
    private boolean enabled_;
    private com.google.protobuf.Internal.ProtobufList<Link> links_;
    /**
     * Field 6. It stays null while unset and follows the same merge-on-repeat rule as
     * lastChildUpdate when parsed.
     */
    private Bounds2 creator_;
    private boolean visible_;
    private int revision_;

    /**
     * Private, so instances come only from the static initializer, NEW_MUTABLE_INSTANCE and
     * parsing. Strings start as "", lists as the shared empty list, numbers and flags as Java's 0
     * and false, and message fields as null. Because bitField0_ starts at 0, a fresh instance
     * serializes to nothing but its unknown fields.
     */
    private Catalog() {
        this.title_ = "";
        this.description_ = "";
        this.lines_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
        this.polygons_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
        this.pictures_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
        this.points_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
        this.installId_ = "";
        this.links_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
        this.deleteRequests_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
    }

    private void addAllPolygons(Iterable<? extends FormPayload> values) {
        ensurePolygonsIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(values, this.polygons_);
    }

    private void addAllPictures(Iterable<? extends PicturePayload> values) {
        ensurePicturesIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(values, this.pictures_);
    }

    private void addAllPoints(Iterable<? extends SyncTask> values) {
        ensurePointsIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(values, this.points_);
    }
    public String getDescription() {
        return this.description_;
    }

    /**
     * toBuilder on the frozen default gives a builder whose instance is still the default. The
     * builder's first mutating call makes the private copy.
     */
    public static Builder newBuilder() {
        return defaultInstance.toBuilder();
    }

    private void clearLines() {
        // Replacing the list instead of clearing it in place leaves any list already returned by
        // getLines unchanged.
        this.lines_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
    }

    private void clearPolygons() {
        this.polygons_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
    }

    private void clearPictures() {
        this.pictures_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
    }

    private void clearPoints() {
        this.points_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
    }
    /**
     * Setting "" still marks the field present, so it is written as field 4 with zero length. A
     * never-set description is not written at all.
     */
    private void setDescription(String value) {
        if (value != null) {
            this.bitField0_ |= 8;
            this.description_ = value;
            return;
        }
        throw new NullPointerException();
    }
    static {
        // The instance is stored first and then frozen. makeImmutable runs the MAKE_IMMUTABLE
        // case, which freezes the six lists so no later caller can change the shared default.
        Catalog defaultInstance2 = new Catalog();
        defaultInstance = defaultInstance2;
        defaultInstance2.makeImmutable();
    }

    /**
     * isModifiable is false both for the shared empty list and for a list frozen by
     * MAKE_IMMUTABLE. mutableCopy copies the elements into a new list, so the frozen original,
     * which other messages may share, is never changed. The five other ensure helpers follow the
     * same rule for their own lists.
     */
    private void ensureDeleteRequestsIsMutable() {
        if (!this.deleteRequests_.isModifiable()) {
            this.deleteRequests_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.deleteRequests_);
        }
    }

    private void ensureLinesIsMutable() {
        if (!this.lines_.isModifiable()) {
            this.lines_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.lines_);
        }
    }

    private void ensurePolygonsIsMutable() {
        if (!this.polygons_.isModifiable()) {
            this.polygons_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.polygons_);
        }
    }

    private void ensurePicturesIsMutable() {
        if (!this.pictures_.isModifiable()) {
            this.pictures_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.pictures_);
        }
    }

    private void ensurePointsIsMutable() {
        if (!this.points_.isModifiable()) {
            this.points_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.points_);
        }
    }
    /**
     * Returns "" when field 17 was never set or parsed. Use hasInstallId to tell that apart from
     * an explicitly empty id.
     */
    public String getInstallId() {
        return this.installId_;
    }
    public String getTitle() {
        return this.title_;
    }
    /**
     * priority_ reads as 0 when unset, so this bit is the only way to tell an explicit 0 from
     * absence. The same holds for every has method below, each testing its own bit from the table
     * on bitField0_.
     */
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

    public boolean hasCreator() {
        return (this.bitField0_ & 32) == 32;
    }

    public boolean hasDescription() {
        return (this.bitField0_ & 8) == 8;
    }

    public boolean hasLastChildUpdate() {
        return (this.bitField0_ & 16) == 16;
    }

    public boolean hasLocalProjectId() {
        return (this.bitField0_ & 4096) == 4096;
    }

    public boolean hasProjectFolderId() {
        return (this.bitField0_ & 64) == 64;
    }

    public boolean hasProjectId() {
        return (this.bitField0_ & 1) == 1;
    }

    public boolean hasRevision() {
        return (this.bitField0_ & 2) == 2;
    }

    public boolean hasInstallId() {
        return (this.bitField0_ & 2048) == 2048;
    }

    public boolean hasTitle() {
        return (this.bitField0_ & 4) == 4;
    }

    /**
     * The first call caches its result in memoizedSerializedSize, where -1 means not yet computed.
     * Later calls return the cached value unchanged, so the message must not change after the
     * first call.
     */
    @Override
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // Each present int32 costs a one-byte tag plus its varint. For example, projectId 150
        // takes 1 + 2 = 3 bytes, and projectId -1 takes 1 + 10 = 11 bytes.
        int size2 = 0 + ((this.bitField0_ & 1) == 1 ? com.google.protobuf.CodedOutputStream.computeInt32Size(1, this.projectId_) + 0 : 0);
        if ((this.bitField0_ & 2) == 2) {
            size2 += com.google.protobuf.CodedOutputStream.computeInt32Size(2, this.revision_);
        }
        if ((this.bitField0_ & 4) == 4) {
            size2 += com.google.protobuf.CodedOutputStream.computeStringSize(3, getTitle());
        }
        if ((this.bitField0_ & 8) == 8) {
            size2 += com.google.protobuf.CodedOutputStream.computeStringSize(4, getDescription());
        }
        if ((this.bitField0_ & 16) == 16) {
            size2 += com.google.protobuf.CodedOutputStream.computeMessageSize(5, getLastChildUpdate());
        }
        if ((this.bitField0_ & 32) == 32) {
            size2 += com.google.protobuf.CodedOutputStream.computeMessageSize(6, getCreator());
        }
        if ((this.bitField0_ & 64) == 64) {
            size2 += com.google.protobuf.CodedOutputStream.computeInt32Size(7, this.projectFolderId_);
        }
        // Each element costs a tag, a varint length and the element's own size. An empty list adds
        // nothing, which is why repeated fields need no presence bit.
        for (int i = 0; i < this.lines_.size(); i++) {
            size2 += com.google.protobuf.CodedOutputStream.computeMessageSize(8, this.lines_.get(i));
        }
        for (int i2 = 0; i2 < this.polygons_.size(); i2++) {
            size2 += com.google.protobuf.CodedOutputStream.computeMessageSize(9, this.polygons_.get(i2));
        }
        for (int i3 = 0; i3 < this.pictures_.size(); i3++) {
            size2 += com.google.protobuf.CodedOutputStream.computeMessageSize(10, this.pictures_.get(i3));
        }
        for (int i4 = 0; i4 < this.points_.size(); i4++) {
            size2 += com.google.protobuf.CodedOutputStream.computeMessageSize(11, this.points_.get(i4));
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
            size2 += com.google.protobuf.CodedOutputStream.computeStringSize(17, getInstallId());
        }
        // Field 90 has tag 722, so each link pays two tag bytes before its length and body.
        for (int i5 = 0; i5 < this.links_.size(); i5++) {
            size2 += com.google.protobuf.CodedOutputStream.computeMessageSize(90, this.links_.get(i5));
        }
        for (int i6 = 0; i6 < this.deleteRequests_.size(); i6++) {
            size2 += com.google.protobuf.CodedOutputStream.computeMessageSize(98, this.deleteRequests_.get(i6));
        }
        // Field 99 has a two-byte tag. For example, localProjectId 5 adds 2 + 1 = 3 bytes.
        if ((this.bitField0_ & 4096) == 4096) {
            size2 += com.google.protobuf.CodedOutputStream.computeInt32Size(99, this.localProjectId_);
        }
        // Unknown fields kept from parsing are counted too, so a parsed message that is
        // re-serialized has the same length.
        int d2 = size2 + unknownFields.getSerializedSize();
        this.memoizedSerializedSize = d2;
        return d2;
    }

    /**
     * Each condition and field here must match its counterpart in getSerializedSize. When this
     * message is nested in another, the outer writer uses getSerializedSize as the length prefix
     * before calling writeTo, so a mismatch would corrupt the stream.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream codedOutput) throws IOException {
        if ((this.bitField0_ & 1) == 1) {
            codedOutput.writeInt32(1, this.projectId_);
        }
        if ((this.bitField0_ & 2) == 2) {
            codedOutput.writeInt32(2, this.revision_);
        }
        if ((this.bitField0_ & 4) == 4) {
            codedOutput.writeString(3, getTitle());
        }
        if ((this.bitField0_ & 8) == 8) {
            codedOutput.writeString(4, getDescription());
        }
        if ((this.bitField0_ & 16) == 16) {
            codedOutput.writeMessage(5, getLastChildUpdate());
        }
        if ((this.bitField0_ & 32) == 32) {
            codedOutput.writeMessage(6, getCreator());
        }
        if ((this.bitField0_ & 64) == 64) {
            codedOutput.writeInt32(7, this.projectFolderId_);
        }
        // Each element is written as its own length-delimited record with tag 66, in list order,
        // and the elements are not packed together.
        for (int i = 0; i < this.lines_.size(); i++) {
            codedOutput.writeMessage(8, this.lines_.get(i));
        }
        for (int i2 = 0; i2 < this.polygons_.size(); i2++) {
            codedOutput.writeMessage(9, this.polygons_.get(i2));
        }
        for (int i3 = 0; i3 < this.pictures_.size(); i3++) {
            codedOutput.writeMessage(10, this.pictures_.get(i3));
        }
        for (int i4 = 0; i4 < this.points_.size(); i4++) {
            codedOutput.writeMessage(11, this.points_.get(i4));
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
            codedOutput.writeString(17, getInstallId());
        }
        for (int i5 = 0; i5 < this.links_.size(); i5++) {
            codedOutput.writeMessage(90, this.links_.get(i5));
        }
        for (int i6 = 0; i6 < this.deleteRequests_.size(); i6++) {
            codedOutput.writeMessage(98, this.deleteRequests_.get(i6));
        }
        if ((this.bitField0_ & 4096) == 4096) {
            codedOutput.writeInt32(99, this.localProjectId_);
        }
        // Unknown fields always come last, after field 99. A field that came before known fields
        // in the input is therefore moved to the end on output.
        unknownFields.writeTo(codedOutput);
    }
    public Bounds getLastChildUpdate() {
        Bounds bounds = this.lastChildUpdate_;
        // An unset lastChildUpdate reads as the Bounds default instance, never null. Use hasLastChildUpdate to tell
        // an unset lastChildUpdate from an empty one.
        return bounds == null ? Bounds.getDefaultInstance() : bounds;
    }

    /**
     * Same substitution as getLastChildUpdate: an unset creator reads as the Bounds2 default
     * instance, and hasCreator tells the two apart.
     */
    public Bounds2 getCreator() {
        Bounds2 bounds2 = this.creator_;
        return bounds2 == null ? Bounds2.getDefaultInstance() : bounds2;
    }

    public int getDeleteRequestsCount() {
        return this.deleteRequests_.size();
    }

    /**
     * Returns the backing list itself, not a copy. Once the message has been made immutable,
     * changing the returned list throws. Every list getter in this class follows this rule.
     */
    public List<DeleteRequestProto> getDeleteRequests() {
        return this.deleteRequests_;
    }

    public int getLinesCount() {
        return this.lines_.size();
    }

    // Lite runtime dispatch: instance creation, merging, stream parsing and parser lookup.
    @Override
    protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        // The cases are dispatched by the lite runtime. MERGE_FROM_STREAM has no return of its own
        // and falls through to GET_DEFAULT_INSTANCE, so both cases end at the final return of
        // defaultInstance.
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                // Gives an empty, modifiable instance. Builders and parsing fill it in place.
                return new Catalog();
            case IS_INITIALIZED:
                // Any non-null result signals that the message is initialized, and no field is
                // checked here.
                return defaultInstance;
            case MAKE_IMMUTABLE:
                // Only the lists need freezing here. Strings are immutable, and the int and bool
                // fields cannot be changed without the private setters.
                this.lines_.makeImmutable();
                this.polygons_.makeImmutable();
                this.pictures_.makeImmutable();
                this.points_.makeImmutable();
                this.links_.makeImmutable();
                this.deleteRequests_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                Catalog other = (Catalog) arg1;
                // The visitor picks each field's result. For the merge visitor, a value present in
                // other replaces ours and an absent one keeps ours. For example, our projectId 3
                // and other's unset projectId give 3.
                this.projectId_ = visitor.visitInt(hasProjectId(), this.projectId_, other.hasProjectId(), other.projectId_);
                this.revision_ = visitor.visitInt(hasRevision(), this.revision_, other.hasRevision(), other.revision_);
                this.title_ = visitor.visitString(hasTitle(), this.title_, other.hasTitle(), other.title_);
                this.description_ = visitor.visitString(hasDescription(), this.description_, other.hasDescription(), other.description_);
                // Message fields pass no presence flags; null stands for unset. Under merge, if
                // both sides are non-null the two messages are merged, otherwise whichever is
                // non-null is kept.
                this.lastChildUpdate_ = visitor.visitMessage(this.lastChildUpdate_, other.lastChildUpdate_);
                this.creator_ = visitor.visitMessage(this.creator_, other.creator_);
                this.projectFolderId_ = visitor.visitInt(hasProjectFolderId(), this.projectFolderId_, other.hasProjectFolderId(), other.projectFolderId_);
                // Under the merge visitor, other's elements are appended after ours rather than
                // replacing them.
                this.lines_ = visitor.visitList(this.lines_, other.lines_);
                this.polygons_ = visitor.visitList(this.polygons_, other.polygons_);
                this.pictures_ = visitor.visitList(this.pictures_, other.pictures_);
                this.points_ = visitor.visitList(this.points_, other.points_);
                this.enabled_ = visitor.visitBoolean(hasEnabled(), this.enabled_, other.hasEnabled(), other.enabled_);
                this.visible_ = visitor.visitBoolean(hasVisible(), this.visible_, other.hasVisible(), other.visible_);
                this.locked_ = visitor.visitBoolean(hasLocked(), this.locked_, other.hasLocked(), other.locked_);
                this.priority_ = visitor.visitInt(hasPriority(), this.priority_, other.hasPriority(), other.priority_);
                this.installId_ = visitor.visitString(hasInstallId(), this.installId_, other.hasInstallId(), other.installId_);
                this.links_ = visitor.visitList(this.links_, other.links_);
                this.deleteRequests_ = visitor.visitList(this.deleteRequests_, other.deleteRequests_);
                this.localProjectId_ = visitor.visitInt(hasLocalProjectId(), this.localProjectId_, other.hasLocalProjectId(), other.localProjectId_);
                // The presence bits are combined only for a merge: afterwards a field counts as
                // present if it was present on either side. Other visitors leave bitField0_
                // untouched.
                if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // A tag is the field number times 8 plus the wire type. readTag returns 0
                        // at the end of the input, which ends the loop.
                        int tag = input.readTag();
                        if (tag != 0) {
                            // 8 is field 1 with wire type 0 (varint). Likewise, 16 is field 2, 96
                            // is field 12 and 120 is field 15.
                            if (tag == 8) {
                                this.bitField0_ |= 1;
                                this.projectId_ = input.readInt32();
                            } else if (tag == 16) {
                                this.bitField0_ |= 2;
                                this.revision_ = input.readInt32();
                            } else if (tag == 26) {
                                // The string is read before the bit is set. If the read fails, the
                                // bit and the old title stay unchanged.
                                String s = input.readString();
                                this.bitField0_ |= 4;
                                this.title_ = s;
                            } else if (tag == 34) {
                                String s2 = input.readString();
                                this.bitField0_ |= 8;
                                this.description_ = s2;
                            } else if (tag == 42) {
                                // A second occurrence of field 5 is merged into the lastChildUpdate already
                                // held instead of replacing it. The old value is copied into a
                                // builder, the new one is merged on top, and the result is stored.
                                Bounds.Builder subBuilder = null;
                                if ((this.bitField0_ & 16) == 16) {
                                    subBuilder = (Bounds.Builder) this.lastChildUpdate_.toBuilder();
                                }
                                this.lastChildUpdate_ = input.readMessage(Bounds.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.lastChildUpdate_);
                                    this.lastChildUpdate_ = (Bounds) subBuilder.buildPartial();
                                }
                                this.bitField0_ |= 16;
                            } else if (tag == 50) {
                                Bounds2.Builder subBuilder2 = null;
                                if ((this.bitField0_ & 32) == 32) {
                                    subBuilder2 = (Bounds2.Builder) this.creator_.toBuilder();
                                }
                                this.creator_ = input.readMessage(Bounds2.parser(), extensionRegistry);
                                if (subBuilder2 != null) {
                                    subBuilder2.mergeFrom(this.creator_);
                                    this.creator_ = (Bounds2) subBuilder2.buildPartial();
                                }
                                this.bitField0_ |= 32;
                            } else if (tag != 56) {
                                if (tag == 66) {
                                    // Each record with tag 66 appends one Item, so repeated
                                    // occurrences accumulate instead of overwriting.
                                    if (!this.lines_.isModifiable()) {
                                        this.lines_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.lines_);
                                    }
                                    this.lines_.add(input.readMessage(Item.parser(), extensionRegistry));
                                } else if (tag == 74) {
                                    if (!this.polygons_.isModifiable()) {
                                        this.polygons_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.polygons_);
                                    }
                                    this.polygons_.add(input.readMessage(FormPayload.parser(), extensionRegistry));
                                } else if (tag == 82) {
                                    if (!this.pictures_.isModifiable()) {
                                        this.pictures_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.pictures_);
                                    }
                                    this.pictures_.add(input.readMessage(PicturePayload.parser(), extensionRegistry));
                                } else if (tag == 90) {
                                    // Tag 90 here is field 11, length-delimited (11*8+2), not
                                    // field 90. Elements are appended to points.
                                    if (!this.points_.isModifiable()) {
                                        this.points_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.points_);
                                    }
                                    this.points_.add(input.readMessage(SyncTask.parser(), extensionRegistry));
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
                                    this.installId_ = s3;
                                } else if (tag == 722) {
                                    if (!this.links_.isModifiable()) {
                                        this.links_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.links_);
                                    }
                                    this.links_.add(input.readMessage(Link.parser(), extensionRegistry));
                                } else if (tag != 786) {
                                    if (tag != 792) {
                                        // parseUnknownField stores the unrecognised field in
                                        // unknownFields so writeTo can emit it again. It returns
                                        // false when it meets an end-group tag, which also ends
                                        // this message.
                                        if (!parseUnknownField(tag, input)) {
                                            done = true;
                                        }
                                    } else {
                                        this.bitField0_ |= 4096;
                                        this.localProjectId_ = input.readInt32();
                                    }
                                } else {
                                    if (!this.deleteRequests_.isModifiable()) {
                                        this.deleteRequests_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.deleteRequests_);
                                    }
                                    this.deleteRequests_.add(input.readMessage(DeleteRequestProto.parser(), extensionRegistry));
                                }
                            } else {
                                this.bitField0_ |= 64;
                                this.projectFolderId_ = input.readInt32();
                            }
                        } else {
                            done = true;
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // dynamicMethod cannot throw checked exceptions, so the parse error is
                        // wrapped in a RuntimeException. setUnfinishedMessage attaches the partly
                        // filled message to it.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        // A plain IOException from the stream is first turned into an
                        // InvalidProtocolBufferException carrying its message, so callers see a
                        // single exception type.
                        throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
            // Reached only by the fall-through after parsing. The parsed data lives in this
            // instance; the returned defaultInstance is not the parsed result.
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking: the unsynchronized check makes later calls cheap, and
                // the second check inside the lock stops two threads from each creating a parser.
                if (parser == null) {
                    synchronized (Catalog.class) {
                        if (parser == null) {
                            // The parser is built from the default instance, which it uses to
                            // create the fresh messages it fills from the stream.
                            parser = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(defaultInstance);
                        }
                    }
                }
                return parser;
            default:
                // Any other method the runtime asks for is not supported by this message.
                throw new UnsupportedOperationException();
        }
        return defaultInstance;
    }

    /**
     * Parses the whole array. Malformed input throws InvalidProtocolBufferException instead of
     * returning a partial message.
     */
    public static Catalog parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(defaultInstance, data);
    }
    public List<Item> getLines() {
        return this.lines_;
    }

    public int getPolygonsCount() {
        return this.polygons_.size();
    }

    public List<FormPayload> getPolygons() {
        return this.polygons_;
    }

    public int getLocalProjectId() {
        return this.localProjectId_;
    }

    public int getPicturesCount() {
        return this.pictures_.size();
    }

    public List<PicturePayload> getPictures() {
        return this.pictures_;
    }

    public int getPointsCount() {
        return this.points_.size();
    }

    public List<SyncTask> getPoints() {
        return this.points_;
    }

    public int getProjectFolderId() {
        return this.projectFolderId_;
    }

    public int getProjectId() {
        return this.projectId_;
    }

    /**
     * Every call returns the same lazily created parser obtained through GET_PARSER.
     */
    public static com.google.protobuf.Parser<Catalog> parser() {
        return defaultInstance.getParserForType();
    }

    public List<Link> getLinks() {
        return this.links_;
    }

    /**
     * Each mutating method calls copyOnWrite first, so the default instance and any message
     * already built from this builder are never changed. It then delegates to the private mutator
     * of the same name and returns this for chaining.
     */
    public static final class Builder
            extends com.google.protobuf.GeneratedMessageLite.Builder<Catalog, Builder>
            implements com.google.protobuf.MessageLiteOrBuilder {
        /**
         * Starts out pointing at the frozen default. The first copyOnWrite replaces it with a
         * modifiable copy.
         */
        private Builder() {
            super(Catalog.defaultInstance);
        }

        public Builder clearLines() {
            copyOnWrite();
            ((Catalog) this.instance).clearLines();
            return this;
        }

        /**
         * Appends to the lines already held. Call clearLines first to replace them instead.
         */
        public Builder addAllLines(Iterable<? extends Item> values) {
            copyOnWrite();
            ((Catalog) this.instance).addAllLines(values);
            return this;
        }

        public Builder clearPolygons() {
            copyOnWrite();
            ((Catalog) this.instance).clearPolygons();
            return this;
        }

        public Builder addAllPolygons(Iterable<? extends FormPayload> values) {
            copyOnWrite();
            ((Catalog) this.instance).addAllPolygons(values);
            return this;
        }

        public Builder clearPictures() {
            copyOnWrite();
            ((Catalog) this.instance).clearPictures();
            return this;
        }

        public Builder addAllPictures(Iterable<? extends PicturePayload> values) {
            copyOnWrite();
            ((Catalog) this.instance).addAllPictures(values);
            return this;
        }

        public Builder clearPoints() {
            copyOnWrite();
            ((Catalog) this.instance).clearPoints();
            return this;
        }

        public Builder addAllPoints(Iterable<? extends SyncTask> values) {
            copyOnWrite();
            ((Catalog) this.instance).addAllPoints(values);
            return this;
        }

        public Builder addAllDeleteRequests(Iterable<? extends DeleteRequestProto> values) {
            copyOnWrite();
            ((Catalog) this.instance).addAllDeleteRequests(values);
            return this;
        }

        /**
         * A null value throws NullPointerException from the private setter after the copy has been
         * made. The copy is left with its previous description.
         */
        public Builder setDescription(String value) {
            copyOnWrite();
            ((Catalog) this.instance).setDescription(value);
            return this;
        }

        /**
         * Even a value of 0 marks field 99 present, so it is written as three bytes.
         */
        public Builder setLocalProjectId(int value) {
            copyOnWrite();
            ((Catalog) this.instance).setLocalProjectId(value);
            return this;
        }

        public Builder setProjectFolderId(int value) {
            copyOnWrite();
            ((Catalog) this.instance).setProjectFolderId(value);
            return this;
        }

        public Builder setProjectId(int value) {
            copyOnWrite();
            ((Catalog) this.instance).setProjectId(value);
            return this;
        }

        /**
         * The same null rule applies here and in setTitle: null throws, while "" is stored and
         * marked present.
         */
        public Builder setInstallId(String value) {
            copyOnWrite();
            ((Catalog) this.instance).setInstallId(value);
            return this;
        }

        public Builder setTitle(String value) {
            copyOnWrite();
            ((Catalog) this.instance).setTitle(value);
            return this;
        }
    }
}
