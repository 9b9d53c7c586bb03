/*
 * Subclasses the memory repository and replaces its store reads and writes with three
 * insertion-ordered maps, leaving the inherited logic to run on top. Memories, chunks and links
 * all draw ids from one counter, and an id of 0 marks a record not yet stored. Chunks are kept
 * together with the id of the memory that owns them. Deleting a memory also drops its chunks and
 * any link that touches it.
 */
package com.ai.assistance.operit.ui.features.memory

import android.content.Context
import com.ai.assistance.operit.data.model.DocumentChunk
import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.model.MemoryLink
import com.ai.assistance.operit.data.model.MemoryTag
import com.ai.assistance.operit.data.repository.MemoryRepository
import java.util.Date

/**
 * The memory repository with its store reads and writes kept in maps (the ObjectBox native store
 * has no Linux arm64 library); the search, graph, import and link logic above them is the app's.
 */
class InMemoryMemoryRepository(context: Context, profileId: String) : MemoryRepository(context, profileId) {
    /**
     * Starts at 1, so no stored record gets the 0 that means new. The counter is shared by all
     * three maps, so ids never repeat across them.
     */
    private var nextId = 1L
    val memories = linkedMapOf<Long, Memory>()
    /**
     * Maps a chunk id to the pair (owning memory id, chunk).
     */
    val chunks = linkedMapOf<Long, Pair<Long, DocumentChunk>>()
    val links = linkedMapOf<Long, MemoryLink>()

    override suspend fun findMemoryById(id: Long) = memories[id]
    override suspend fun findMemoryByUuid(uuid: String) = memories.values.firstOrNull { it.uuid == uuid }
    override suspend fun getAllMemories(): List<Memory> = memories.values.toList()

    override suspend fun saveMemory(memory: Memory): Long {
        if (memory.id == 0L) {
            // Detached relations read their (empty) lists while the entity is new.
            memory.tags.size; memory.links.size; memory.properties.size
            memory.id = nextId++
        }
        // The same object is stored, so later changes made to it also show up in the map.
        memory.updatedAt = Date()
        memories[memory.id] = memory
        return memory.id
    }

    override suspend fun updateMemory(
        memory: Memory, newTitle: String, newContent: String, newContentType: String, newSource: String,
        newCredibility: Float, newImportance: Float, newFolderPath: String?, newTags: List<String>?
    ): Memory? {
        val stored = memories[memory.id] ?: return null
        stored.title = newTitle
        stored.content = newContent
        stored.folderPath = newFolderPath
        // A null keeps the current tags; a list, even an empty one, replaces them.
        if (newTags != null) {
            stored.tags.clear()
            newTags.forEach { stored.tags.add(MemoryTag(name = it)) }
        }
        return stored
    }

    override suspend fun deleteMemory(id: Long): Boolean {
        chunks.entries.removeIf { it.value.first == id }
        links.entries.removeIf { it.value.source.targetId == id || it.value.target.targetId == id }
        return memories.remove(id) != null
    }

    override suspend fun getChunksForMemory(memoryId: Long) =
        chunks.values.filter { it.first == memoryId }.map { it.second }.sortedBy { it.chunkIndex }

    override suspend fun saveDocumentChunks(memoryId: Long, contents: List<String>) {
        // The memory's old chunks go first. New ones get fresh ids and their position as index, so
        // three texts become indices 0, 1 and 2.
        chunks.entries.removeIf { it.value.first == memoryId }
        contents.forEachIndexed { index, text ->
            val chunk = DocumentChunk(id = nextId++, content = text, chunkIndex = index)
            chunks[chunk.id] = memoryId to chunk
        }
    }

    override suspend fun saveChunk(chunk: DocumentChunk) {
        // A chunk that is not already stored is ignored; a stored one keeps its owning memory.
        val memoryId = chunks[chunk.id]?.first ?: return
        chunks[chunk.id] = memoryId to chunk
    }

    override suspend fun getAllLinks() = links.values.toList()
    override suspend fun getLink(linkId: Long) = links[linkId]
    override suspend fun putLink(link: MemoryLink): Long {
        if (link.id == 0L) link.id = nextId++
        links[link.id] = link
        return link.id
    }
    override suspend fun deleteLink(linkId: Long) = links.remove(linkId) != null
}
