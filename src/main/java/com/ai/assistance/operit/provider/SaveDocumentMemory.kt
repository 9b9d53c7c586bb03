package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.repository.MemoryRepository

/**
 * 执行保存文档记忆的实际工作
 * @param repo 记忆仓库
 * @param memory 要保存的记忆
 */
internal suspend fun saveDocumentMemory(
    repo: MemoryRepository,
    memory: Memory
): Long {
    // Passes the repository's Long result straight through; nothing is validated here.
    return repo.saveMemory(memory)
}
