/*
 * Looks up the memory that a document reference points to, using its uuid.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository
import com.ai.assistance.operit.provider.MemoryDocumentsProvider.DocRef

suspend fun includeDocumentMemory(
    repository: MemoryRepository,
    ref: DocRef
): Memory? {
    // The cast throws ClassCastException unless ref is a DocRef.Memory.
    val uuid = (ref as DocRef.Memory).uuid
    return repository.findMemoryByUuid(uuid)
}
