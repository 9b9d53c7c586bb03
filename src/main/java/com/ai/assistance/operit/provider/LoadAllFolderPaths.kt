/*
 * Returns the repository's folder paths unchanged.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.repository.MemoryRepository

suspend fun loadAllFolderPaths(repository: MemoryRepository): List<String> {
    return repository.getAllFolderPaths()
}
