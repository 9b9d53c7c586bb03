/*
 * Renames the folder behind a directory reference from its path to newPath, returning the
 * repository's Boolean result.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.repository.MemoryRepository

internal suspend fun renameFolderForDocRef(
    memoryRepo: MemoryRepository,
    ref: MemoryDocumentsProvider.DocRef.Directory,
    newPath: String
): Boolean =
    memoryRepo.renameFolder(ref.path, newPath)
