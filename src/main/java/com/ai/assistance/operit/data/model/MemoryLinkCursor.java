/*
 * Turns a MemoryLink into an ObjectBox row. put first stores any source or target memory that
 * still needs storing, so both ids exist. It then writes type, description, both memory ids and
 * weight in one native call that both opens and completes the put. Finally it writes back the
 * assigned id and attaches the store. MemoryLink_ supplies the property ids and the id getter.
 */
package com.ai.assistance.operit.data.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor class for {@link MemoryLink}: type, weight, description and both memory ids in one call.
 * Usage of this class directly is <b>NOT</b> recommended; it is public as ObjectBox uses it internally.
 */
public final class MemoryLinkCursor extends Cursor<MemoryLink> {

    private static final MemoryLink_.MemoryLinkIdGetter ID_GETTER = MemoryLink_.__ID_GETTER;

    private static final int __ID_type = MemoryLink_.type.id;
    private static final int __ID_weight = MemoryLink_.weight.id;
    private static final int __ID_description = MemoryLink_.description.id;
    private static final int __ID_sourceId = MemoryLink_.sourceId.id;
    private static final int __ID_targetId = MemoryLink_.targetId.id;

    public MemoryLinkCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MemoryLink_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(MemoryLink entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @internal
     */
    @Override
    public long put(MemoryLink entity) {
        ToOne<Memory> source = entity.source;
        // When the source ToOne holds a memory that still has to be put, it is stored through a
        // Memory cursor first, so getTargetId below has a real id to write.
        if (source != null && source.internalRequiresPutTarget()) {
            Cursor<Memory> targetCursor = getRelationTargetCursor(Memory.class);
            try {
                source.internalPutTarget(targetCursor);
            } finally {
                // The borrowed Memory cursor is closed in finally, so it is released even when
                // putting the memory throws.
                targetCursor.close();
            }
        }
        ToOne<Memory> target = entity.target;
        if (target != null && target.internalRequiresPutTarget()) {
            Cursor<Memory> targetCursor = getRelationTargetCursor(Memory.class);
            try {
                target.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        String type = entity.getType();
        int __id_type = type != null ? __ID_type : 0;
        String description = entity.getDescription();
        int __id_description = description != null ? __ID_description : 0;
        // A single call is enough here: two string slots, two long slots for the memory ids and
        // one float slot for weight cover every field. It therefore carries both PUT_FLAG_FIRST
        // and PUT_FLAG_COMPLETE.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id_type, type, __id_description, description, 0, null, 0, null,
                __ID_sourceId, entity.source.getTargetId(), __ID_targetId, entity.target.getTargetId(), 0, 0L, 0, 0, 0, 0, 0, 0, __ID_weight, entity.getWeight(), 0, 0.0);
        entity.setId(__assignedId);
        entity.__boxStore = boxStoreForEntities;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<MemoryLink> {
        @Override
        public Cursor<MemoryLink> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new MemoryLinkCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
