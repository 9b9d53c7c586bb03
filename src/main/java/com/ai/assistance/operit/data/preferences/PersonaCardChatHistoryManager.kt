/*
 * Keeps the persona-generation chat of each character card as a JSON message list in a file under
 * filesDir/persona_card_chats. The card id is turned into a safe file name, and file work runs on
 * Dispatchers.IO. Loading tolerates a missing or malformed file by returning an empty list, saving
 * replaces the whole file, and clearing deletes it.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** The persona-generation chat of each character card, one JSON file per card. */
class PersonaCardChatHistoryManager(context: Context) {
    private val dir = File(context.applicationContext.filesDir, "persona_card_chats")
    private val json = Json { ignoreUnknownKeys = true }
    private val serializer = ListSerializer(ChatMessage.serializer())

    /**
     * The timestamp default is evaluated when a message is built, so decoded messages that lack
     * the field get the time of decoding.
     */
    @Serializable
    data class ChatMessage(val role: String, val content: String, val timestamp: Long = System.currentTimeMillis())

    /**
     * Characters other than letters, digits, "_" and "-" become "_", so "a/b.c" maps to
     * "a_b_c.json"; ids that differ only in such characters share one file.
     */
    private fun file(cardId: String) = File(dir, "${cardId.replace(Regex("[^A-Za-z0-9_-]"), "_")}.json")

    suspend fun loadChatHistory(cardId: String): List<ChatMessage> = withContext(Dispatchers.IO) {
        // A missing file, a read failure or malformed JSON all give an empty list.
        file(cardId).takeIf { it.isFile }?.let { runCatching { json.decodeFromString(serializer, it.readText()) }.getOrNull() }
            ?: emptyList()
    }

    suspend fun saveChatHistory(cardId: String, messages: List<ChatMessage>) = withContext(Dispatchers.IO) {
        // Creates the directory before the first write.
        dir.mkdirs()
        file(cardId).writeText(json.encodeToString(serializer, messages))
    }

    suspend fun clearChatHistory(cardId: String) = withContext(Dispatchers.IO) {
        // The delete result is ignored, and Unit makes the function return Unit instead of a
        // Boolean.
        file(cardId).delete()
        Unit
    }
}
