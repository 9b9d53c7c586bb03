/*
 * Resolves a child document reference to its stored memory by UUID, returning the repository's
 * result, which may be null.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository
import com.ai.assistance.operit.provider.MemoryDocumentsProvider.DocRef

suspend fun findChildMemory(repository: MemoryRepository, child: DocRef): Memory? {
  // Callers must pass a DocRef.Memory; any other DocRef kind throws ClassCastException here.
  val memoryRef = child as DocRef.Memory
  return repository.findMemoryByUuid(memoryRef.uuid)
}
