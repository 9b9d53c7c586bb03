/*
 * Turns a Memory into an ObjectBox row and keeps its relations in step. put gathers every field,
 * gives each null value property id 0, and writes strings, bytes, dates, the flag and both floats
 * across successive native calls. The last call passes the entity id and returns the stored id.
 * That id is written back, the store is attached, and pending changes to tags, properties and
 * links are applied only afterwards. Memory_ supplies the property ids and ID_GETTER, and its
 * __CURSOR_FACTORY builds this cursor through Factory.
 */
package com.ai.assistance.operit.data.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor class for {@link Memory}: puts the 16 properties in four collect calls.
 * Usage of this class directly is <b>NOT</b> recommended; it is public as ObjectBox uses it internally.
 */
public final class MemoryCursor extends Cursor<Memory> {

    private static final Memory_.MemoryIdGetter ID_GETTER = Memory_.__ID_GETTER;

    private static final int __ID_uuid = Memory_.uuid.id;
    private static final int __ID_title = Memory_.title.id;
    private static final int __ID_content = Memory_.content.id;
    private static final int __ID_contentType = Memory_.contentType.id;
    private static final int __ID_source = Memory_.source.id;
    private static final int __ID_credibility = Memory_.credibility.id;
    private static final int __ID_importance = Memory_.importance.id;
    private static final int __ID_documentPath = Memory_.documentPath.id;
    private static final int __ID_isDocumentNode = Memory_.isDocumentNode.id;
    private static final int __ID_chunkIndexFilePath = Memory_.chunkIndexFilePath.id;
    private static final int __ID_folderPath = Memory_.folderPath.id;
    private static final int __ID_embedding = Memory_.embedding.id;
    private static final int __ID_createdAt = Memory_.createdAt.id;
    private static final int __ID_updatedAt = Memory_.updatedAt.id;
    private static final int __ID_lastAccessedAt = Memory_.lastAccessedAt.id;

    public MemoryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Memory_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Memory entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @internal
     */
    @Override
    public long put(Memory entity) {
        String uuid = entity.getUuid();
        // The same null-to-zero pattern repeats for every reference field. Given the Kotlin types,
        // only documentPath, chunkIndexFilePath, folderPath and embedding can actually be null.
        int __id_uuid = uuid != null ? __ID_uuid : 0;
        String title = entity.getTitle();
        int __id_title = title != null ? __ID_title : 0;
        String content = entity.getContent();
        int __id_content = content != null ? __ID_content : 0;
        String contentType = entity.getContentType();
        int __id_contentType = contentType != null ? __ID_contentType : 0;
        String source = entity.getSource();
        int __id_source = source != null ? __ID_source : 0;
        String documentPath = entity.getDocumentPath();
        int __id_documentPath = documentPath != null ? __ID_documentPath : 0;
        String chunkIndexFilePath = entity.getChunkIndexFilePath();
        int __id_chunkIndexFilePath = chunkIndexFilePath != null ? __ID_chunkIndexFilePath : 0;
        String folderPath = entity.getFolderPath();
        int __id_folderPath = folderPath != null ? __ID_folderPath : 0;
        byte[] embedding = entity.getEmbedding();
        // The embedding bytes are written unchanged; toEmbeddingBytes gives four little-endian
        // bytes per float, so a 384-value vector takes 1536 bytes.
        int __id_embedding = embedding != null ? __ID_embedding : 0;
        java.util.Date createdAt = entity.getCreatedAt();
        int __id_createdAt = createdAt != null ? __ID_createdAt : 0;
        java.util.Date updatedAt = entity.getUpdatedAt();
        int __id_updatedAt = updatedAt != null ? __ID_updatedAt : 0;
        java.util.Date lastAccessedAt = entity.getLastAccessedAt();
        int __id_lastAccessedAt = lastAccessedAt != null ? __ID_lastAccessedAt : 0;
        // Eight strings need two calls; the first call opens the put, the last one completes it.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id_uuid, uuid, __id_title, title, __id_content, content, __id_contentType, contentType);
        collect400000(cursor, 0, 0, __id_source, source, __id_documentPath, documentPath, __id_chunkIndexFilePath, chunkIndexFilePath, __id_folderPath, folderPath);
        // This call passes flag 0 and leaves its string slots empty, because both string calls
        // have already run. It carries the embedding in the byte-array slot and the three dates as
        // milliseconds in the long slots. isDocumentNode goes in as int 1 or 0 and credibility
        // takes the only float slot.
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, __id_embedding, embedding,
                __id_createdAt, __id_createdAt != 0 ? createdAt.getTime() : 0, __id_updatedAt, __id_updatedAt != 0 ? updatedAt.getTime() : 0, __id_lastAccessedAt, __id_lastAccessedAt != 0 ? lastAccessedAt.getTime() : 0,
                __ID_isDocumentNode, entity.isDocumentNode() ? 1 : 0, 0, 0, 0, 0, __ID_credibility, entity.getCredibility(), 0, 0.0);
        // Each earlier call has at most one float slot and credibility already used it, so
        // importance needs this fourth call. It passes the entity id with PUT_FLAG_COMPLETE and
        // returns the stored id, which is a new one when the entity id was 0.
        long __assignedId = collect002033(cursor, entity.getId(), PUT_FLAG_COMPLETE, 0, 0L, 0, 0L, __ID_importance, entity.getImportance(), 0, 0.0F, 0, 0.0F, 0, 0.0, 0, 0.0, 0, 0.0);
        entity.setId(__assignedId);
        // Attaching the store lets this entity's ToMany fields load and apply relation data
        // through it later.
        entity.__boxStore = boxStoreForEntities;
        // Relation rows need the memory's id, so to-many changes are applied after the put.
        checkApplyToManyToDb(entity.tags, MemoryTag.class);
        // Each relation is applied with its target class: tags first, then properties, then links.
        checkApplyToManyToDb(entity.properties, MemoryProperty.class);
        checkApplyToManyToDb(entity.links, MemoryLink.class);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<Memory> {
        @Override
        public Cursor<Memory> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new MemoryCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
