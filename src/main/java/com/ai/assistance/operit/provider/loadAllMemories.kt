package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository

/**
 * Every memory is returned in one list, so cost grows with the store.
 */
suspend fun loadAllMemories(repository: MemoryRepository): List<Memory> {
  // "*" matches every memory; all other search options keep their defaults
  return repository.searchMemories("*", null)
}
