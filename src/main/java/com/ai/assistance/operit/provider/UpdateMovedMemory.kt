package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository

private suspend fun updateMovedMemory(
    repository: MemoryRepository,
    memory: Memory,
    newFolderPath: String
): Memory? {
    // Every field except folderPath is copied from memory, so only the folder changes; tagNames
    // goes as null.
    return repository.updateMemory(
        memory = memory,
        title = memory.title,
        content = memory.content,
        contentType = memory.contentType,
        source = memory.source,
        credibility = memory.credibility,
        importance = memory.importance,
        folderPath = newFolderPath,
        tagNames = null
    )
}
