package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.data.model.ChatMessage
import java.io.File
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONObject

/** File formats a chat export can be written in; only JSON can be imported back. */
enum class ChatExportFormat(val extension: String) { JSON("json"), MARKDOWN("md"), TXT("txt") }

private fun LocalDateTime.toMillis(): Long = atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

private fun millisToDateTime(millis: Long): LocalDateTime =
    Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDateTime()

private fun ChatHistory.toJson(): JSONObject = JSONObject()
    .put("id", id).put("title", title)
    .put("createdAt", createdAt.toMillis()).put("updatedAt", updatedAt.toMillis())
    .put("inputTokens", inputTokens).put("outputTokens", outputTokens)
    .put("currentWindowSize", currentWindowSize).put("displayOrder", displayOrder)
    .put("group", group).put("workspace", workspace).put("parentChatId", parentChatId)
    .put("characterCardName", characterCardName).put("characterGroupId", characterGroupId)
    .put("locked", locked).put("pinned", pinned)
    .put("messages", JSONArray(messages.map { m ->
        JSONObject().put("sender", m.sender).put("content", m.content).put("timestamp", m.timestamp)
            .put("roleName", m.roleName).put("provider", m.provider).put("modelName", m.modelName)
    }))

private fun JSONObject.optStringOrNull(name: String): String? = if (isNull(name)) null else optString(name)

private fun chatHistoryFromJson(o: JSONObject): ChatHistory {
    val messages = o.optJSONArray("messages") ?: JSONArray()
    return ChatHistory(
        id = o.getString("id"), title = o.optString("title"),
        messages = (0 until messages.length()).map { i ->
            val m = messages.getJSONObject(i)
            ChatMessage(
                sender = m.optString("sender", "user"), content = m.optString("content"),
                timestamp = m.optLong("timestamp", System.currentTimeMillis()),
                roleName = m.optString("roleName"), provider = m.optString("provider"),
                modelName = m.optString("modelName")
            )
        },
        createdAt = millisToDateTime(o.optLong("createdAt", System.currentTimeMillis())),
        updatedAt = millisToDateTime(o.optLong("updatedAt", System.currentTimeMillis())),
        inputTokens = o.optInt("inputTokens"), outputTokens = o.optInt("outputTokens"),
        currentWindowSize = o.optInt("currentWindowSize"), displayOrder = o.optLong("displayOrder"),
        group = o.optStringOrNull("group"), workspace = o.optStringOrNull("workspace"),
        parentChatId = o.optStringOrNull("parentChatId"),
        characterCardName = o.optStringOrNull("characterCardName"),
        characterGroupId = o.optStringOrNull("characterGroupId"),
        locked = o.optBoolean("locked"), pinned = o.optBoolean("pinned")
    )
}

private fun ChatHistory.toText(markdown: Boolean): String = buildString {
    appendLine(if (markdown) "# $title" else title)
    appendLine()
    messages.forEach { m ->
        appendLine(if (markdown) "**${m.sender}**" else "[${m.sender}]")
        appendLine(m.content)
        appendLine()
    }
}

/**
 * Writes the chats with the given ids (all chats when null) into [dir] as
 * "chat_export_<time>.<ext>"; returns the file and how many chats it holds.
 */
suspend fun ChatHistoryManager.exportChatHistories(
    chatIds: Set<String>?,
    format: ChatExportFormat,
    dir: File
): Pair<File, Int> {
    val ids = chatIds ?: chatHistoriesFlow.first().map { it.id }.toSet()
    val chats = ids.mapNotNull { getChatHistory(it) }
    val stamp = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(Date())
    val file = File(dir.apply { mkdirs() }, "chat_export_$stamp.${format.extension}")
    file.writeText(
        when (format) {
            ChatExportFormat.JSON -> JSONArray(chats.map { it.toJson() }).toString(2)
            ChatExportFormat.MARKDOWN -> chats.joinToString("\n---\n\n") { it.toText(true) }
            ChatExportFormat.TXT -> chats.joinToString("\n\n") { it.toText(false) }
        }
    )
    return file to chats.size
}

/**
 * Imports chats from a JSON export: a chat not stored yet is added, a stored one is replaced when
 * the imported copy is newer, otherwise it is skipped.
 */
suspend fun ChatHistoryManager.importChatHistoriesFromJson(content: String): ChatImportResult {
    val array = JSONArray(content.trim())
    var new = 0
    var updated = 0
    var skipped = 0
    for (i in 0 until array.length()) {
        val imported = chatHistoryFromJson(array.getJSONObject(i))
        val existing = getChatHistory(imported.id)
        when {
            existing == null -> { saveChatHistory(imported); new++ }
            imported.updatedAt.isAfter(existing.updatedAt) -> { saveChatHistory(imported); updated++ }
            else -> skipped++
        }
    }
    return ChatImportResult(new, updated, skipped)
}
