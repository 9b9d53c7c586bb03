package com.ai.assistance.operit.data.model

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

/** One piece of a document memory's text, in order [chunkIndex], with its embedding. */
@Entity
class DocumentChunk(
    @Id var id: Long = 0,
    var content: String = "",
    var chunkIndex: Int = 0,
    var embedding: ByteArray? = null
) {
    @JvmField var memory: ToOne<Memory> = ToOne(this, DocumentChunk_.memory)

    @JvmField @Transient var __boxStore: BoxStore? = null
}
