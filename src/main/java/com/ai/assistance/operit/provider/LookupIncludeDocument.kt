/*
 * Loads the single memory a reference points to, or null when no row matches its uuid.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository

/**
 * 查找要包含的单个文档记忆
 * @param repo 记忆仓库
 * @param ref 文档引用
 */
internal suspend fun lookupIncludeDocument(
    repo: MemoryRepository,
    ref: MemoryDocumentsProvider.DocRef
): Memory? {
    // Non-Memory references throw ClassCastException.
    val dr = ref as MemoryDocumentsProvider.DocRef.Memory
    return repo.findMemoryByUuid(dr.uuid)
}
