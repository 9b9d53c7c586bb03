package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.converter.ChatGPTConversationConverter
import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.model.MessageVariantEntity
import com.ai.assistance.operit.data.model.OperitArchivedMessage
import com.ai.assistance.operit.data.model.OperitArchivedMessageVariant
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import java.io.File
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject

/** File formats a chat export can be written in; only JSON can be imported back. */
enum class ChatExportFormat(val extension: String) { JSON("json"), MARKDOWN("md"), TXT("txt") }

private fun LocalDateTime.toMillis(): Long = atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

private fun millisToDateTime(millis: Long): LocalDateTime =
    Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDateTime()

private fun ChatHistory.toJson(variants: List<MessageVariantEntity>): JSONObject = JSONObject()
    .put("id", id).put("title", title)
    .put("createdAt", createdAt.toMillis()).put("updatedAt", updatedAt.toMillis())
    .put("inputTokens", inputTokens).put("outputTokens", outputTokens)
    .put("currentWindowSize", currentWindowSize).put("displayOrder", displayOrder)
    .put("group", group).put("workspace", workspace).put("parentChatId", parentChatId)
    .put("characterCardName", characterCardName).put("characterGroupId", characterGroupId)
    .put("locked", locked).put("pinned", pinned)
    .put("messages", JSONArray(messages.map { m ->
        JSONObject(archiveJson.encodeToString(OperitArchivedMessage.serializer(), OperitArchivedMessage(m,
            variants.filter { it.messageTimestamp == m.timestamp }.map { OperitArchivedMessageVariant(it.variantIndex, it.content) })))
    }))

private fun JSONObject.optStringOrNull(name: String): String? = if (isNull(name)) null else optString(name)

/** A chat read from an import file, with the stored variants of its messages by message timestamp. */
private class ImportedChat(
    val history: ChatHistory,
    val variants: Map<Long, List<OperitArchivedMessageVariant>> = emptyMap()
)

private val archiveJson = Json { ignoreUnknownKeys = true; encodeDefaults = true }

/** A message of a chat export: plain, or archived (base message and its variants). */
private fun archivedMessageFromJson(m: JSONObject): OperitArchivedMessage =
    if (m.has("baseMessage")) {
        archiveJson.decodeFromString(OperitArchivedMessage.serializer(), m.toString())
    } else {
        OperitArchivedMessage(
            ChatMessage(
                sender = m.optString("sender", "user"), content = m.optString("content"),
                timestamp = m.optLong("timestamp", System.currentTimeMillis()),
                roleName = m.optString("roleName"), provider = m.optString("provider"),
                modelName = m.optString("modelName")
            )
        )
    }

