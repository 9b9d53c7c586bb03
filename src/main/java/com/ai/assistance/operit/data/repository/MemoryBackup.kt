package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.ImportStrategy
import com.ai.assistance.operit.data.model.Memory
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** One memory of a memory backup file; a document keeps its chunk texts in order. */
@Serializable
data class MemoryBackupEntry(
    val uuid: String,
    val title: String = "",
    val content: String = "",
    val contentType: String = "text/plain",
    val source: String = "user_input",
    val credibility: Float = 0.5f,
    val importance: Float = 0.5f,
    val documentPath: String? = null,
    val isDocumentNode: Boolean = false,
    val folderPath: String? = null,
    val tags: List<String> = emptyList(),
    val createdAt: Long = 0L,
    val chunks: List<String> = emptyList()
)

/** A link of a memory backup file, between two memories named by uuid. */
@Serializable
data class MemoryBackupLink(
    val sourceUuid: String,
    val targetUuid: String,
    val type: String = "related",
    val weight: Float = 1.0f,
    val description: String = ""
)

/** A memory backup file ("memory_backup_<time>.json"): the memories and links of one profile. */
@Serializable
data class MemoryBackup(
    val version: Int = 1,
    val exportedAt: Long = 0L,
    val memories: List<MemoryBackupEntry> = emptyList(),
    val links: List<MemoryBackupLink> = emptyList()
)

/** What a memory import did. */
data class MemoryImportResult(
    val newMemories: Int,
    val updatedMemories: Int,
    val skippedMemories: Int,
    val newLinks: Int
)

private val backupJson = Json { ignoreUnknownKeys = true; prettyPrint = true }

/** Every memory and link of this profile as a memory backup (JSON). */
suspend fun MemoryRepository.exportMemoriesToJson(): String {
    val memories = searchMemories("*")
    val uuidById = memories.associate { it.id to it.uuid }
    val entries = memories.map { m ->
        MemoryBackupEntry(
            uuid = m.uuid, title = m.title, content = m.content, contentType = m.contentType,
            source = m.source, credibility = m.credibility, importance = m.importance,
            documentPath = m.documentPath, isDocumentNode = m.isDocumentNode, folderPath = m.folderPath,
            tags = m.tags.map { it.name }, createdAt = m.createdAt.time,
            chunks = if (m.isDocumentNode) getChunksForMemory(m.id).map { it.content } else emptyList()
        )
    }
    val links = getAllLinks().mapNotNull { link ->
        val source = uuidById[link.source.targetId] ?: return@mapNotNull null
        val target = uuidById[link.target.targetId] ?: return@mapNotNull null
        MemoryBackupLink(source, target, link.type, link.weight, link.description)
    }
    return backupJson.encodeToString(MemoryBackup.serializer(), MemoryBackup(1, System.currentTimeMillis(), entries, links))
}

/** Writes this profile's memories into [dir] as "memory_backup_<time>.json"; returns the file and the memory count. */
suspend fun MemoryRepository.exportMemoriesToFile(dir: File): Pair<File, Int> {
    val content = exportMemoriesToJson()
    val stamp = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(Date())
    val file = File(dir.apply { mkdirs() }, "memory_backup_$stamp.json")
    file.writeText(content)
    return file to backupJson.decodeFromString(MemoryBackup.serializer(), content).memories.size
}

/**
 * Imports a memory backup. A memory whose uuid is not stored yet is added; for one that is,
 * [strategy] decides: SKIP keeps the stored one, UPDATE overwrites it, CREATE_NEW adds the
 * imported copy beside it under a new uuid. Links are added between the memories the imported
 * ones ended up as, unless such a link (same ends and type) exists.
 */
suspend fun MemoryRepository.importMemoriesFromJson(content: String, strategy: ImportStrategy): MemoryImportResult {
    val backup = backupJson.decodeFromString(MemoryBackup.serializer(), content)
    var new = 0
    var updated = 0
    var skipped = 0
    val idByUuid = mutableMapOf<String, Long>()
    backup.memories.forEach { entry ->
        val existing = findMemoryByUuid(entry.uuid)
        idByUuid[entry.uuid] = when {
            existing == null -> addImportedMemory(entry, entry.uuid).also { new++ }
            strategy == ImportStrategy.SKIP -> existing.id.also { skipped++ }
            strategy == ImportStrategy.UPDATE -> {
                updateMemory(
                    existing, entry.title, entry.content, entry.contentType, entry.source,
                    entry.credibility, entry.importance, entry.folderPath, entry.tags
                )
                if (entry.chunks.isNotEmpty()) saveDocumentChunks(existing.id, entry.chunks)
                updated++
                existing.id
            }
            else -> addImportedMemory(entry, UUID.randomUUID().toString()).also { new++ }
        }
    }
    val linked = getAllLinks().map { Triple(it.source.targetId, it.target.targetId, it.type) }.toMutableSet()
    var newLinks = 0
    backup.links.forEach { link ->
        val source = idByUuid[link.sourceUuid] ?: return@forEach
        val target = idByUuid[link.targetUuid] ?: return@forEach
        if (!linked.add(Triple(source, target, link.type))) return@forEach
        if (linkMemories(source, target, link.type, link.weight, link.description) != null) newLinks++
    }
    return MemoryImportResult(new, updated, skipped, newLinks)
}

private suspend fun MemoryRepository.addImportedMemory(entry: MemoryBackupEntry, uuid: String): Long {
    val memory = Memory(
        uuid = uuid, title = entry.title, content = entry.content, contentType = entry.contentType,
        source = entry.source, credibility = entry.credibility, importance = entry.importance,
        documentPath = entry.documentPath, isDocumentNode = entry.isDocumentNode, folderPath = entry.folderPath,
        createdAt = if (entry.createdAt > 0) Date(entry.createdAt) else Date()
    )
    memory.id = saveMemory(memory)
    if (entry.tags.isNotEmpty()) {
        updateMemory(
            memory, entry.title, entry.content, entry.contentType, entry.source,
            entry.credibility, entry.importance, entry.folderPath, entry.tags
        )
    }
    if (entry.chunks.isNotEmpty()) saveDocumentChunks(memory.id, entry.chunks)
    return memory.id
}
