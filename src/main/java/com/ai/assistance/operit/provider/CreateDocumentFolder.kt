package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.repository.MemoryRepository

/**
 * 执行创建文件夹的实际工作
 * @param repo 记忆仓库
 * @param newFolderPath 新文件夹路径
 */
internal suspend fun createDocumentFolder(
    repo: MemoryRepository,
    newFolderPath: String
): Boolean {
    // The path is forwarded unchanged; the Boolean comes straight from the repository.
    return repo.createFolder(newFolderPath)
}
