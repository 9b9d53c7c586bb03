/*
 * Stores a directed, typed and weighted edge between two memories, each end held as a ToOne to
 * Memory.
 */
package com.ai.assistance.operit.data.model

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

/** A typed, weighted edge from one memory to another. */
@Entity
class MemoryLink(
    @Id var id: Long = 0,
    var type: String = "related",
    var weight: Float = 1.0f,
    var description: String = ""
) {
    /**
     * Only the memories' ids are stored, as sourceId and targetId in MemoryLinkCursor, and the
     * Memory objects load on access.
     */
    @JvmField var source: ToOne<Memory> = ToOne(this, MemoryLink_.source)
    @JvmField var target: ToOne<Memory> = ToOne(this, MemoryLink_.target)

    @JvmField @Transient var __boxStore: BoxStore? = null
}
