/*
 * Moves a memory into another folder by saving it again through updateMemory.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository

suspend fun moveMemory(repository: MemoryRepository, memory: Memory, newFolderPath: String): Memory? {
  // Every field except the folder path is copied from the memory itself; tags are passed as null,
  // and the result is whatever updateMemory returns.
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
