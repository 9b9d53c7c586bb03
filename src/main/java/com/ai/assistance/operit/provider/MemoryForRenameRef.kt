/*
 * Resolves a memory document reference to its memory through a repository uuid lookup, possibly
 * null.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository

internal suspend fun memoryForRenameRef(
    memoryRepo: MemoryRepository,
    ref: MemoryDocumentsProvider.DocRef.Memory
): Memory? =
    memoryRepo.findMemoryByUuid(ref.uuid)
