/*
 * Turns the memory that a DocRef.Memory points to into a JSON string, using the provider's
 * buildMemoryJson.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.repository.MemoryRepository
import com.ai.assistance.operit.provider.MemoryDocumentsProvider.DocRef
import java.io.FileNotFoundException

suspend fun readMemoryJson(
  provider: MemoryDocumentsProvider,
  repository: MemoryRepository,
  ref: DocRef
): String {
  val memoryRef = ref as DocRef.Memory
  // An unknown UUID becomes a FileNotFoundException naming that UUID, so callers never get a null
  // back.
  val memory = repository.findMemoryByUuid(memoryRef.uuid)
    ?: throw FileNotFoundException("Memory not found: ${memoryRef.uuid}")
  return provider.buildMemoryJson(memory)
}
