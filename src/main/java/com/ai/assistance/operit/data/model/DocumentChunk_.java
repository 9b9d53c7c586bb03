/*
 * Describes DocumentChunk to ObjectBox: its entity id and database name, its five properties with
 * their ids, its relation to Memory, and how to read ids and create cursors. ObjectBox reads these
 * values through the EntityInfo getters. DocumentChunkCursor takes its property ids and its id
 * getter from the static fields here.
 */
package com.ai.assistance.operit.data.model;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;

/**
 * Metadata ObjectBox uses for DocumentChunk.
 * Written to match the entity 8 in MyObjectBox (property ids and order).
 */
public final class DocumentChunk_ implements EntityInfo<DocumentChunk> {

    public final static DocumentChunk_ __INSTANCE = new DocumentChunk_();

    /**
     * The arguments are the entity info, the ordinal, the property id, the Java type and the name.
     * For id, the last two arguments mark it as the id property and give its database name.
     */
    public final static io.objectbox.Property<DocumentChunk> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static io.objectbox.Property<DocumentChunk> content = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "content");
    public final static io.objectbox.Property<DocumentChunk> chunkIndex = new io.objectbox.Property<>(__INSTANCE, 2, 3, int.class, "chunkIndex");
    public final static io.objectbox.Property<DocumentChunk> embedding = new io.objectbox.Property<>(__INSTANCE, 3, 4, byte[].class, "embedding");
    /**
     * The flag marks memoryId as virtual: DocumentChunk has no field of that name, and its value
     * comes from the target id of the memory relation.
     */
    public final static io.objectbox.Property<DocumentChunk> memoryId = new io.objectbox.Property<>(__INSTANCE, 4, 5, long.class, "memoryId", true);

    /**
     * The order follows the ordinals 0 to 4 given above.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<DocumentChunk>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            content,
            chunkIndex,
            embedding,
            memoryId
    };

    public final static io.objectbox.Property<DocumentChunk> __ID_PROPERTY = id;

    /** The chunk's document; memoryId backs the ToOne field memory. */
    public final static io.objectbox.relation.RelationInfo<DocumentChunk, Memory> memory = new io.objectbox.relation.RelationInfo<>(__INSTANCE, Memory_.__INSTANCE, memoryId, new ToOneGetter<DocumentChunk, Memory>() {
        @Override
        public io.objectbox.relation.ToOne<Memory> getToOne(DocumentChunk entity) {
            return entity.memory;
        }
    });

    public final static Class<DocumentChunk> __ENTITY_CLASS = DocumentChunk.class;
    public final static String __DB_NAME = "DocumentChunk";
    /**
     * ObjectBox uses this factory to open a DocumentChunkCursor for a transaction.
     */
    public final static CursorFactory<DocumentChunk> __CURSOR_FACTORY = new DocumentChunkCursor.Factory();
    final static DocumentChunkIdGetter __ID_GETTER = new DocumentChunkIdGetter();
    public final static int __ENTITY_ID = 8;
    public final static String __ENTITY_NAME = "DocumentChunk";

    @Override
    public String getEntityName() { return __ENTITY_NAME; }

    @Override
    public Class<DocumentChunk> getEntityClass() { return __ENTITY_CLASS; }

    @Override
    public String getDbName() { return __DB_NAME; }

    @Override
    public io.objectbox.Property<DocumentChunk>[] getAllProperties() { return __ALL_PROPERTIES; }

    @Override
    public io.objectbox.Property<DocumentChunk> getIdProperty() { return __ID_PROPERTY; }

    @Override
    public IdGetter<DocumentChunk> getIdGetter() { return __ID_GETTER; }

    @Override
    public CursorFactory<DocumentChunk> getCursorFactory() { return __CURSOR_FACTORY; }

    @Override
    public int getEntityId() { return __ENTITY_ID; }

    /**
     * Reads the id through the entity's getter; an id of 0 means the chunk has not been put yet.
     */
    static final class DocumentChunkIdGetter implements IdGetter<DocumentChunk> {
        public long getId(DocumentChunk object) {
            return object.getId();
        }
    }
}
