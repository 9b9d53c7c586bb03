package com.ai.assistance.operit.data.converter

import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.data.model.ChatMessage
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray

/**
 * Turns a ChatGPT data export (conversations.json: a list of conversations whose messages form a
 * tree in "mapping") into chats. A chat keeps the branch that ends at the conversation's current
 * node; only user and assistant messages with text are kept.
 */
object ChatGPTConversationConverter {
    private val json = Json { ignoreUnknownKeys = true }

    fun convert(content: String): List<ChatHistory> =
        json.parseToJsonElement(content).jsonArray.mapNotNull { (it as? JsonObject)?.let(::convertConversation) }

    private fun JsonObject.string(name: String): String? = (this[name] as? JsonPrimitive)?.contentOrNull

    private fun JsonObject.seconds(name: String): Double? = (this[name] as? JsonPrimitive)?.doubleOrNull

    private fun dateTime(seconds: Double?): LocalDateTime =
        seconds?.let { Instant.ofEpochMilli((it * 1000).toLong()).atZone(ZoneId.systemDefault()).toLocalDateTime() }
            ?: LocalDateTime.now()

    private fun convertConversation(conversation: JsonObject): ChatHistory? {
        val mapping = conversation["mapping"] as? JsonObject ?: return null
        val nodes = mapping.values.mapNotNull { it as? JsonObject }
        val path = mutableListOf<JsonObject>()
        var nodeId = conversation.string("current_node")
        val seen = mutableSetOf<String>()
        while (nodeId != null && seen.add(nodeId)) {
            val node = mapping[nodeId] as? JsonObject ?: break
            path += node
            nodeId = node.string("parent")
        }
        path.reverse()
        // Without a current node, every message in time order.
        val branch = path.ifEmpty {
            nodes.sortedBy { (it["message"] as? JsonObject)?.seconds("create_time") ?: 0.0 }
        }
        var lastTimestamp = 0L
        val messages = branch.mapNotNull { node ->
            val message = node["message"] as? JsonObject ?: return@mapNotNull null
            val author = (message["author"] as? JsonObject)
                ?.let { json.decodeFromJsonElement(ChatGPTAuthor.serializer(), it) } ?: return@mapNotNull null
            val sender = when (author.role) {
                "user" -> "user"
                "assistant" -> "ai"
                else -> return@mapNotNull null
            }
            val rawContent = message["content"] as? JsonObject ?: return@mapNotNull null
            // Image and file parts are objects; only the text parts are read.
            val textParts = JsonArray((rawContent["parts"] as? JsonArray).orEmpty().filter { it is JsonPrimitive && it.isString })
            val content = json.decodeFromJsonElement(ChatGPTContent.serializer(), JsonObject(rawContent + ("parts" to textParts)))
            val text = content.parts.joinToString("\n").trim()
            if (text.isEmpty()) return@mapNotNull null
            // Messages of a chat are told apart by timestamp, so each one is later than the one before.
            val timestamp = maxOf(
                ((message.seconds("create_time") ?: conversation.seconds("create_time") ?: 0.0) * 1000).toLong(),
                lastTimestamp + 1
            )
            lastTimestamp = timestamp
            ChatMessage(sender = sender, content = text, timestamp = timestamp, roleName = author.name.orEmpty())
        }
        val id = conversation.string("conversation_id") ?: conversation.string("id") ?: UUID.randomUUID().toString()
        return ChatHistory(
            id = "chatgpt_$id",
            title = conversation.string("title")?.takeIf { it.isNotBlank() } ?: "ChatGPT",
            messages = messages,
            createdAt = dateTime(conversation.seconds("create_time")),
            updatedAt = dateTime(conversation.seconds("update_time") ?: conversation.seconds("create_time"))
        )
    }
}
