/*
 * Lists the memories stored under a directory reference's folder path.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository

suspend fun MemoryRepository.getMemoriesOfDeletedDirectory(ref: MemoryDocumentsProvider.DocRef): List<Memory> {
    // Any reference that is not a Directory ref makes this cast throw ClassCastException.
    val dirRef = ref as MemoryDocumentsProvider.DocRef.Directory
    return getMemoriesByFolderPath(dirRef.path)
}
