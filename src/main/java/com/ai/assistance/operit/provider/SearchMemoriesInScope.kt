/*
 * Runs a repository search with the fixed query "*", scoped to the given folder path, and returns
 * its results.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository

suspend fun searchMemoriesInScope(
    repository: MemoryRepository,
    targetFolderPath: String
): List<Memory> {
    return repository.searchMemories("*", targetFolderPath, 0.0f)
}
