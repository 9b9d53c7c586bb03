/*
 * Looks up the memory named by a document reference and returns the JSON that the provider builds
 * for it.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.repository.MemoryRepository
import java.io.FileNotFoundException

suspend fun loadOpenDocumentJson(
    repository: MemoryRepository,
    ref: MemoryDocumentsProvider.DocRef,
    provider: MemoryDocumentsProvider
): String {
    // The cast throws ClassCastException for any ref that is not the Memory kind, and a null
    // lookup becomes FileNotFoundException.
    val memory = repository.findMemoryByUuid((ref as MemoryDocumentsProvider.DocRef.Memory).uuid)
        ?: throw FileNotFoundException("Memory not found: ${ref.uuid}")
    return provider.buildMemoryJson(memory)
}
