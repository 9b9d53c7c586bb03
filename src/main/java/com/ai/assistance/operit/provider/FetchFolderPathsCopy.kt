/*
 * Suspending helper returning the memory repository's folder paths, the same body as
 * fetchFolderPaths.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.repository.MemoryRepository

suspend fun fetchFolderPathsCopy(repository: MemoryRepository): List<String> {
    return repository.getAllFolderPaths()
}
