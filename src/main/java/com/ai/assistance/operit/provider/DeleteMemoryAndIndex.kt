/*
 * Deletes a memory and its index by passing only its id to the repository's id-taking overload.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository

suspend fun MemoryRepository.deleteMemoryAndIndex(memory: Memory): Boolean {
    return deleteMemoryAndIndex(memory.id)
}
