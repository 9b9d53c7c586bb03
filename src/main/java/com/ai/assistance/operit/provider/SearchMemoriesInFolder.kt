/*
 * Lists memories for a folder through the repository's search call.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository

suspend fun MemoryRepository.searchMemoriesInFolder(targetFolderPath: String?): List<Memory> {
    // Sends a fixed "*" query and 0.0f; a null folder path is forwarded unchanged.
    return searchMemories("*", targetFolderPath, 0.0f)
}
