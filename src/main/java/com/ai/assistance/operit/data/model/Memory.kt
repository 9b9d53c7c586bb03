package com.ai.assistance.operit.data.model

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Date
import java.util.UUID

/**
 * One memory of the memory library (ObjectBox entity; see MyObjectBox, Memory_, MemoryCursor).
 * ObjectBox builds it through this all-properties constructor, in the model's property order.
 * A document node keeps its text in [DocumentChunk]s.
 */
@Entity
class Memory(
    @Id var id: Long = 0,
    var uuid: String = UUID.randomUUID().toString(),
    var title: String = "",
    var content: String = "",
    var contentType: String = "text/plain",
    var source: String = "user_input",
    var credibility: Float = 0.5f,
    var importance: Float = 0.5f,
    var documentPath: String? = null,
    var isDocumentNode: Boolean = false,
    var chunkIndexFilePath: String? = null,
    var folderPath: String? = null,
    var embedding: ByteArray? = null,
    var createdAt: Date = Date(),
    var updatedAt: Date = Date(),
    var lastAccessedAt: Date = Date()
) {
    @JvmField var tags: ToMany<MemoryTag> = ToMany(this, Memory_.tags)
    @JvmField var properties: ToMany<MemoryProperty> = ToMany(this, Memory_.properties)
    @JvmField var links: ToMany<MemoryLink> = ToMany(this, Memory_.links)

    @JvmField @Transient var __boxStore: BoxStore? = null
}

/** Stores an embedding vector as little-endian float bytes (the entities' byte-vector form). */
fun FloatArray.toEmbeddingBytes(): ByteArray =
    ByteBuffer.allocate(size * 4).order(ByteOrder.LITTLE_ENDIAN).also { b -> forEach { b.putFloat(it) } }.array()

fun ByteArray.toEmbeddingVector(): FloatArray {
    val buffer = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)
    return FloatArray(size / 4) { buffer.getFloat() }
}
