/*
 * Finds the memory behind a move's source reference by the reference's uuid.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository
import com.ai.assistance.operit.provider.MemoryDocumentsProvider.DocRef

suspend fun moveDocumentMemory(
    repository: MemoryRepository,
    source: DocRef
): Memory? {
    // The cast throws ClassCastException when source is not a DocRef.Memory.
    val uuid = (source as DocRef.Memory).uuid
    return repository.findMemoryByUuid(uuid)
}
