/*
 * Exposes the repository's folder creation under a document-facing name, forwarding the path
 * unchanged.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.repository.MemoryRepository

suspend fun MemoryRepository.createFolderForDocument(newFolderPath: String): Boolean {
    return createFolder(newFolderPath)
}
