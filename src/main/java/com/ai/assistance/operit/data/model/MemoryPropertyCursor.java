/*
 * Writes MemoryProperty objects into the ObjectBox store. Factory builds one cursor per
 * transaction, and put packs the key and value strings into one native collect call, then stores
 * the returned id back on the object.
 */
package com.ai.assistance.operit.data.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for {@link MemoryProperty}. Usage of this class directly is <b>NOT</b> recommended;
 * it is public as it needs to be used by ObjectBox internally.
 */
public final class MemoryPropertyCursor extends Cursor<MemoryProperty> {
    // region ID, 使用静态内部类的定义
    @SuppressWarnings("unused")
    private static final MemoryProperty_.MemoryPropertyIdGetter ID_GETTER = MemoryProperty_.__ID_GETTER;
    /**
     * Column ids are read from the MemoryProperty_ descriptors, so the slots used in put match the
     * entity model.
     */
    private static final int __ID_key = MemoryProperty_.key.id;
    private static final int __ID_value = MemoryProperty_.value.id;


    public MemoryPropertyCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MemoryProperty_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(MemoryProperty entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @internal
     */
    @Override
    public long put(MemoryProperty entity) {
        String key = entity.getKey();
        // A zero property id tells the native call to skip the slot, so a null key is left
        // unwritten rather than passed as a value.
        int __id1 = key != null ? __ID_key : 0;

        String value = entity.getValue();
        int __id2 = value != null ? __ID_value : 0;

        // Flag 3 marks this one call as both the first and the complete write. Every slot after
        // the two strings is zero or null because the entity has no further fields. An id of 0
        // from getId makes the store assign a new id.
        long __assignedId = collect313311(cursor, entity.getId(), 3, __id1, key, __id2, value, 0, null, 0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);

        // Writing the assigned id back lets a later put of the same object update its row instead
        // of inserting a new one.
        entity.setId(__assignedId);
        return __assignedId;
    }


    /**
     * @internal
     */
    static final class Factory implements CursorFactory<MemoryProperty> {
        @Override
        public Cursor<MemoryProperty> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new MemoryPropertyCursor(tx, cursor, boxStoreForEntities);
        }
    }
    // endregion
}
