/*
 * Moves a memory to another folder by writing it back with its own values and only the folder path
 * replaced.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository

suspend fun updateMovedMemory(
    repository: MemoryRepository,
    memory: Memory,
    newFolderPath: String
): Memory? {
    // Title, content, type, source, credibility and importance are all copied from memory, so only
    // the folder changes; newTags is passed as null.
    return repository.updateMemory(
        memory = memory,
        newTitle = memory.title,
        newContent = memory.content,
        newContentType = memory.contentType,
        newSource = memory.source,
        newCredibility = memory.credibility,
        newImportance = memory.importance,
        newFolderPath = newFolderPath,
        newTags = null
    )
}