private fun chatHistoryFromJson(o: JSONObject): ImportedChat {
    val messages = o.optJSONArray("messages") ?: JSONArray()
    val archived = (0 until messages.length()).map { i -> archivedMessageFromJson(messages.getJSONObject(i)) }
    val history = ChatHistory(
        id = o.getString("id"), title = o.optString("title"),
        messages = archived.map { it.baseMessage },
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
    val variants = archived.filter { it.variants.isNotEmpty() }
        .associate { it.baseMessage.timestamp to sortVariantsByIndex(it.variants) }
    return ImportedChat(history, variants)
}

/**
 * Dates of the legacy chat list: epoch millis, ISO text, or Gson's own field form of a
 * LocalDateTime ({"date":{"year","month","day"},"time":{"hour","minute","second","nano"}}).
 */
private val legacyDateTimeDeserializer = JsonDeserializer { json, _, _ ->
    when {
        json.isJsonPrimitive && json.asJsonPrimitive.isNumber -> millisToDateTime(json.asLong)
        json.isJsonPrimitive -> LocalDateTime.parse(json.asString)
        else -> {
            val date = json.asJsonObject["date"].asJsonObject
            val time = json.asJsonObject["time"].asJsonObject
            LocalDateTime.of(
                date["year"].asInt, date["month"].asInt, date["day"].asInt,
                time["hour"].asInt, time["minute"].asInt, time["second"].asInt, time["nano"]?.asInt ?: 0
            )
        }
    }
}

/** The legacy chat list (a Gson list of chats); fields it lacks take the chat's defaults. */
@Suppress("USELESS_CAST", "UNCHECKED_CAST")
private fun parseLegacyChatHistories(content: String): List<ChatHistory> {
    val gson = GsonBuilder().registerTypeAdapter(LocalDateTime::class.java, legacyDateTimeDeserializer).create()
    val list: List<ChatHistory?> = gson.fromJson(content, ParseLegacyOperitChatHistoriesType().type) ?: emptyList()
    // Gson fills the fields without the constructor, so a missing field is null even where the type says not.
    return list.filterNotNull().map { h ->
        ChatHistory(
            id = (h.id as String?) ?: UUID.randomUUID().toString(),
            title = (h.title as String?).orEmpty(),
            messages = ((h.messages as List<ChatMessage?>?) ?: emptyList()).filterNotNull().map { m ->
                ChatMessage(
                    sender = (m.sender as String?) ?: "user", content = (m.content as String?).orEmpty(),
                    timestamp = m.timestamp, roleName = (m.roleName as String?).orEmpty(),
                    provider = (m.provider as String?).orEmpty(), modelName = (m.modelName as String?).orEmpty(),
                    selectedVariantIndex = m.selectedVariantIndex
                )
            },
            createdAt = (h.createdAt as LocalDateTime?) ?: LocalDateTime.now(),
            updatedAt = (h.updatedAt as LocalDateTime?) ?: (h.createdAt as LocalDateTime?) ?: LocalDateTime.now(),
            inputTokens = h.inputTokens, outputTokens = h.outputTokens, currentWindowSize = h.currentWindowSize,
            group = h.group, displayOrder = h.displayOrder, workspace = h.workspace, parentChatId = h.parentChatId,
            characterCardName = h.characterCardName, characterGroupId = h.characterGroupId,
            locked = h.locked, pinned = h.pinned
        )
    }
}

/**
 * The chats of an import file in any format the app takes: its own JSON export (messages plain or
 * archived with variants), the legacy chat list (dates not in millis), or a ChatGPT export.
 */
private fun parseChatImport(content: String): List<ImportedChat> {
    val array = JSONArray(content.trim())
    val first = array.optJSONObject(0) ?: return emptyList()
    return when {
        first.has("mapping") -> ChatGPTConversationConverter.convert(content).map { ImportedChat(it) }
        first.opt("createdAt") !is Number -> parseLegacyChatHistories(content).map { ImportedChat(it) }
        else -> (0 until array.length()).map { chatHistoryFromJson(array.getJSONObject(it)) }
    }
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
            ChatExportFormat.JSON -> JSONArray(chats.map { it.toJson(withContext(Dispatchers.IO) { messageDao.getVariantsForChat(it.id) }) }).toString(2)
            ChatExportFormat.MARKDOWN -> chats.joinToString("\n---\n\n") { it.toText(true) }
            ChatExportFormat.TXT -> chats.joinToString("\n\n") { it.toText(false) }
        }
    )
    return file to chats.size
}

/**
 * Imports chats from an export file (see [parseChatImport] for the formats): a chat not stored yet
 * is added, a stored one is replaced when the imported copy is newer, otherwise it is skipped.
 */
suspend fun ChatHistoryManager.importChatHistoriesFromJson(content: String): ChatImportResult {
    var new = 0
    var updated = 0
    var skipped = 0
    for (chat in parseChatImport(content)) {
        val imported = chat.history
        val existing = getChatHistory(imported.id)
        when {
            existing == null -> new++
            imported.updatedAt.isAfter(existing.updatedAt) -> updated++
            else -> { skipped++; continue }
        }
        saveChatHistory(imported)
        chat.variants.forEach { (timestamp, variants) ->
            variants.forEach { addMessageVariant(imported.id, timestamp, it.variantIndex, it.content) }
        }
    }
    return ChatImportResult(new, updated, skipped)
}
