/*
 * Same lookup-and-render path as loadOpenDocumentJson: it finds the memory named by the ref and
 * returns the provider's JSON for it.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.repository.MemoryRepository
import java.io.FileNotFoundException

suspend fun loadOpenDocumentJsonCopy(
    repository: MemoryRepository,
    ref: MemoryDocumentsProvider.DocRef,
    provider: MemoryDocumentsProvider
): String {
    // Refs that are not Memory fail the cast, and a uuid with no stored memory is reported as
    // FileNotFoundException carrying that uuid.
    val memory = repository.findMemoryByUuid((ref as MemoryDocumentsProvider.DocRef.Memory).uuid)
        ?: throw FileNotFoundException("Memory not found: ${ref.uuid}")
    return provider.buildMemoryJson(memory)
}
