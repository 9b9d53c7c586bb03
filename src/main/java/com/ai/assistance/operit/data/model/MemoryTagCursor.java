/*
 * Writes MemoryTag objects to the ObjectBox store. Before the tag itself, put stores a pending
 * parent tag so that the parent's id is known. It then packs the name and parent id into one
 * native collect call. After the tag receives its id, the cursor attaches the store to the tag and
 * applies pending changes in its memories list.
 */
package com.ai.assistance.operit.data.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor class for {@link MemoryTag}. Usage of this class directly is <b>NOT</b> recommended;
 * it is public as it needs to be used by ObjectBox internally.
 */
public final class MemoryTagCursor extends Cursor<MemoryTag> {
    // region ID, 使用静态内部类的定义
    @SuppressWarnings("unused")
    private static final MemoryTag_.MemoryTagIdGetter ID_GETTER = MemoryTag_.__ID_GETTER;

    private static final int __ID_name = MemoryTag_.name.id;
    private static final int __ID_parentId = MemoryTag_.parentId.id;


    public MemoryTagCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MemoryTag_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(MemoryTag entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @internal
     */
    @Override
    public long put(MemoryTag entity) {
        ToOne<MemoryTag> parent = entity.parent;
        // When the parent ToOne holds a target that still needs storing, it is put first through a
        // MemoryTag cursor, because the parent is itself a MemoryTag. Without this, getTargetId
        // below would not yet have the parent's id.
        if (parent != null && parent.internalRequiresPutTarget()) {
            @SuppressWarnings("unchecked")
            Cursor<MemoryTag> targetCursor = (Cursor<MemoryTag>) getRelationTargetCursor(MemoryTag.class);
            try {
                parent.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        String name = entity.getName();
        int __id1 = name != null ? __ID_name : 0;

        // The parent id goes into the first long slot under its column id. The name uses the first
        // string slot, and a null name gets id 0 so nothing is written for it.
        long __assignedId = collect313311(cursor, entity.getId(), 3, __id1, name, 0, null, 0, null, 0, null, __ID_parentId, entity.parent.getTargetId(), 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);

        entity.setId(__assignedId);
        // Gives the tag the store reference its relations need after the put.
        attachEntity(entity);
        // Runs after setId because the relation rows for memories refer to this tag's id.
        checkApplyToManyToDb(entity.memories, com.ai.assistance.operit.data.model.Memory.class);
        return __assignedId;
    }

    private void attachEntity(MemoryTag entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    /**
     * @internal
     */
    static final class Factory implements CursorFactory<MemoryTag> {
        @Override
        public Cursor<MemoryTag> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new MemoryTagCursor(tx, cursor, boxStoreForEntities);
        }
    }
    // endregion
}
