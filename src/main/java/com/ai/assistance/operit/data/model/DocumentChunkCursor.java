/*
 * Writes DocumentChunk objects into the ObjectBox store. put first stores the related Memory when
 * its ToOne needs that. It then passes all of the chunk's properties to the native cursor in one
 * call and writes the returned id back onto the entity. Factory gives DocumentChunk_ a way to open
 * this cursor for a transaction.
 */
package com.ai.assistance.operit.data.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor class for {@link DocumentChunk}: content, index, embedding and the document id in one call.
 * Usage of this class directly is <b>NOT</b> recommended; it is public as ObjectBox uses it internally.
 */
public final class DocumentChunkCursor extends Cursor<DocumentChunk> {

    private static final DocumentChunk_.DocumentChunkIdGetter ID_GETTER = DocumentChunk_.__ID_GETTER;

    /**
     * Property ids read once from DocumentChunk_; put passes them to name each value it writes.
     */
    private static final int __ID_content = DocumentChunk_.content.id;
    private static final int __ID_chunkIndex = DocumentChunk_.chunkIndex.id;
    private static final int __ID_embedding = DocumentChunk_.embedding.id;
    private static final int __ID_memoryId = DocumentChunk_.memoryId.id;

    public DocumentChunkCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DocumentChunk_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(DocumentChunk entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @internal
     */
    @Override
    public long put(DocumentChunk entity) {
        ToOne<Memory> memory = entity.memory;
        // A new or changed Memory target is put first, so that it has an id before memoryId is
        // stored.
        if (memory != null && memory.internalRequiresPutTarget()) {
            Cursor<Memory> targetCursor = getRelationTargetCursor(Memory.class);
            try {
                memory.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        String content = entity.getContent();
        // Values go in as pairs of property id and value. A property id of 0 marks an unused slot,
        // so a null content or embedding is not written.
        int __id_content = content != null ? __ID_content : 0;
        byte[] embedding = entity.getEmbedding();
        int __id_embedding = embedding != null ? __ID_embedding : 0;
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id_content, content, 0, null, 0, null, __id_embedding, embedding,
                __ID_memoryId, entity.memory.getTargetId(), 0, 0L, 0, 0L, __ID_chunkIndex, entity.getChunkIndex(), 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // A chunk put with id 0 is new and receives the id the store assigned.
        entity.setId(__assignedId);
        // Attaches the store to the entity so its ToOne relation can load the Memory.
        entity.__boxStore = boxStoreForEntities;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<DocumentChunk> {
        @Override
        public Cursor<DocumentChunk> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new DocumentChunkCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
