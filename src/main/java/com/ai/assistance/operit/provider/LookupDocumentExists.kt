/*
 * Fetches the memory behind a reference; a null result means the document does not exist.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository

/**
 * 查找记忆以检查文档是否存在
 * @param repo 记忆仓库
 * @param ref 文档引用
 */
internal suspend fun lookupDocumentExists(
    repo: MemoryRepository,
    ref: MemoryDocumentsProvider.DocRef
): Memory? {
    // Only the Memory variant passes this cast; others throw ClassCastException.
    val dr = ref as MemoryDocumentsProvider.DocRef.Memory
    return repo.findMemoryByUuid(dr.uuid)
}
