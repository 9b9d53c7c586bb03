/*
 * Describes Memory to ObjectBox through the EntityInfo getters. Each of the 16 fields gets a
 * static Property with an ordinal and a model id, and queries use those fields. Three RelationInfo
 * objects give ObjectBox each entity's tags, properties and links lists. The file also holds the
 * names, the entity id, a cursor factory and an id getter. MemoryCursor takes its property ids and
 * ID_GETTER from here, and Memory builds its ToMany fields from tags, properties and links.
 */
package com.ai.assistance.operit.data.model;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import java.util.List;

/**
 * Metadata ObjectBox uses for Memory.
 * Written to match the entity 4 in MyObjectBox (property ids and order).
 */
public final class Memory_ implements EntityInfo<Memory> {

    /**
     * __INSTANCE must stay first, because every Property and RelationInfo below passes it in. Java
     * initializes statics in textual order, so moving it down would give them null.
     */
    public final static Memory_ __INSTANCE = new Memory_();

    public final static io.objectbox.Property<Memory> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static io.objectbox.Property<Memory> uuid = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "uuid");
    public final static io.objectbox.Property<Memory> title = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "title");
    public final static io.objectbox.Property<Memory> content = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "content");
    public final static io.objectbox.Property<Memory> contentType = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "contentType");
    public final static io.objectbox.Property<Memory> source = new io.objectbox.Property<>(__INSTANCE, 5, 6, String.class, "source");
    public final static io.objectbox.Property<Memory> credibility = new io.objectbox.Property<>(__INSTANCE, 6, 7, float.class, "credibility");
    public final static io.objectbox.Property<Memory> importance = new io.objectbox.Property<>(__INSTANCE, 7, 8, float.class, "importance");
    /**
     * From here on, ordinal and model id diverge: documentPath is ordinal 8 but id 13, folderPath
     * is ordinal 11 but id 18, and the three dates take ids 9 to 11. The cursor writes by id, so
     * each id must match the MyObjectBox model, not this position.
     */
    public final static io.objectbox.Property<Memory> documentPath = new io.objectbox.Property<>(__INSTANCE, 8, 13, String.class, "documentPath");
    public final static io.objectbox.Property<Memory> isDocumentNode = new io.objectbox.Property<>(__INSTANCE, 9, 14, boolean.class, "isDocumentNode");
    public final static io.objectbox.Property<Memory> chunkIndexFilePath = new io.objectbox.Property<>(__INSTANCE, 10, 15, String.class, "chunkIndexFilePath");
    public final static io.objectbox.Property<Memory> folderPath = new io.objectbox.Property<>(__INSTANCE, 11, 18, String.class, "folderPath");
    /**
     * The embedding is stored as a byte[]; vectors are converted with toEmbeddingBytes and
     * toEmbeddingVector in Memory.kt.
     */
    public final static io.objectbox.Property<Memory> embedding = new io.objectbox.Property<>(__INSTANCE, 12, 12, byte[].class, "embedding");
    public final static io.objectbox.Property<Memory> createdAt = new io.objectbox.Property<>(__INSTANCE, 13, 9, java.util.Date.class, "createdAt");
    public final static io.objectbox.Property<Memory> updatedAt = new io.objectbox.Property<>(__INSTANCE, 14, 10, java.util.Date.class, "updatedAt");
    public final static io.objectbox.Property<Memory> lastAccessedAt = new io.objectbox.Property<>(__INSTANCE, 15, 11, java.util.Date.class, "lastAccessedAt");

    /**
     * The properties are listed in ordinal order from 0 to 15, the same order as Memory's
     * constructor parameters.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<Memory>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            uuid,
            title,
            content,
            contentType,
            source,
            credibility,
            importance,
            documentPath,
            isDocumentNode,
            chunkIndexFilePath,
            folderPath,
            embedding,
            createdAt,
            updatedAt,
            lastAccessedAt
    };

    public final static io.objectbox.Property<Memory> __ID_PROPERTY = id;

    /** Standalone to-many relations 7 (tags), 8 (properties) and 9 (links). */
    public final static io.objectbox.relation.RelationInfo<Memory, MemoryTag> tags = new io.objectbox.relation.RelationInfo<>(__INSTANCE, MemoryTag_.__INSTANCE, new ToManyGetter<Memory, MemoryTag>() {
        // Returns the entity's own tags list rather than a copy, so changes queued on that list
        // are the ones MemoryCursor applies through checkApplyToManyToDb.
        @Override
        public List<MemoryTag> getToMany(Memory entity) {
            return entity.tags;
        }
    }, 7);

    public final static io.objectbox.relation.RelationInfo<Memory, MemoryProperty> properties = new io.objectbox.relation.RelationInfo<>(__INSTANCE, MemoryProperty_.__INSTANCE, new ToManyGetter<Memory, MemoryProperty>() {
        @Override
        public List<MemoryProperty> getToMany(Memory entity) {
            return entity.properties;
        }
    }, 8);

    /**
     * The links relation reaches MemoryLink rows from the memory side, while each link also stores
     * its own source and target ids.
     */
    public final static io.objectbox.relation.RelationInfo<Memory, MemoryLink> links = new io.objectbox.relation.RelationInfo<>(__INSTANCE, MemoryLink_.__INSTANCE, new ToManyGetter<Memory, MemoryLink>() {
        @Override
        public List<MemoryLink> getToMany(Memory entity) {
            return entity.links;
        }
    }, 9);

    public final static Class<Memory> __ENTITY_CLASS = Memory.class;
    public final static String __DB_NAME = "Memory";
    public final static CursorFactory<Memory> __CURSOR_FACTORY = new MemoryCursor.Factory();
    final static MemoryIdGetter __ID_GETTER = new MemoryIdGetter();
    /**
     * This number must equal Memory's entity id in the MyObjectBox model, and getEntityId reports
     * it.
     */
    public final static int __ENTITY_ID = 4;
    public final static String __ENTITY_NAME = "Memory";

    @Override
    public String getEntityName() { return __ENTITY_NAME; }

    @Override
    public Class<Memory> getEntityClass() { return __ENTITY_CLASS; }

    @Override
    public String getDbName() { return __DB_NAME; }

    @Override
    public io.objectbox.Property<Memory>[] getAllProperties() { return __ALL_PROPERTIES; }

    @Override
    public io.objectbox.Property<Memory> getIdProperty() { return __ID_PROPERTY; }

    @Override
    public IdGetter<Memory> getIdGetter() { return __ID_GETTER; }

    @Override
    public CursorFactory<Memory> getCursorFactory() { return __CURSOR_FACTORY; }

    @Override
    public int getEntityId() { return __ENTITY_ID; }

    /**
     * Reads the Kotlin id property, so a new Memory reports 0 until a put writes back its assigned
     * id.
     */
    static final class MemoryIdGetter implements IdGetter<Memory> {
        public long getId(Memory object) {
            return object.getId();
        }
    }
}
