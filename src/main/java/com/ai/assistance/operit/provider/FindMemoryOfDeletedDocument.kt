/*
 * Finds the memory behind a document reference by its UUID and returns the repository's nullable
 * result.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository

suspend fun MemoryRepository.findMemoryOfDeletedDocument(ref: MemoryDocumentsProvider.DocRef): Memory? {
    // Any reference that is not a Memory ref makes this cast throw ClassCastException.
    val docRef = ref as MemoryDocumentsProvider.DocRef.Memory
    return findMemoryByUuid(docRef.uuid)
}
