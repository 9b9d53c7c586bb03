package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.repository.MemoryRepository

/**
 * 按 UUID 批量删除记忆
 * @param repo 记忆仓库
 * @param uuids 要删除的记忆 UUID 集合
 */
internal suspend fun deleteDocumentMemories(
    repo: MemoryRepository,
    uuids: Set<String>
): Boolean {
    // The set is passed through as-is, even when empty; the repository decides the result.
    return repo.deleteMemoriesByUuids(uuids)
}
