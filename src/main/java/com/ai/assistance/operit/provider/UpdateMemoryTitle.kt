/*
 * Changes a memory's title by passing every other current field back to the repository unchanged.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository

suspend fun updateMemoryTitle(
    repository: MemoryRepository,
    memory: Memory,
    newTitle: String
): Memory? {
    // Arguments are positional, so their order must follow updateMemory's parameters. Every field
    // except the title comes from memory, so only the title changes.
    return repository.updateMemory(
        memory,
        newTitle,
        memory.content,
        memory.contentType,
        memory.source,
        memory.credibility,
        memory.importance,
        memory.folderPath,
        null
    )
}
