/*
 * Describes the MemoryProperty entity to the ObjectBox store: one static instance, three Property
 * descriptors for id, key and value, and metadata such as the names, entity id 6 and the cursor
 * factory. The overridden EntityInfo methods just return those statics. MemoryPropertyCursor reads
 * the key and value ids and __ID_GETTER from here when it writes objects.
 */
package com.ai.assistance.operit.data.model;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class MemoryProperty_ implements EntityInfo<MemoryProperty> {

    // Must be initialized before the properties that reference it
    public final static MemoryProperty_ __INSTANCE = new MemoryProperty_();

    // region Properties

    public final static io.objectbox.Property<MemoryProperty> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    /**
     * Ordinal 1 and property id 2. The cursor uses this id as the column slot for key.
     */
    public final static io.objectbox.Property<MemoryProperty> key = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "key");
    public final static io.objectbox.Property<MemoryProperty> value = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "value");

    /**
     * Array order follows each property's ordinal: id is 0, key is 1 and value is 2.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<MemoryProperty>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            key,
            value
    };

    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<MemoryProperty> __ID_PROPERTY = id;

    // endregion

    // region Boxes & Meta

    @SuppressWarnings("unchecked")
    public final static Class<MemoryProperty> __ENTITY_CLASS = MemoryProperty.class;

    public final static String __DB_NAME = "MemoryProperty";

    /**
     * One shared factory that getCursorFactory returns to the store.
     */
    public final static CursorFactory<MemoryProperty> __CURSOR_FACTORY = new MemoryPropertyCursor.Factory();

    /**
     * Kept package-visible so MemoryPropertyCursor can reuse it as its ID_GETTER.
     */
    @SuppressWarnings("unused")
    final static MemoryPropertyIdGetter __ID_GETTER = new MemoryPropertyIdGetter();

    public final static int __ENTITY_ID = 6;
    public final static String __ENTITY_NAME = "MemoryProperty";
    @Override
    public String getEntityName() { return __ENTITY_NAME; }
    @Override
    public Class<MemoryProperty> getEntityClass() { return __ENTITY_CLASS; }
    @Override
    public String getDbName() { return __DB_NAME; }
    @Override
    public io.objectbox.Property<MemoryProperty>[] getAllProperties() { return __ALL_PROPERTIES; }
    @Override
    public io.objectbox.Property<MemoryProperty> getIdProperty() { return __ID_PROPERTY; }
    @Override
    public IdGetter<MemoryProperty> getIdGetter() { return __ID_GETTER; }
    @Override
    public CursorFactory<MemoryProperty> getCursorFactory() { return __CURSOR_FACTORY; }
    @Override
    public int getEntityId() { return __ENTITY_ID; }

    /**
     * Returns the entity's id through getId. Both getIdGetter and the cursor's getId go through
     * this instance.
     */
    static final class MemoryPropertyIdGetter implements IdGetter<MemoryProperty> {
        public long getId(MemoryProperty object) {
            return object.getId();
        }
    }

    // endregion

}
