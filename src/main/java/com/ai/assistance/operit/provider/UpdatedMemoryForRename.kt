package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository

// Document branch of renameDocument: only the title changes, every other field is kept.
internal suspend fun updateMemoryForRename(
    memoryRepo: MemoryRepository,
    memory: Memory,
    newTitle: String
): Memory? =
    memoryRepo.updateMemory(
        memory = memory,
        newTitle = newTitle,
        newContent = memory.content,
        newContentType = memory.contentType,
        newSource = memory.source,
        newCredibility = memory.credibility,
        newImportance = memory.importance,
        newFolderPath = memory.folderPath,
        null
    )
