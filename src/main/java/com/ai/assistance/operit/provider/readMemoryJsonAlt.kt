/*
 * Does the same lookup and JSON build as readMemoryJson, but it is private, so only this file can
 * call it.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.repository.MemoryRepository
import com.ai.assistance.operit.provider.MemoryDocumentsProvider.DocRef
import java.io.FileNotFoundException

private suspend fun readMemoryJson(
  provider: MemoryDocumentsProvider,
  repository: MemoryRepository,
  ref: DocRef
): String {
  // Any reference that is not DocRef.Memory throws ClassCastException.
  val memoryRef = ref as DocRef.Memory
  // A missing memory raises FileNotFoundException and never reaches buildMemoryJson.
  val memory = repository.findMemoryByUuid(memoryRef.uuid)
    ?: throw FileNotFoundException("Memory not found: ${memoryRef.uuid}")
  return provider.buildMemoryJson(memory)
}
