/*
 * Describes MemoryAutoSaveCandidate to ObjectBox through the EntityInfo getters at the bottom.
 * Each field has a static Property carrying its ordinal and model id, which queries use as well.
 * The file also holds the full property list, the id property, the names, the entity id, a cursor
 * factory and an id getter. MemoryAutoSaveCandidateCursor takes its property ids and its ID_GETTER
 * from these statics.
 */
package com.ai.assistance.operit.data.model;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Metadata ObjectBox uses for MemoryAutoSaveCandidate.
 * Written to match the entity 11 in MyObjectBox (property ids and order).
 */
public final class MemoryAutoSaveCandidate_ implements EntityInfo<MemoryAutoSaveCandidate> {

    /**
     * __INSTANCE must stay above the Property fields. They pass it to their constructors, and Java
     * runs static initializers in textual order, so declaring it later would hand them null.
     */
    public final static MemoryAutoSaveCandidate_ __INSTANCE = new MemoryAutoSaveCandidate_();

    /**
     * The arguments are the owning entity, the ordinal, the property id in the stored model, the
     * Java type and the name; only the id property adds true and its database name. Here each id
     * is the ordinal plus one, so chatId is ordinal 1 and id 2.
     */
    public final static io.objectbox.Property<MemoryAutoSaveCandidate> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static io.objectbox.Property<MemoryAutoSaveCandidate> chatId = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "chatId");
    /**
     * This timestamp is a plain long, while createdAt and updatedAt are Dates that the cursor also
     * stores as milliseconds.
     */
    public final static io.objectbox.Property<MemoryAutoSaveCandidate> triggerMessageTimestamp = new io.objectbox.Property<>(__INSTANCE, 2, 3, long.class, "triggerMessageTimestamp");
    public final static io.objectbox.Property<MemoryAutoSaveCandidate> createdAt = new io.objectbox.Property<>(__INSTANCE, 3, 4, java.util.Date.class, "createdAt");
    public final static io.objectbox.Property<MemoryAutoSaveCandidate> updatedAt = new io.objectbox.Property<>(__INSTANCE, 4, 5, java.util.Date.class, "updatedAt");
    public final static io.objectbox.Property<MemoryAutoSaveCandidate> status = new io.objectbox.Property<>(__INSTANCE, 5, 6, String.class, "status");
    public final static io.objectbox.Property<MemoryAutoSaveCandidate> attemptCount = new io.objectbox.Property<>(__INSTANCE, 6, 7, int.class, "attemptCount");
    public final static io.objectbox.Property<MemoryAutoSaveCandidate> lastError = new io.objectbox.Property<>(__INSTANCE, 7, 8, String.class, "lastError");
    public final static io.objectbox.Property<MemoryAutoSaveCandidate> sourceType = new io.objectbox.Property<>(__INSTANCE, 8, 9, String.class, "sourceType");

    /**
     * The properties are listed in ordinal order from 0 to 8, matching the second constructor
     * argument of each one.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<MemoryAutoSaveCandidate>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            chatId,
            triggerMessageTimestamp,
            createdAt,
            updatedAt,
            status,
            attemptCount,
            lastError,
            sourceType
    };

    public final static io.objectbox.Property<MemoryAutoSaveCandidate> __ID_PROPERTY = id;


    public final static Class<MemoryAutoSaveCandidate> __ENTITY_CLASS = MemoryAutoSaveCandidate.class;
    public final static String __DB_NAME = "MemoryAutoSaveCandidate";
    public final static CursorFactory<MemoryAutoSaveCandidate> __CURSOR_FACTORY = new MemoryAutoSaveCandidateCursor.Factory();
    final static MemoryAutoSaveCandidateIdGetter __ID_GETTER = new MemoryAutoSaveCandidateIdGetter();
    /**
     * This number must equal the entity id this class has in the MyObjectBox model, and
     * getEntityId reports it.
     */
    public final static int __ENTITY_ID = 11;
    public final static String __ENTITY_NAME = "MemoryAutoSaveCandidate";

    @Override
    public String getEntityName() { return __ENTITY_NAME; }

    @Override
    public Class<MemoryAutoSaveCandidate> getEntityClass() { return __ENTITY_CLASS; }

    @Override
    public String getDbName() { return __DB_NAME; }

    @Override
    public io.objectbox.Property<MemoryAutoSaveCandidate>[] getAllProperties() { return __ALL_PROPERTIES; }

    @Override
    public io.objectbox.Property<MemoryAutoSaveCandidate> getIdProperty() { return __ID_PROPERTY; }

    @Override
    public IdGetter<MemoryAutoSaveCandidate> getIdGetter() { return __ID_GETTER; }

    @Override
    public CursorFactory<MemoryAutoSaveCandidate> getCursorFactory() { return __CURSOR_FACTORY; }

    @Override
    public int getEntityId() { return __ENTITY_ID; }

    /**
     * Reads the Kotlin id property, so a freshly built candidate reports 0 until a put writes back
     * its assigned id.
     */
    static final class MemoryAutoSaveCandidateIdGetter implements IdGetter<MemoryAutoSaveCandidate> {
        public long getId(MemoryAutoSaveCandidate object) {
            return object.getId();
        }
    }
}
