/*
 * Describes the MemoryTag entity to the ObjectBox store. It holds one static instance, Property
 * descriptors for id, name and parentId, and two relations: a to-one parent that points back at
 * MemoryTag itself through parentId, and a many-to-many link to Memory. The overridden EntityInfo
 * methods return these statics. MemoryTagCursor uses the name and parentId ids, the id getter and
 * the memories list when it writes a tag.
 */
package com.ai.assistance.operit.data.model;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;

import java.util.List;

public final class MemoryTag_ implements EntityInfo<MemoryTag> {

    // Must be initialized before the properties and relations that reference it
    public final static MemoryTag_ __INSTANCE = new MemoryTag_();

    // region Properties

    public final static io.objectbox.Property<MemoryTag> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static io.objectbox.Property<MemoryTag> name = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "name");
    /**
     * Ordinal 2 and property id 4. It stores the parent tag's id and backs the parent relation,
     * and the cursor fills it from parent.getTargetId().
     */
    public final static io.objectbox.Property<MemoryTag> parentId = new io.objectbox.Property<>(__INSTANCE, 2, 4, long.class, "parentId", true);

    /**
     * Order follows the ordinals 0 to 2: id, name, parentId.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<MemoryTag>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            name,
            parentId
    };

    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<MemoryTag> __ID_PROPERTY = id;

    /**
     * Source and target info are both __INSTANCE, so a tag's parent is another MemoryTag and tags
     * can nest, with parentId holding each link.
     */
    public final static io.objectbox.relation.RelationInfo<MemoryTag, com.ai.assistance.operit.data.model.MemoryTag> parent = new io.objectbox.relation.RelationInfo<>(__INSTANCE, __INSTANCE, parentId, (ToOneGetter<MemoryTag, com.ai.assistance.operit.data.model.MemoryTag>) new ToOneGetter<MemoryTag, com.ai.assistance.operit.data.model.MemoryTag>() {
        public io.objectbox.relation.ToOne<com.ai.assistance.operit.data.model.MemoryTag> getToOne(MemoryTag entity) {
            return entity.parent;
        }
    });

    // Many-to-many relation with Memory; the last argument is the relation id
    public final static io.objectbox.relation.RelationInfo<MemoryTag, com.ai.assistance.operit.data.model.Memory> memories = new io.objectbox.relation.RelationInfo<>(__INSTANCE, com.ai.assistance.operit.data.model.Memory_.__INSTANCE, new ToManyGetter<MemoryTag, com.ai.assistance.operit.data.model.Memory>() {
        // Tag side of the many-to-many relation: returns the tag's own memories list, which the
        // cursor also applies on put.
        @Override
        public List<com.ai.assistance.operit.data.model.Memory> getToMany(MemoryTag entity) {
            return entity.memories;
        }
    }, new ToManyGetter<Memory, MemoryTag>() {
        // Memory side of the relation: returns Memory.tags, so the same relation can be walked
        // starting from a Memory.
        @Override
        public List<MemoryTag> getToMany(Memory entity) {
            return entity.tags;
        }
    }, 7);

    // endregion

    // region Boxes & Meta

    @SuppressWarnings("unchecked")
    public final static Class<MemoryTag> __ENTITY_CLASS = MemoryTag.class;

    public final static String __DB_NAME = "MemoryTag";

    /**
     * One shared factory that getCursorFactory returns to the store.
     */
    public final static CursorFactory<MemoryTag> __CURSOR_FACTORY = new MemoryTagCursor.Factory();

    @SuppressWarnings("unused")
    final static MemoryTagIdGetter __ID_GETTER = new MemoryTagIdGetter();

    /**
     * Numeric id of this entity in the store's model, returned by getEntityId.
     */
    public final static int __ENTITY_ID = 7;
    public final static String __ENTITY_NAME = "MemoryTag";
    @Override
    public String getEntityName() { return __ENTITY_NAME; }
    @Override
    public Class<MemoryTag> getEntityClass() { return __ENTITY_CLASS; }
    @Override
    public String getDbName() { return __DB_NAME; }
    @Override
    public io.objectbox.Property<MemoryTag>[] getAllProperties() { return __ALL_PROPERTIES; }
    @Override
    public io.objectbox.Property<MemoryTag> getIdProperty() { return __ID_PROPERTY; }
    @Override
    public IdGetter<MemoryTag> getIdGetter() { return __ID_GETTER; }
    @Override
    public CursorFactory<MemoryTag> getCursorFactory() { return __CURSOR_FACTORY; }
    @Override
    public int getEntityId() { return __ENTITY_ID; }

    /**
     * Returns the entity's own id. MemoryTagCursor.getId and getIdGetter both rely on this
     * instance.
     */
    static final class MemoryTagIdGetter implements IdGetter<MemoryTag> {
        public long getId(MemoryTag object) {
            return object.getId();
        }
    }

    // endregion

}
