/*
 * Resolves a source document reference to its memory by UUID and passes back the repository lookup
 * result, possibly null.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository
import com.ai.assistance.operit.provider.MemoryDocumentsProvider.DocRef

suspend fun findSourceMemory(repository: MemoryRepository, source: DocRef): Memory? {
  // The cast assumes a memory reference; a directory or profile ref throws ClassCastException.
  val memoryRef = source as DocRef.Memory
  return repository.findMemoryByUuid(memoryRef.uuid)
}
