/*
 * Turns a MemoryAutoSaveCandidate into an ObjectBox row. put reads every field, maps a null string
 * or date to property id 0, and sends the values in two native collect calls. The first call only
 * gathers strings; the second passes the entity id, stores the row and returns its id, which is
 * then written back into the entity. The property ids and the id getter come from
 * MemoryAutoSaveCandidate_, whose __CURSOR_FACTORY creates this cursor through Factory.
 */
package com.ai.assistance.operit.data.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor class for {@link MemoryAutoSaveCandidate}: four strings, then the numbers.
 * Usage of this class directly is <b>NOT</b> recommended; it is public as ObjectBox uses it internally.
 */
public final class MemoryAutoSaveCandidateCursor extends Cursor<MemoryAutoSaveCandidate> {

    private static final MemoryAutoSaveCandidate_.MemoryAutoSaveCandidateIdGetter ID_GETTER = MemoryAutoSaveCandidate_.__ID_GETTER;

    private static final int __ID_chatId = MemoryAutoSaveCandidate_.chatId.id;
    private static final int __ID_triggerMessageTimestamp = MemoryAutoSaveCandidate_.triggerMessageTimestamp.id;
    private static final int __ID_createdAt = MemoryAutoSaveCandidate_.createdAt.id;
    private static final int __ID_updatedAt = MemoryAutoSaveCandidate_.updatedAt.id;
    private static final int __ID_status = MemoryAutoSaveCandidate_.status.id;
    private static final int __ID_attemptCount = MemoryAutoSaveCandidate_.attemptCount.id;
    private static final int __ID_lastError = MemoryAutoSaveCandidate_.lastError.id;
    private static final int __ID_sourceType = MemoryAutoSaveCandidate_.sourceType.id;

    public MemoryAutoSaveCandidateCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MemoryAutoSaveCandidate_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(MemoryAutoSaveCandidate entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @internal
     */
    @Override
    public long put(MemoryAutoSaveCandidate entity) {
        String chatId = entity.getChatId();
        // A property id of 0 leaves that slot unused, so a null value, such as a lastError that
        // was never set, is skipped instead of written.
        int __id_chatId = chatId != null ? __ID_chatId : 0;
        String status = entity.getStatus();
        int __id_status = status != null ? __ID_status : 0;
        String lastError = entity.getLastError();
        int __id_lastError = lastError != null ? __ID_lastError : 0;
        String sourceType = entity.getSourceType();
        int __id_sourceType = sourceType != null ? __ID_sourceType : 0;
        java.util.Date createdAt = entity.getCreatedAt();
        int __id_createdAt = createdAt != null ? __ID_createdAt : 0;
        java.util.Date updatedAt = entity.getUpdatedAt();
        int __id_updatedAt = updatedAt != null ? __ID_updatedAt : 0;
        // With id 0 and PUT_FLAG_FIRST this call opens the put and only collects the four strings;
        // nothing is stored until a call carries PUT_FLAG_COMPLETE.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id_chatId, chatId, __id_status, status, __id_lastError, lastError, __id_sourceType, sourceType);
        // After the flag come four reference slots, all unused here, then three long slots: the
        // timestamp and both dates as getTime() milliseconds. Three int slots follow, with
        // attemptCount first, then an unused float slot and an unused double slot.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE, 0, null, 0, null, 0, null, 0, null,
                __ID_triggerMessageTimestamp, entity.getTriggerMessageTimestamp(), __id_createdAt, __id_createdAt != 0 ? createdAt.getTime() : 0, __id_updatedAt, __id_updatedAt != 0 ? updatedAt.getTime() : 0,
                __ID_attemptCount, entity.getAttemptCount(), 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // A candidate built with id 0 gets its assigned id here, so a second put of the same
        // object updates that row instead of adding one.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * ObjectBox calls createCursor through MemoryAutoSaveCandidate_.__CURSOR_FACTORY when a
     * transaction needs a cursor for this entity.
     */
    static final class Factory implements CursorFactory<MemoryAutoSaveCandidate> {
        @Override
        public Cursor<MemoryAutoSaveCandidate> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new MemoryAutoSaveCandidateCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
