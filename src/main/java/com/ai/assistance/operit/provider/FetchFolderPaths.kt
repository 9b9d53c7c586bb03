/*
 * Suspending helper that returns all folder paths the memory repository reports.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.repository.MemoryRepository

suspend fun fetchFolderPaths(repository: MemoryRepository): List<String> {
    return repository.getAllFolderPaths()
}
