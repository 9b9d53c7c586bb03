package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.repository.MemoryRepository
import com.ai.assistance.operit.util.AppLogger
import org.json.JSONObject

/**
 * Writes the document content to the memory row.
 *
 * Supports two content contracts:
 * 1. JSON content: updates title, content, content type, source, credibility and importance,
 *    falling back to the current values for missing keys. Document nodes keep their content.
 * 2. Plain text content: for non-document memories, replaces the memory content directly.
 */
internal suspend fun applyWrittenContentToMemory(
    repo: MemoryRepository,
    uuid: String,
    writtenText: String
) {
    // An unknown uuid silently drops the write; nothing is thrown to the caller.
    val mem = repo.findMemoryByUuid(uuid) ?: return
    try {
        // A payload that does not parse as a JSON object throws here, which sends it to the catch
        // block.
        val json = JSONObject(writtenText)
        val newTitle = json.optString("title", mem.title)
        val newContent = json.optString("content", mem.content)
        val newContentType = json.optString("contentType", mem.contentType)
        val newSource = json.optString("source", mem.source)
        // Missing or non-numeric values keep the current credibility; the same applies to
        // importance below.
        val newCredibility = json.optDouble("credibility", mem.credibility.toDouble()).toFloat()
        val newImportance = json.optDouble("importance", mem.importance.toDouble()).toFloat()
        // Document nodes keep their stored content even when the JSON carries "content"; only
        // their metadata changes.
        val resolvedContent = if (mem.isDocumentNode) mem.content else newContent
        repo.updateMemory(
            memory = mem,
            newTitle = newTitle,
            newContent = resolvedContent,
            newContentType = newContentType,
            newSource = newSource,
            newCredibility = newCredibility,
            newImportance = newImportance,
            newFolderPath = mem.folderPath,
            newTags = null
        )
    } catch (e: Exception) {
        if (mem.isDocumentNode) {
            // Document memories only accept writes that parse as JSON.
            AppLogger.w(
                "MemoryDocumentsProvider",
                "Ignoring non-JSON write for document memory uuid=$uuid",
                e
            )
            // The write is discarded, so the document memory stays exactly as it was.
            return
        }
        // Fallback for non-document memories: treat the payload as plain text direct edit.
        repo.updateMemory(
            memory = mem,
            newTitle = mem.title,
            newContent = writtenText,
            newContentType = "text/plain",
            newSource = mem.source,
            newCredibility = mem.credibility,
            newImportance = mem.importance,
            newFolderPath = mem.folderPath,
            newTags = null
        )
    }
}
