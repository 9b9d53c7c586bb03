package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository

/**
 * 执行删除记忆的实际工作
 * @param repo 记忆仓库
 * @param memory 要删除的记忆
 */
internal suspend fun deleteDocumentMemory(
    repo: MemoryRepository,
    memory: Memory
): Boolean {
    // Deletes by numeric id rather than uuid, so memory must carry its stored id.
    return repo.deleteMemory(memory.id)
}
