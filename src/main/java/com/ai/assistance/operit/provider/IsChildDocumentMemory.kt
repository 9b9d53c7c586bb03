/*
 * Resolves a child document reference to its stored memory through the reference's uuid.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository
import com.ai.assistance.operit.provider.MemoryDocumentsProvider.DocRef

suspend fun isChildDocumentMemory(
    repository: MemoryRepository,
    child: DocRef
): Memory? {
    // Throws ClassCastException for any child that is not a DocRef.Memory.
    val uuid = (child as DocRef.Memory).uuid
    return repository.findMemoryByUuid(uuid)
}
