/*
 * Saves a memory through the repository and passes back the Long it returns unchanged.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository

suspend fun MemoryRepository.saveMemoryForDocument(memory: Memory): Long {
    return saveMemory(memory)
}
