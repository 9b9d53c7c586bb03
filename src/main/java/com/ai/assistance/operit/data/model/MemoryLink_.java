/*
 * Describes the MemoryLink entity to the ObjectBox store. It builds one static instance first,
 * then Property descriptors for six stored values, then two to-one RelationInfo objects that both
 * point at Memory, one through sourceId and one through targetId. The EntityInfo methods at the
 * end only return these statics, so the store and its queries share the same descriptor objects.
 * MemoryLinkCursor.Factory supplies the cursors that write links.
 */
package com.ai.assistance.operit.data.model;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;

public final class MemoryLink_ implements EntityInfo<MemoryLink> {

    // Must be initialized before the properties and relations that reference it
    public final static MemoryLink_ __INSTANCE = new MemoryLink_();

    // region Properties

    public final static io.objectbox.Property<MemoryLink> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    /**
     * The second argument is the ordinal, which matches the position in __ALL_PROPERTIES, and the
     * third is the property id. For example, description has ordinal 3 and id 4, while sourceId
     * and targetId take ids 7 and 8.
     */
    public final static io.objectbox.Property<MemoryLink> type = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "type");
    public final static io.objectbox.Property<MemoryLink> weight = new io.objectbox.Property<>(__INSTANCE, 2, 3, float.class, "weight");
    public final static io.objectbox.Property<MemoryLink> description = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "description");
    /**
     * sourceId and targetId hold the ids of the linked Memory rows, and the source and target
     * relations below are built on them.
     */
    public final static io.objectbox.Property<MemoryLink> sourceId = new io.objectbox.Property<>(__INSTANCE, 4, 7, long.class, "sourceId", true);
    public final static io.objectbox.Property<MemoryLink> targetId = new io.objectbox.Property<>(__INSTANCE, 5, 8, long.class, "targetId", true);

    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<MemoryLink>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            type,
            weight,
            description,
            sourceId,
            targetId
    };

    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<MemoryLink> __ID_PROPERTY = id;

    /**
     * To-one relation to Memory keyed by sourceId. The getter gives ObjectBox the entity's own
     * source field so it can load or set the linked Memory.
     */
    public final static io.objectbox.relation.RelationInfo<MemoryLink, com.ai.assistance.operit.data.model.Memory> source = new io.objectbox.relation.RelationInfo<>(__INSTANCE, com.ai.assistance.operit.data.model.Memory_.__INSTANCE, sourceId ,(ToOneGetter<MemoryLink, com.ai.assistance.operit.data.model.Memory>) new ToOneGetter<MemoryLink, com.ai.assistance.operit.data.model.Memory>() {
        public io.objectbox.relation.ToOne<com.ai.assistance.operit.data.model.Memory> getToOne(MemoryLink entity) {
            return entity.source;
        }
    });

    /**
     * Has the same shape as source but uses targetId and entity.target, so each link keeps two
     * Memory references separately.
     */
    public final static io.objectbox.relation.RelationInfo<MemoryLink, com.ai.assistance.operit.data.model.Memory> target = new io.objectbox.relation.RelationInfo<>(__INSTANCE, com.ai.assistance.operit.data.model.Memory_.__INSTANCE, targetId ,(ToOneGetter<MemoryLink, com.ai.assistance.operit.data.model.Memory>) new ToOneGetter<MemoryLink, com.ai.assistance.operit.data.model.Memory>() {
        public io.objectbox.relation.ToOne<com.ai.assistance.operit.data.model.Memory> getToOne(MemoryLink entity) {
            return entity.target;
        }
    });

    // endregion

    // region Boxes & Meta

    @SuppressWarnings("unchecked")
    public final static Class<MemoryLink> __ENTITY_CLASS = MemoryLink.class;

    public final static String __DB_NAME = "MemoryLink";

    /**
     * A single factory instance that getCursorFactory hands to the store for creating MemoryLink
     * cursors.
     */
    public final static CursorFactory<MemoryLink> __CURSOR_FACTORY = new MemoryLinkCursor.Factory();

    @SuppressWarnings("unused")
    final static MemoryLinkIdGetter __ID_GETTER = new MemoryLinkIdGetter();

    /**
     * Numeric id of this entity in the store's model, reported by getEntityId.
     */
    public final static int __ENTITY_ID = 5;
    public final static String __ENTITY_NAME = "MemoryLink";
    @Override
    public String getEntityName() { return __ENTITY_NAME; }
    @Override
    public Class<MemoryLink> getEntityClass() { return __ENTITY_CLASS; }
    @Override
    public String getDbName() { return __DB_NAME; }
    @Override
    public io.objectbox.Property<MemoryLink>[] getAllProperties() { return __ALL_PROPERTIES; }
    @Override
    public io.objectbox.Property<MemoryLink> getIdProperty() { return __ID_PROPERTY; }
    @Override
    public IdGetter<MemoryLink> getIdGetter() { return __ID_GETTER; }
    @Override
    public CursorFactory<MemoryLink> getCursorFactory() { return __CURSOR_FACTORY; }
    @Override
    public int getEntityId() { return __ENTITY_ID; }

    /**
     * Returns the entity's id through its getter. getIdGetter exposes this shared instance to the
     * store.
     */
    static final class MemoryLinkIdGetter implements IdGetter<MemoryLink> {
        public long getId(MemoryLink object) {
            return object.getId();
        }
    }

    // endregion

}
