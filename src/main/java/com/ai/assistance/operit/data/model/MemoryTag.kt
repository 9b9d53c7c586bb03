/*
 * Stores a named tag that can point to a parent tag and reads its memories from the other side of
 * Memory.tags.
 */
package com.ai.assistance.operit.data.model

import io.objectbox.BoxStore
import io.objectbox.annotation.Backlink
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany
import io.objectbox.relation.ToOne

/** A tag of memories; tags may nest under a parent tag. */
@Entity
class MemoryTag(
    @Id var id: Long = 0,
    var name: String = ""
) {
    /**
     * Only the parent tag's id is stored; the parent object loads through the ToOne.
     */
    @JvmField var parent: ToOne<MemoryTag> = ToOne(this, MemoryTag_.parent)

    /**
     * The backlink holds no data of its own: it lists the memories whose tags relation contains
     * this tag.
     */
    @Backlink(to = "tags")
    @JvmField var memories: ToMany<Memory> = ToMany(this, MemoryTag_.memories)

    @JvmField @Transient var __boxStore: BoxStore? = null
}
